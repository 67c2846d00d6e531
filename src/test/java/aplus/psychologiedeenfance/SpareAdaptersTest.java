/*
 * Robolectric tests that put the MessageAdapter00 and CustomAdapterListCheck0 adapters into a
 * ListView on a bare Activity, then check each row's texts, the toasts its buttons show and the
 * screens it starts. show() must run first in each test, since it sets the list that row() reads.
 * Between steps the main looper is driven through Screens.until, so layout and posted work happen
 * before the checks.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the spare adapters MessageAdapter00 and CustomAdapterListCheck0 render their rows. */
@RunWith(RobolectricTestRunner.class)
public class SpareAdaptersTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity with no
     * earlier toasts or started intents.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private ListView list;

    @Test
    public void messageAdapter00RendersEachKindOfRowAndItsButtonsAnswer() throws Exception {
        // Each message varies only in type, question type, statement and solution. The "12" given
        // to the adapter comes back as the "iddev" extra of the Tchat intent.
        show(new MessageAdapter00(screen, "12", Arrays.asList(
                message(1, 0, "Ma reponse", "La solution"), message(0, 0, "Texte seul", ""),
                message(0, 2, "Vrai ou faux ?", "0"), message(0, 3, "Oui ou non ?", "1"),
                message(0, 4, "Choisis", "1@-@2"), message(0, 5, "Combien ?", "4"),
                message(0, 6, "Explique", ""), message(0, 7, "Autre type", "sol"))));
        // The niveau and qst texts match each message's question type and type: "0" and "1" here,
        // "7" and "0" for row 7.
        assertEquals(Arrays.asList("Ma reponse", "La solution", "0", "1"), texts(row(0), R.id.titre, R.id.desc, R.id.niveau, R.id.qst));
        assertEquals("Texte seul", text(row(1), R.id.enonce));

        View vf = row(2);
        assertEquals("Vrai ou faux ?", text(vf, R.id.enonce));
        assertToast("bouton Vrai", vf, R.id.button21);
        assertToast("bouton Faux", vf, R.id.button22);
        // After the true and false clicks, the next screen the activity started is Tchat.
        Intent tchat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Tchat.class.getName(), tchat.getComponent().getClassName());
        assertEquals("12", tchat.getStringExtra("iddev"));
        assertToast("bouton Oui", row(3), R.id.button31);
        assertToast("bouton Non", row(3), R.id.button32);

        View choice = row(4);
        ListView checks = choice.findViewById(R.id.listView41);
        // The check list inside the row lays out only as the looper runs, so the test waits for
        // two laid-out children before reading the second.
        assertTrue(Screens.until(() -> checks.getChildCount() >= 2));
        assertEquals(5, checks.getCount());
        View burger = checks.getChildAt(1);
        assertEquals("burger", text(burger, R.id.textView41));
        assertTrue(((CheckBox) burger.findViewById(R.id.checkBox41)).isChecked());
        // The button lists the ticked items, each prefixed by "@-@"; unticking burger drops it
        // from the next toast.
        assertToast("@-@burger@-@olives@-@tomato", choice, R.id.button41);
        burger.findViewById(R.id.checkBox41).performClick();
        assertToast("@-@olives@-@tomato", choice, R.id.button41);
        // Rendering row 4 again with no view to reuse must keep burger unticked, so the toast
        // stays the same.
        list.getAdapter().getView(4, null, list);
        assertToast("@-@olives@-@tomato", choice, R.id.button41);

        View number = row(5);
        ((EditText) number.findViewById(R.id.editText51)).setText("42");
        assertToast("42", number, R.id.button52);
        View free = row(6);
        ((EditText) free.findViewById(R.id.editText61)).setText("parce que");
        assertToast("parce que", free, R.id.button62);
        // A question type outside 2 to 6 still renders as titre and desc, like the answer row.
        assertEquals(Arrays.asList("Autre type", "sol", "7", "0"), texts(row(7), R.id.titre, R.id.desc, R.id.niveau, R.id.qst));
    }

    @Test
    public void messageAdapter00ScrollsFromQuestionRowsToAnAnswerRow() throws Exception {
        // Twelve question rows come first, then one answer row at position 12.
        List<Message> chat = new java.util.ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            chat.add(message(0, 0, "Q" + i, ""));
        }
        chat.add(message(1, 0, "Reponse", "Sol"));
        show(new MessageAdapter00(screen, "12", chat));
        // The list scrolls 100 px at a time, for at most 50 steps. until(() -> true) idles the
        // looper for one 100 ms slice so each scroll lays out.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < 12; i++) {
            list.scrollListBy(100);
            Screens.until(() -> true);
        }
        assertEquals(12, list.getLastVisiblePosition());
        // The last child must carry a titre view, so a row of a different kind reached by
        // scrolling still gets the answer-row layout.
        assertEquals("Reponse", text(list.getChildAt(list.getChildCount() - 1), R.id.titre));
    }

    @Test
    public void messageAdapter00ImageRowWhoseDownloadFailsHidesItsSpinner() throws Exception {
        show(new MessageAdapter00(screen, "12", Arrays.asList(message(0, 1, "Image", ""))));
        View spinner = row(0).findViewById(R.id.progressBar11);
        // Question type 1 is the image row. When the download fails, the spinner has to turn
        // INVISIBLE within until's 20 s limit.
        assertTrue(Screens.until(() -> spinner.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void customAdapterListCheck0ShowsTheModelsAndToastsOnACheck() throws Exception {
        show(new CustomAdapterListCheck0(screen, new Model[] {new Model("pomme", 1), new Model("poire", 0)}));
        CheckBox apple = row(0).findViewById(R.id.checkBox41);
        assertEquals("pomme", text(row(0), R.id.textView41));
        assertTrue(apple.isChecked());
        assertEquals("poire", text(row(1), R.id.textView41));
        assertFalse(((CheckBox) row(1).findViewById(R.id.checkBox41)).isChecked());
        apple.performClick();
        // The test expects this exact toast text, double space included.
        assertEquals("Clicked on Checkbox:  is false", ShadowToast.getTextOfLatestToast());
        // A fresh getView shows the box unticked, so the click changed the model itself and not
        // only the view.
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox41)).isChecked());
    }

    private void show(ListAdapter adapter) throws Exception {
        list = new ListView(screen);
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Fails the test if no row lays out within 20 s.
        assertTrue(Screens.until(() -> list.getChildCount() > 0));
    }

    /** The row view that the list shows at that position, scrolled into view. */
    private View row(int position) throws Exception {
        list.setSelection(position);
        // Selecting a position only requests a scroll; the wait lets the layout bring the row into
        // view.
        assertTrue(Screens.until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()));
        // The ListView holds children only for visible rows, so the index is relative. For
        // example, position 5 with first visible 3 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void assertToast(String expected, View row, int button) {
        row.findViewById(button).performClick();
        // Only the latest toast is read, so a click that shows no toast would be checked against
        // an older toast's text.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View row, int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = text(row, ids[i]);
        }
        return Arrays.asList(out);
    }

    private static Message message(int type, int typeQst, String enonce, String solution) {
        return new Message("q", enonce, solution, typeQst, "", 0, 0, 1, 12, "", type, 0);
    }
}
