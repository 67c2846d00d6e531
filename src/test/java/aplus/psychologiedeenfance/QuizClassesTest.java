/*
 * Robolectric tests for the two online screens. DevoirsOnline lists quiz classes and opens
 * DevoirsOnlineI with the class number in numFeuille and its name in entete. DevoirsOnlineI lists
 * that class's quizzes one page at a time; a tapped quiz is saved to DevoirsBD and its questions
 * to <num>.json before Tchat opens. Content comes from Screens.host or from a ServiceHandler stub
 * put into the activity's sh field before setup, which can return a fixed page or null for any
 * URL. Connectivity is set through the shadowed ConnectivityManager.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6 and 7: the quiz classes, and the quizzes of a class. */
@RunWith(RobolectricTestRunner.class)
public class QuizClassesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void quizClassesAreListedAndATapOpensTheQuizzesOfThatClass() throws Exception {
        Screens.host();
        DevoirsOnline classes = Robolectric.buildActivity(DevoirsOnline.class).setup().get();
        ListView list = loaded(classes);
        // The text starts with the info6 header, followed by each class's level, name and
        // description in order.
        assertTrue(Screens.texts(classes).contains(app.getString(R.string.info6) + "\nDébutant\nPetite enfance\n"
                + "Quiz sur les premières années\nIntermédiaire\nEnfance et école\nQuiz sur l'âge scolaire\n"));
        // Position 1 is the second class, so numFeuille 2 and entete Enfance et école are passed
        // on.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(classes).getNextStartedActivity();
        assertEquals(DevoirsOnlineI.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("numFeuille"));
        assertEquals("Enfance et école", intent.getStringExtra("entete"));
    }

    @Test
    public void offlineQuizClassesShowARetryThatLoadsThemOnceOnline() throws Exception {
        Screens.host();
        connected(false);
        DevoirsOnline offline = Robolectric.buildActivity(DevoirsOnline.class).setup().get();
        assertTrue(Screens.texts(offline).contains("Pas de connexion internet."));
        // Offline, the list view is missing from the layout and only the retry view is shown.
        assertNull(offline.findViewById(R.id.listviewperso));
        offline.findViewById(R.id.actualiser).performClick();
        // The network comes back only after the click, and the DevoirsOnline that the retry starts
        // then loads both classes.
        connected(true);
        Activity retried = Screens.next(offline);
        assertTrue(retried instanceof DevoirsOnline);
        assertEquals(2, loaded(retried).getAdapter().getCount());
        assertTrue(Screens.texts(retried).contains("Enfance et école"));
    }

    @Test
    public void classQuizzesAreListedAndATapSavesTheQuizWritesItsQuestionsAndOpensTchat() throws Exception {
        Screens.host();
        DevoirsOnlineI quizzes = page("1");
        ListView list = loaded(quizzes);
        // The page shows bprec as Précédent, then two quizzes, each by teacher, class and title.
        assertTrue(Screens.texts(quizzes).contains("Petite enfance\nPrécédent\n \nMme Martin\nPetite enfance\n"
                + "L'attachement du jeune enfant\nM. Dubois\nPetite enfance\nLes débuts du langage\n"));
        quizzes.findViewById(R.id.bprec).performClick();
        assertEquals(DevoirsOnline.class.getName(), shadowOf(quizzes).getNextStartedActivity().getComponent().getClassName());

        // The tap downloads the quiz before moving on, so the test waits for the next activity. It
        // then checks that the quiz was saved with its teacher in specialite, its JSON written
        // unchanged and etatmesquiz.txt written.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Screens.until(() -> shadowOf(quizzes).peekNextStartedActivity() != null));
        assertTrue(quizzes.isFinishing());
        Devoir saved = new DevoirsBD(app).showOneWithFile("501");
        assertNotNull(saved);
        assertEquals("L'attachement du jeune enfant", saved.getTitre());
        assertEquals("Mme Martin", saved.getSpecialite());
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/host/www/learning/json/exos/501.json")), StandardCharsets.UTF_8),
                Screens.read("501.json"));
        assertEquals("1@@@", Screens.read("etatmesquiz.txt"));
        Activity tchat = Screens.next(quizzes);
        assertTrue(tchat instanceof Tchat);
        assertEquals("501", tchat.getIntent().getStringExtra("iddev"));
        // The chat shows the quiz title and a greeting built from the quiz's own text; the pseudo
        // between Bonjour and ! is not checked.
        assertTrue(Screens.until(() -> Screens.texts(tchat).contains("\nL'attachement du jeune enfant\nBonjour ")
                && Screens.texts(tchat).contains("! Ce quiz porte sur l'attachement du jeune enfant.\n")));

        // Reloading page 1 lists only M. Dubois's quiz, because quizzes already in DevoirsBD are
        // left out.
        ListView again = loaded(page("1"));
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("M. Dubois", ((TextView) again.getChildAt(0).findViewById(R.id.titre)).getText().toString());
    }

    @Test
    public void aClassPageWithNothingNewOpensTheNextPageOrMesDevoirs() throws Exception {
        Screens.host();
        // With 501 and 502 saved, page 1 has nothing new, so it opens page 2 itself and keeps the
        // entete.
        save("501", "502");
        DevoirsOnlineI first = page("1");
        loaded(first);
        Activity next = Screens.next(first);
        assertTrue(next instanceof DevoirsOnlineI);
        assertEquals("2", next.getIntent().getStringExtra("numFeuille"));
        assertEquals("Petite enfance", next.getIntent().getStringExtra("entete"));
        ListView list = loaded(next);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.texts(next).contains("Mme Leroy\nPetite enfance\nL'entrée à l'école\n"));

        // The last page gives no page info, so with nothing new there MesDevoirs opens.
        save("503");
        DevoirsOnlineI last = page("2");
        loaded(last);
        assertTrue(Screens.next(last) instanceof MesDevoirs);
        // Page info of page 2 out of 2 leads to MesDevoirs as well.
        DevoirsOnlineI lastWithInfo = page("2", host("{\"info\":[{\"type\":\"quiz\",\"page\":\"2\",\"total\":\"2\"}],\"classes\":[{\"num\":\"503\"}]}"));
        loaded(lastWithInfo);
        assertTrue(Screens.next(lastWithInfo) instanceof MesDevoirs);
    }

    @Test
    public void downloadsThatFailSaveNoQuizAndLeaveNoCrash() throws Exception {
        Screens.host();
        // host(null) serves the real class page but null for the quiz file, so the tap saves
        // nothing and restarts DevoirsOnlineI on the same page.
        DevoirsOnlineI quizzes = page("1", host(null));
        ListView list = loaded(quizzes);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Screens.until(() -> shadowOf(quizzes).peekNextStartedActivity() != null));
        assertNull(new DevoirsBD(app).showOneWithFile("501"));
        Activity again = Screens.next(quizzes);
        assertTrue(again instanceof DevoirsOnlineI);
        assertEquals("1", again.getIntent().getStringExtra("numFeuille"));

        ServiceHandler none = new ServiceHandler() {
            @Override
            public String makeServiceCall(String url, int method) {
                return null;
            }
        };
        // With every call returning null, the quiz page shows an empty list, while DevoirsOnline
        // opens MainActivityEpreuve.
        assertEquals(0, loaded(page("1", none)).getAdapter().getCount());
        ActivityController<DevoirsOnline> classes = Robolectric.buildActivity(DevoirsOnline.class);
        // sh is set before setup runs onCreate, so the stub is in place before anything is loaded;
        // page does the same.
        classes.get().sh = none;
        classes.setup();
        assertTrue(Screens.until(() -> shadowOf(classes.get()).peekNextStartedActivity() != null));
        assertTrue(Screens.next(classes.get()) instanceof MainActivityEpreuve);
    }

    private DevoirsOnlineI page(String num) {
        return page(num, null);
    }

    private DevoirsOnlineI page(String num, ServiceHandler sh) {
        Intent intent = new Intent(app, DevoirsOnlineI.class).putExtra("numFeuille", num).putExtra("entete", "Petite enfance");
        ActivityController<DevoirsOnlineI> c = Robolectric.buildActivity(DevoirsOnlineI.class, intent);
        if (sh != null) {
            c.get().sh = sh;
        }
        return c.setup().get();
    }

    /** The content host, but with this class page (the host's own when null) and no quiz file. */
    private static ServiceHandler host(String classPage) {
        return new ServiceHandler() {
            @Override
            public String makeServiceCall(String url, int method) {
                // URLs containing /exos/ get null; other URLs get classPage, or the host's own
                // answer through super when classPage is null.
                return url.contains("/exos/") ? null : classPage != null ? classPage : super.makeServiceCall(url, method);
            }
        };
    }

    /** Waits until the screen has replaced its loading layout by its list, and shows its rows. */
    private static ListView loaded(Activity screen) throws Exception {
        assertTrue(Screens.until(() -> {
            ListView list = screen.findViewById(R.id.listviewperso);
            // Every adapter row must be laid out as a child, since callers index rows with
            // getChildAt.
            return list != null && list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
        }));
        return screen.findViewById(R.id.listviewperso);
    }

    private void save(String... nums) {
        DevoirsBD db = new DevoirsBD(app);
        for (String num : nums) {
            // Only the numbers matter: they mark these quizzes as already held, so the pages leave
            // them out.
            db.insertDevoir(new Devoir(num, "Quiz " + num, "", "q" + num + ".jpg", "", "Prof", "00:15:00", 0, 0, 0f, 0f, 0));
        }
    }

    /** isOnline(Activity) counts a network when any of getAllNetworkInfo's is CONNECTED. */
    private void connected(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every reported network is set, so all of them are connected or none.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }
}
