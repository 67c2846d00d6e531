/*
 * Checks the first screen on a first launch and on a later one, with info.txt as the saved state
 * that picks the path. No info.txt means a first launch: it writes a default line, toasts info2
 * and hands on through MesDevoirs to the course list. A saved info.txt keeps the screen open for a
 * pseudo and a level, written back only when the pseudo is not empty.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the first launch and a later launch of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchSeedsInfoAndOpensTheCourseListThroughMesDevoirs() throws Exception {
        // Only the first-launch path needs the host, since it goes on to the course list, which
        // downloads.
        Screens.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default line has six ";"-separated fields, all empty but the second, the level.
        assertEquals(";Terminale;;;;", Screens.read("info.txt"));
        assertTrue(main.isFinishing());
        Activity mesDevoirs = Screens.next(main);
        assertTrue(mesDevoirs instanceof MesDevoirs);
        assertEquals(app.getString(R.string.info2), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.next(mesDevoirs) instanceof MainActivityEpreuve);
    }

    @Test
    public void laterLaunchSavesThePseudoAndLevelThenOpensTheQuizClasses() throws Exception {
        // An existing info.txt is what makes this a later launch; its content is replaced only on
        // a valid save.
        Screens.write("info.txt", "ancien;Autre;;;;");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ((EditText) main.findViewById(R.id.pseudo)).setText("Lea");
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(4);
        main.findViewById(R.id.active_n).performClick();
        assertEquals("Lea;Terminale;;;;", Screens.read("info.txt"));
        Activity classes = Screens.next(main);
        assertTrue(classes instanceof DevoirsOnline);
        // The wait only ensures the class list screen has its list view, not that it loaded
        // anything.
        assertTrue(Screens.until(() -> classes.findViewById(R.id.listviewperso) != null));
    }

    @Test
    public void laterLaunchWithAnEmptyPseudoOnlyToasts() throws Exception {
        Screens.write("info.txt", "ancien;Autre;;;;");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.active_n).performClick();
        assertEquals("Entrez votre Pseudo avant de continuer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
        // An empty pseudo leaves the saved line exactly as it was.
        assertEquals("ancien;Autre;;;;", Screens.read("info.txt"));
    }
}
