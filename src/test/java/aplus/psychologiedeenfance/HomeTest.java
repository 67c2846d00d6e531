/*
 * Checks the Home screen and the title-bar buttons that Infos shows, under default flags and with
 * flags switched on. Flags such as quizDispo, grFacebookDispo and nbrLangue are fields on the
 * activity, set on the instance the controller made before setup() so that onCreate already sees
 * them. Started screens are read with getNextStartedActivity, which removes each intent from the
 * queue, so every check reads the intent of the click just before it.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 (Home) and 13 (the title-bar buttons of CustomWindow). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The same policy link is expected from Home's policy button and from the title bar's policy
     * button.
     */
    private static final String POLICY = "https://schoolhub.example/policy/schoolapp/policy.php?app=3925&lg=fr";

    @Test
    public void homeOpensTheCourseListAndThePolicyAndHidesTheIconsThatAreOff() throws Exception {
        Screens.host();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertFalse(home.isFinishing());
        // With default flags these eight buttons are hidden on Home, the title-bar buttons
        // included.
        for (int id : new int[] {R.id.quizh, R.id.mesquizh, R.id.livresh, R.id.forumh, R.id.cours, R.id.idhome, R.id.quiz, R.id.mesquiz}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        home.findViewById(R.id.policy).performClick();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(POLICY, policy.getDataString());

        home.findViewById(R.id.coursh).performClick();
        Activity list = Screens.next(home);
        assertTrue(list instanceof MainActivityEpreuve);
        ExpandableListView parts = list.findViewById(R.id.listView);
        // Waits until at least one group is loaded, not just for the adapter, before the row text
        // is searched.
        assertTrue(Screens.until(() -> parts.getExpandableListAdapter() != null
                && parts.getExpandableListAdapter().getGroupCount() > 0));
        assertTrue(Screens.texts(list).contains("Le développement de l'enfant"));
    }

    @Test
    public void homeIconsFollowTheQuizFacebookAndLanguageFlags() throws Exception {
        ActivityController<Home> on = Robolectric.buildActivity(Home.class);
        // The controller has built the activity but not created it yet, so these fields are in
        // place when onCreate reads them.
        on.get().quizDispo = true;
        on.get().grFacebookDispo = true;
        Home home = on.setup().get();
        for (int id : new int[] {R.id.quizh, R.id.mesquizh, R.id.livresh}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The forum button stays hidden even with both flags on, so no flag set here shows it.
        assertEquals(View.GONE, home.findViewById(R.id.forumh).getVisibility());
        home.findViewById(R.id.quizh).performClick();
        assertEquals(DevoirsOnline.class.getName(), started(home));
        home.findViewById(R.id.mesquizh).performClick();
        assertEquals(MesDevoirs.class.getName(), started(home));
        home.findViewById(R.id.livresh).performClick();
        // With the group flag on, the books button opens that group's link instead of a screen.
        assertEquals("https://www.facebook.com/groups/000000000000000/", shadowOf(home).getNextStartedActivity().getDataString());

        // Several languages and none chosen: the picker opens and Home finishes.
        ActivityController<Home> several = Robolectric.buildActivity(Home.class);
        // Two languages and no choice saved send Home straight to the language picker, finishing
        // itself.
        several.get().nbrLangue = 2;
        Home picking = several.setup().get();
        assertTrue(picking.isFinishing());
        assertTrue(Screens.next(picking) instanceof Langue);
    }

    @Test
    public void titleBarButtonsOpenTheirScreensAndLinksAndToastWhileQuizzesAreOff() throws Exception {
        // Infos serves only as a screen that carries the title bar; its defaults keep quizzes off.
        Infos screen = Robolectric.buildActivity(Infos.class).setup().get();
        String info4 = screen.getString(R.string.info4);
        screen.findViewById(R.id.quiz).performClick();
        // With quizzes off each quiz button only toasts info4 and starts nothing, as the two
        // toasts and the null intent show.
        assertEquals(info4, ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.mesquiz).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(info4, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.linkedinBtn).performClick();
        Intent box = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, box.getAction());
        // The course box link carries the app number as its gr parameter.
        assertEquals("https://boxcourses.schoolhub.example?gr=3925", box.getDataString());
        screen.findViewById(R.id.idpolicy).performClick();
        assertEquals(POLICY, shadowOf(screen).getNextStartedActivity().getDataString());
        // Link buttons leave the screen running; only buttons that open an app screen finish it,
        // as the next click shows.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cours).performClick();
        assertEquals(MainActivityEpreuve.class.getName(), started(screen));
        assertTrue(screen.isFinishing());

        Infos other = Robolectric.buildActivity(Infos.class).setup().get();
        // The home button finishes the current screen and starts Home, checked on a new Infos
        // because the first one is already finishing.
        other.findViewById(R.id.idhome).performClick();
        assertTrue(other.isFinishing());
        assertTrue(Screens.next(other) instanceof Home);
    }

    @Test
    public void titleBarQuizButtonsOpenTheQuizScreensWhenQuizzesAreOn() throws Exception {
        ActivityController<Infos> on = Robolectric.buildActivity(Infos.class);
        // Same flag as on Home, set before setup so the title bar sees it.
        on.get().quizDispo = true;
        Infos screen = on.setup().get();
        screen.findViewById(R.id.mesquiz).performClick();
        assertEquals(MesDevoirs.class.getName(), started(screen));
        screen.findViewById(R.id.quiz).performClick();
        assertEquals(DevoirsOnline.class.getName(), started(screen));
        // Opening a quiz screen finishes the screen that held the title bar.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsTheLinkToWhatsAppOrToastsInfo12WhenItIsAbsent() throws Exception {
        // With activity checks on, starting an intent that no installed activity resolves throws
        // instead of being recorded, which is the missing-app case.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Infos screen = Robolectric.buildActivity(Infos.class).setup().get();
        screen.findViewById(R.id.idpartage).performClick();
        // That click raises two toasts, the latest being info12, and records no started intent.
        assertEquals(screen.getString(R.string.info12), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Registering an activity with a text/plain send filter under the package the share
        // targets makes the second share resolve.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        screen.findViewById(R.id.idpartage).performClick();
        assertEquals("Partage l'application avec tes proches!", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent names its target package, so it goes to that app rather than to a
        // chooser.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        assertEquals(screen.getString(R.string.lien_partage), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Removes the intent from the queue; calling it twice for one click gives a null on the second
     * call.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
