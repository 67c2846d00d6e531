/*
 * Robolectric tests for the saved-quiz list MesDevoirs and for the quitter menu item on three
 * other screens. Each quiz is seeded as a Devoir row through DevoirsBD plus a one-question JSON
 * file written with Screens.write. Results are read back from DevoirsBD and MessagesBD, so the
 * tests share state only through those stores and files. The first test goes from the list into
 * Tchat and back, the second drives the options menu and its confirmation dialog, and the third
 * builds each screen with the network off and checks that quitter finishes it.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10, MesDevoirs, and the quitter item of job 17 on Infos, DevoirsOnline and DevoirsOnlineI. */
@RunWith(RobolectricTestRunner.class)
public class MyQuizzesTest {
    /**
     * Application context for opening the stores; a new DevoirsBD or MessagesBD is built at each
     * check rather than held in a field.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void quizTakenToItsEndFromMesDevoirsShowsItsScoreThere() throws Exception {
        save("801", "Le jeu");
        save("802", "Le langage");
        MesDevoirs list = Robolectric.buildActivity(MesDevoirs.class).setup().get();
        // Quiz 802 appears above 801, the reverse of the order they were saved in, and an untaken
        // quiz shows 0.0 / 0.0 and En cours.
        assertEquals("Le langage\n0.0 / 0.0\nEn cours\n", text(row(list, 0)));
        assertEquals("Le jeu\n0.0 / 0.0\nEn cours\n", text(row(list, 1)));
        ListView lv = list.findViewById(R.id.listviewperso);
        // Clicking position 1 picks quiz 801, which the iddev extra handed to Tchat confirms.
        lv.performItemClick(row(list, 1), 1, lv.getItemIdAtPosition(1));
        Tchat tchat = (Tchat) Screens.next(list);
        assertEquals("801", tchat.getIntent().getStringExtra("iddev"));
        // Waits for the second message, whose row holds the true/false buttons; button21 is the
        // answer graded right for solution 1, worth the question's 2 points.
        assertTrue(Screens.until(() -> msgs("801").size() == 2));
        row(tchat, 1).findViewById(R.id.button21).performClick();
        // Type 4 is the type the last message takes once every question is answered; waiting for
        // it means the quiz is over before the list is rebuilt.
        assertTrue(Screens.until(() -> msgs("801").get(msgs("801").size() - 1).getType() == 4));

        // A new MesDevoirs instance is built, so the rows are read from the database again rather
        // than from the first list's adapter.
        list = Robolectric.buildActivity(MesDevoirs.class).setup().get();
        assertEquals("Le langage\n0.0 / 0.0\nEn cours\n", text(row(list, 0)));
        String done = text(row(list, 1));
        // A finished row gains a timestamp line in the pattern (dd-dd-dddd  dd:dd:dd), with two
        // spaces in the middle, then 2.0 / 2.0 and Terminé; only digits are matched, so the clock
        // does not matter.
        assertTrue(done, done.matches("Le jeu\n\\(\\d\\d-\\d\\d-\\d{4}  \\d\\d:\\d\\d:\\d\\d\\)\n2.0 / 2.0\nTerminé\n"));
    }

    @Test
    public void menuResetEmptiesBothStoresOnlyAfterConfirmation() throws Exception {
        save("803", "Le sommeil");
        // Opening Tchat on 803 stores its messages, so both stores hold rows before the reset is
        // tried.
        Robolectric.buildActivity(Tchat.class, new Intent(app, Tchat.class).putExtra("iddev", "803")).setup();
        MesDevoirs list = Robolectric.buildActivity(MesDevoirs.class).setup().get();
        RoboMenu menu = menu(list);
        // Three items: menu_tchat2 asks to reset and quitter closes; the third is not used here.
        assertEquals(3, menu.size());
        list.onOptionsItemSelected(menu.findItem(R.id.menu_tchat2));
        assertEquals(app.getString(R.string.info3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling leaves both getAll results non-null, while after confirming they return null,
        // as the checks below show.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(new DevoirsBD(app).getAllDevoir2());
        assertNotNull(new MessagesBD(app).getAllMessage());

        list.onOptionsItemSelected(menu.findItem(R.id.menu_tchat2));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(new DevoirsBD(app).getAllDevoir2());
        assertNull(new MessagesBD(app).getAllMessage());
        // After the reset MesDevoirs starts itself again with the info2 toast, and the new
        // instance in turn starts MainActivityEpreuve.
        Activity again = Screens.next(list);
        assertTrue(again instanceof MesDevoirs);
        assertEquals(app.getString(R.string.info2), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityEpreuve.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // quitter is still handled by the first instance after the reset, and it finishes that
        // instance.
        list.onOptionsItemSelected(menu.findItem(R.id.quitter));
        assertTrue(list.isFinishing());
    }

    @Test
    public void quitterClosesInfosAndTheQuizClassScreens() throws Exception {
        // With the default network inactive, DevoirsOnline and DevoirsOnlineI show the actualiser
        // retry view, which the loop checks for every screen but Infos.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        for (Class<? extends Activity> type : List.of(Infos.class, DevoirsOnline.class, DevoirsOnlineI.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            assertTrue(type == Infos.class || screen.findViewById(R.id.actualiser) != null);
            RoboMenu menu = menu(screen);
            // Each of the three screens offers quitter as its only menu item, and
            // onOptionsItemSelected must report it handled.
            assertEquals(1, menu.size());
            assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.quitter)));
            assertTrue(type.getName(), screen.isFinishing());
        }
    }

    /**
     * Fills a fake menu from the activity's options; the assert fails if the activity declines to
     * show a menu.
     */
    private RoboMenu menu(Activity a) {
        RoboMenu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        return menu;
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so that work the click
     * posted has run before the caller checks the stores.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls to the position, waits until that row is laid out, and turns the adapter position
     * into a child index, since getChildAt counts only visible children: with first visible 3,
     * position 5 is child 2.
     */
    private View row(Activity a, int position) throws InterruptedException {
        ListView list = a.findViewById(R.id.listviewperso);
        list.setSelection(position);
        assertTrue(Screens.until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The non-empty texts of a row, one a line. */
    private static String text(View v) {
        // Only a non-empty TextView adds a line, so blank fields drop out; children are visited
        // depth first in layout order.
        String out = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += text(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /**
     * All messages stored for one quiz number, as MessagesBD returns them.
     */
    private List<Message> msgs(String num) {
        return new MessagesBD(app).getDevoirMessage(num);
    }

    /** A quiz as DevoirsOnlineI leaves it, with one true/false question worth 2 points. */
    private void save(String num, String titre) throws Exception {
        // Tchat reads the questions from <num>.json, and without that file no question is posted,
        // as QuizChatTest shows for quiz 704.
        new DevoirsBD(app).insertDevoir(new Devoir(num, titre, "", "q.png", "", "Prof", "00:15:00", 0, 0, 0f, 0f, 0));
        Screens.write(num + ".json", "{\"questions\":[{\"numQst\":\"1\",\"enonce\":\"Vrai ?\",\"solution\":\"1\",\"typeQst\":\"2\",\"pt\":\"2\"}]}");
    }
}
