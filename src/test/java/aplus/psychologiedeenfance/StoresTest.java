/*
 * Robolectric tests of MainActivity's per-devoir files and its sample-store testers, read back
 * through the app's files, the SQLite database files and the My quizzes screen. start() writes
 * info.txt before MainActivity is built, and every test that needs the activity goes through it.
 * rows() reads a database file directly, so the checks do not depend on the app's own read
 * methods.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 (CustomWindow.saveValDevoir / getValDevoir) and 19 (MainActivity's store testers). */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedDevoirsReadBackWholeFromTheirOwnFiles() throws Exception {
        MainActivity main = start();
        Devoir five = devoir(5, "501", "Attachement", "Les liens precoces", 20, 7, 20F, 12.5F, 1);
        Devoir seven = devoir(7, "502", "Langage", "", 10, 3, 10F, 4F, 0);
        main.saveValDevoir(five);
        main.saveValDevoir(seven);
        // Each devoir is saved to a file named after its id, such as "5.devoir".
        assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("5.devoir", "7.devoir")));
        assertWhole(five, main.getValDevoir("5.devoir"));
        // An empty text field puts "@@@@" inside the record: it still reads back whole.
        assertWhole(seven, main.getValDevoir("7.devoir"));

        // Reading a file that was never saved must give a Devoir equal, field by field, to a new
        // Devoir().
        assertWhole(new Devoir(), main.getValDevoir("9.devoir"));
    }

    @Test
    public void testerDevoirAndTesterMessageRunTheirRoundTripsWithTheirToasts() throws Exception {
        MainActivity main = start();
        main.testerDevoir();
        assertTrue(ShadowToast.showedToast("ID : 1\nFichier : 1001\nTitre : reproduction\n"
                + "Description : Reproduction sexuee et type de reproduction"));
        assertEquals("Ce devoir n'existe pas dans la BDD", ShadowToast.getTextOfLatestToast());
        // testerDevoir shows three toasts: the stored sample, then the not-found message last.
        assertEquals(3, ShadowToast.shownToastCount());

        main.testerMessage();
        assertTrue(ShadowToast.showedToast("ID : 1\nN : a\nEnonce : En quoi consiste\n"
                + "Sol : La reproduction sexuee est celle qui "));
        assertEquals("Ce message n'existe pas dans la BDD", ShadowToast.getTextOfLatestToast());
        // testerMessage adds three more toasts, bringing the count to six.
        assertEquals(6, ShadowToast.shownToastCount());

        // Both tables of tachtquestion0.db end up empty once the testers finish.
        assertEquals(0, rows("tachtquestion0.db", "SELECT ID FROM table_devoirs").size());
        assertEquals(0, rows("tachtquestion0.db", "SELECT ID FROM table_messages").size());
    }

    @Test
    public void testerDevoir2AndTesterMessage2ResetTheStoresAndFillTheSamples() throws Exception {
        MainActivity main = start();
        // An older devoir and message are stored first, so the checks below can tell that they are
        // cleared.
        new DevoirsBD(app).insertDevoir(devoir(0, "900", "Ancien", "", 1, 0, 1F, 0F, 1));
        new MessagesBD(app).insertMessage(new Message("q", "Ancienne", "", 0, "", 0, 0, 1, 9, "", 0, 0));
        main.testerDevoir2();
        main.testerMessage2();

        // Only the two sample files remain, in id order; the "900" record is gone.
        assertEquals(Arrays.asList("1002", "1003"), rows("tachtquestion1.db", "SELECT file FROM table_devoirs ORDER BY id"));
        // The sample messages cover question types 0, 2, 3 and 4.
        assertEquals(Arrays.asList("0", "2", "3", "4"), rows("tachtquestion.db", "SELECT Typeqst FROM table_messages ORDER BY id"));

        // My quizzes then lists the two samples and nothing older.
        MesDevoirs mine = Robolectric.buildActivity(MesDevoirs.class).setup().get();
        ListView list = mine.findViewById(R.id.listviewperso);
        // My quizzes shows exactly the two samples.
        assertTrue(Screens.until(() -> list.getChildCount() == 2));
        String shown = Screens.texts(mine);
        assertTrue(shown, shown.contains("ici c est un texte de description qui ne demande pas de reponse et qui provient du prof"));
        // The sample's score is shown as "4.0 / 20.0".
        assertTrue(shown, shown.contains("4.0 / 20.0"));
        assertTrue(shown, !shown.contains("Ancien"));
    }

    @Test
    public void messagesBddReadsBackFractionalScores() {
        MessagesBDD store = new MessagesBDD(app);
        store.open();
        store.insertMessage(new Message("a", "Enonce", "", 0, "", 1, 2.5F, 12.75F, 3, "", 0, 0));
        Message got = store.getMessageWithEnonce("Enonce");
        store.close();
        // A zero delta requires the fractional scores to come back exactly, with no rounding.
        assertEquals(2.5F, got.getResultRep(), 0F);
        assertEquals(12.75F, got.getResultAll(), 0F);
    }

    private MainActivity start() throws Exception {
        // The file is written before the activity is built, so it is already in place at startup.
        Screens.write("info.txt", "Lea;Terminale;;;;");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Devoir devoir(int id, String file, String titre, String description, int nbr, int last,
            float total, float eleve, int etat) {
        // Only id, file, texts, counts, scores and state vary between test devoirs; the other
        // fields are fixed.
        Devoir d = new Devoir(file, titre, description, "Psychologie", "Terminale", "enfance", "00:15:00",
                nbr, last, total, eleve, etat);
        d.setId(id);
        return d;
    }

    /** Every field of the Devoir, one after the other. */
    private static void assertWhole(Devoir want, Devoir got) {
        // Comparing lists of fields needs no Devoir.equals, and a failure prints every value side
        // by side.
        assertEquals(fields(want), fields(got));
    }

    private static List<Object> fields(Devoir d) {
        return Arrays.asList(d.getId(), d.getFile(), d.getTitre(), d.getDescription(), d.getDiscipline(), d.getNiveau(),
                d.getSpecialite(), d.getDuree(), d.getNbrQuestion(), d.getLastQuestion(), d.getScoreTotal(),
                d.getScoreEleve(), d.getEtat());
    }

    private List<String> rows(String db, String sql) {
        List<String> out = new ArrayList<>();
        // The database is opened read-only without creating it, so a missing file throws. The
        // try-with-resources closes both the cursor and the database.
        try (SQLiteDatabase base = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = base.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Each row gives its first column as a string, so numeric columns come back as
                // text such as "0".
                out.add(c.getString(0));
            }
        }
        return out;
    }
}
