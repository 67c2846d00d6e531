/*
 * Robolectric tests for the language picker Langue and the profile form Infos, which share state
 * only through files written with Screens.write and read with Screens.read. The profile is kept in
 * info.txt as semicolon-separated fields in this order: pseudo, level label, email, nom, pays.
 * Infos fills its fields and level spinner from that file and writes them back when active_n is
 * pressed, and Home reads the same file.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 (Langue, the language picker) and 15 (Infos, the profile). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void langueListsTheLanguageWithItsFlagAndATapSavesItAndOpensHome() throws Exception {
        Langue langue = Robolectric.buildActivity(Langue.class).setup().get();
        ListView list = langue.findViewById(R.id.listviewperso);
        // The list is filled after setup, so its rows are awaited before the first child is read.
        assertTrue(Screens.until(() -> list.getChildCount() > 0));
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Français", ((TextView) row.findViewById(R.id.titre)).getText().toString());
        ImageView flag = row.findViewById(R.id.img);
        // The flag is checked by the resource id its drawable was created from, not by its pixels.
        assertEquals(R.drawable.lg_fr, shadowOf(flag.getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // The chosen language is stored as its code followed by the @-@ separator.
        assertEquals("fr@-@", Screens.read("langue.txt"));
        assertTrue(langue.isFinishing());
        Activity home = Screens.next(langue);
        assertTrue(home instanceof Home);
        // Langue finishes, and the Home it starts holds the code in lg_select.
        assertEquals("fr", ((Home) home).lg_select);
    }

    @Test
    public void infosFillsTheFormFromInfoAndSavesItBack() throws Exception {
        Screens.write("info.txt", "Lea;Premiere;lea@mail.fr;Martin;France;");
        Infos infos = Robolectric.buildActivity(Infos.class).setup().get();
        assertEquals("Lea", text(infos, R.id.pseudo));
        assertEquals("lea@mail.fr", text(infos, R.id.email));
        assertEquals("Martin", text(infos, R.id.nom));
        assertEquals("France", text(infos, R.id.pays));
        Spinner level = infos.findViewById(R.id.spinner1);
        // Premiere maps to spinner position 5, and Terminale maps to 4 in the next test; saving
        // position 1 writes Enseignant, so the file stores the level's label, not its index.
        assertEquals(5, level.getSelectedItemPosition());

        ((EditText) infos.findViewById(R.id.pseudo)).setText("Zoe");
        ((EditText) infos.findViewById(R.id.pays)).setText("Belgique");
        level.setSelection(1);
        // Saving writes the edited pseudo and pays in place while email and nom go back unchanged,
        // each field followed by a semicolon.
        infos.findViewById(R.id.active_n).performClick();
        assertEquals("Zoe;Enseignant;lea@mail.fr;Martin;Belgique;", Screens.read("info.txt"));
        assertEquals("Enregistrement ...", ShadowToast.getTextOfLatestToast());

        // A fresh Infos reads the saved file, so the values survive the round trip through
        // info.txt, the spinner included.
        Infos again = Robolectric.buildActivity(Infos.class).setup().get();
        assertEquals("Zoe", text(again, R.id.pseudo));
        assertEquals("Belgique", text(again, R.id.pays));
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    @Test
    public void infosWithAnEmptyPseudoOnlyToastsAndKeepsTheSavedProfile() throws Exception {
        // Email, nom and pays are empty fields, which the form must load as blanks.
        Screens.write("info.txt", ";Terminale;;;;");
        Infos infos = Robolectric.buildActivity(Infos.class).setup().get();
        assertEquals("", text(infos, R.id.pseudo));
        assertEquals(4, ((Spinner) infos.findViewById(R.id.spinner1)).getSelectedItemPosition());
        ((EditText) infos.findViewById(R.id.email)).setText("x@y.fr");
        infos.findViewById(R.id.active_n).performClick();
        // An empty pseudo blocks the save: only the toast appears, the file keeps its old content
        // although email was edited, and no screen is started.
        assertEquals("Entrez votre Pseudo avant d'enregistrer", ShadowToast.getTextOfLatestToast());
        assertEquals(";Terminale;;;;", Screens.read("info.txt"));
        assertNull(shadowOf(infos).getNextStartedActivity());
    }

    @Test
    public void theProfileIsReadWithoutPadding() throws Exception {
        // Without a trailing semicolon after pays, Home still reads the fifth field, France, into
        // hpays.
        Screens.write("info.txt", "Lea;Premiere;lea@mail.fr;Martin;France");
        assertEquals("France", Robolectric.buildActivity(Home.class).setup().get().hpays);
    }

    /**
     * Reads a field's shown text; the TextView cast also covers EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
