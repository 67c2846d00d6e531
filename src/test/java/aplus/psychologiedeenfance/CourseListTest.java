/*
 * Checks the course list built from the downloaded parts index and part files, the cache files it
 * writes, and how those files stand in for the network when it is off. Helpers build screens and
 * wait on them: courses() opens the list and waits for rows, openRow() taps a row and returns the
 * intent it started, links() waits on a Details screen until every link row has its icon.
 * connected() switches the active network on the shadowed connectivity service, and the offline
 * test depends on its three steps running in order: no cache, an online pass that fills the cache,
 * then reading that cache offline.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 3, 4 and 5: the course list, opening its rows, and the links of an entry; and 16's more apps while it loads. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    /** The rows that the host's parts index and its two part files give, in order. */
    private static final List<String> ROWS = Arrays.asList("Le développement de l'enfant",
            "Les stades du développement", "La théorie de l'attachement", "Nos livres de psychologie",
            "Les troubles de l'enfance", "L'anxiété chez l'enfant", "Les troubles de l'attention");
    /**
     * The Robolectric application serves for resources, system services and building intents to
     * Details.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void courseListShowsThePartsAndEntriesDownloadedAndCachesThem() throws Exception {
        Screens.host();
        // ROWS mixes part heads and entries in list order, so this compares the whole flattened
        // list, not just parts.
        MainActivityEpreuve list = courses();
        assertEquals(ROWS, names(list));
        assertTrue(Screens.texts(list).contains("Le développement de l'enfant\nLes stades du développement\n"));
        ExpandableListView view = list.findViewById(R.id.listView);
        // Rows 0 and 4 are the two part heads ("Le développement de l'enfant", "Les troubles de
        // l'enfance") and the three rows between are entries of the first part.
        assertEquals(Arrays.asList(true, false, false, false, true), Arrays.asList(bold(view, 0), bold(view, 1),
                bold(view, 2), bold(view, 3), bold(view, 4)));
        // The parts index is cached under the app number with a .jsonn extension and each part
        // under its id with .json.
        assertTrue(Screens.read("3925.jsonn").contains("Les troubles de l'enfance"));
        // The cached part file keeps the ad row as its link and title joined by "@@", the same
        // link the ad row opens later.
        assertTrue(Screens.read("101.json").contains("https://www.schoolhub.example/livres@@Nos livres de psychologie"));
        assertTrue(Screens.read("102.json").contains("Les troubles de l'attention"));
        // A successful online load leaves no alert showing; either none was made or it was
        // dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void offlineTheCourseListAndTheLinksComeFromTheCachedFilesWithInfo1() throws Exception {
        Screens.host();
        // With no active network and nothing cached yet, the list comes up empty and the info1
        // alert explains why.
        connected(false);
        assertEquals(new ArrayList<String>(), names(courses()));
        assertEquals(app.getString(R.string.info1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ListView none = details(new Intent(app, Details.class).putExtra("num", "201")).findViewById(R.id.listviewperso);
        // Waiting for the adapter, not for rows, because an entry with no cache gives an adapter
        // that stays at zero links.
        assertTrue(Screens.until(() -> none.getAdapter() != null));
        assertEquals(0, none.getAdapter().getCount());

        // This online pass is what writes the parts, part and link files that the offline pass
        // below reads back.
        connected(true);
        MainActivityEpreuve online = courses();
        // Opening Details for row 1 while online caches that entry's links, so they exist for the
        // offline Details.
        links(details(openRow(online, 1)));

        connected(false);
        MainActivityEpreuve cached = courses();
        // Offline the same seven rows come back from the cache files, yet info1 is still shown.
        assertEquals(ROWS, names(cached));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.info1), shadowOf(dialog).getMessage());
        // Row 1 has three links, matching the three cached earlier for that entry.
        assertEquals(3, links(details(openRow(cached, 1))).getChildCount());
        ExpandableListView view = cached.findViewById(R.id.listView);
        // Row 3 is the ad row; its link comes from the cached part file, so it still opens
        // offline.
        view.getChildAt(3).performClick();
        assertEquals("https://www.schoolhub.example/livres", shadowOf(cached).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRowOpensDetailsForItsEntryAndAnAdRowOpensItsLink() throws Exception {
        Screens.host();
        MainActivityEpreuve list = courses();
        // Row 2 opens Details with its entry id 202 and its own title as the group name, showing
        // that the row, not its part, supplies the extras.
        Intent details = openRow(list, 2);
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("num"));
        assertEquals("La théorie de l'attachement", details.getStringExtra("nameGroup"));

        ExpandableListView view = list.findViewById(R.id.listView);
        assertEquals("Nos livres de psychologie", ((TextView) view.getChildAt(3)).getText().toString());
        view.getChildAt(3).performClick();
        Intent ad = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://www.schoolhub.example/livres", ad.getDataString());
    }

    @Test
    public void detailsListsTheLinksOfTheEntryByTypeAndOpensThem() throws Exception {
        Screens.host();
        MainActivityEpreuve list = courses();
        Activity details = details(openRow(list, 1));
        ListView links = links(details);
        assertEquals("Les stades du développement", ((TextView) details.findViewById(R.id.titreDetail)).getText().toString());
        // Titles, icons and link order follow one another: web, PDF then video, each with its own
        // drawable.
        String[] titles = {"Cours : stades", "Fiche PDF : stades", "Vidéo : stades"};
        int[] icons = {R.drawable.web3, R.drawable.pdf3, R.drawable.video3};
        for (int i = 0; i < 3; i++) {
            View row = links.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.titre)).getText().toString());
            assertEquals(icons[i], shadowOf(icon(row)).getCreatedFromResId());
        }
        links.getChildAt(0).findViewById(R.id.zoneApp).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.schoolhub.example/cours/stades.html", web.getDataString());
        links.getChildAt(1).findViewById(R.id.zoneApp).performClick();
        assertEquals("https://schoolhub.example/docs/stades.pdf", shadowOf(details).getNextStartedActivity().getDataString());
        // The video link is checked only in the cached links file named after the entry with a
        // .jsone extension, not by tapping it.
        assertTrue(Screens.read("201.jsone").contains("https://video.schoolhub.example/stades"));
    }

    @Test
    public void offlineCachedFilesLongerThanOneReadAreReadWhole() throws Exception {
        // No host is started here: the network is off, so the screen must rely solely on the file
        // written below.
        connected(false);
        StringBuilder parts = new StringBuilder("{\"partie\":[");
        // Four hundred parts make a file of about 16,600 characters, long enough that reading only
        // one chunk would cut it short.
        for (int i = 1; i <= 400; i++) {
            parts.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"nom\":\"Partie ").append(i).append("\",\"nbr\":\"0\"}");
        }
        // append mutates parts, so from here on parts.toString() includes the closing "]}" and
        // matches the file exactly.
        Screens.write("3925.jsonn", parts.append("]}").toString());
        MainActivityEpreuve cached = courses();
        List<String> names = names(cached);
        assertEquals(400, names.size());
        assertEquals("Partie 400", names.get(399));
        ExpandableListView view = cached.findViewById(R.id.listView);
        // Reading the cache file back through the adapter must give the exact text written, not a
        // prefix of it.
        assertEquals(parts.toString(), ((MyExpandableListAdapter) view.getExpandableListAdapter()).ReadSettings(app, "3925.jsonn"));
    }

    @Test
    public void closingAScreenWhileItLoadsDismissesItsDialog() throws Exception {
        // A no-op executor means no background task ever finishes, so each screen keeps its
        // loading dialog up until it is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        List<ActivityController<? extends Activity>> screens = Arrays.asList(Robolectric.buildActivity(MainActivityEpreuve.class),
                Robolectric.buildActivity(Details.class, new Intent(app, Details.class).putExtra("num", "201")),
                Robolectric.buildActivity(MyMenu.class));
        // Each of the three screens is checked separately: its dialog shows after setup and is
        // gone once the screen is destroyed.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            screen.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    /**
     * The wait ends either with drawn rows or with an adapter that has zero groups, so the empty
     * offline list also returns.
     */
    private MainActivityEpreuve courses() throws Exception {
        MainActivityEpreuve list = Robolectric.buildActivity(MainActivityEpreuve.class).setup().get();
        ExpandableListView view = list.findViewById(R.id.listView);
        // The until result is asserted, so a list that never gets an adapter fails here rather
        // than in a later lookup.
        assertTrue(Screens.until(() -> view.getExpandableListAdapter() != null
                && (view.getChildCount() > 0 || view.getExpandableListAdapter().getGroupCount() == 0)));
        return list;
    }

    /** Taps the row at position as the list does, and gives the screen it started (null if none). */
    private static Intent openRow(MainActivityEpreuve list, int position) {
        ExpandableListView view = list.findViewById(R.id.listView);
        // getChildAt counts only visible children, hence the first visible position is subtracted;
        // position also serves as the row id.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // tap gives null.
        return shadowOf(list).getNextStartedActivity();
    }

    private static Activity details(Intent intent) {
        return Robolectric.buildActivity(Details.class, intent).setup().get();
    }

    /** Waits until the Details screen shows its links with their icons. */
    private static ListView links(Activity details) throws Exception {
        ListView links = details.findViewById(R.id.listviewperso);
        // Rows can appear before their icons are set, so the wait needs a bitmap on every row and
        // at least one row.
        assertTrue(Screens.until(() -> {
            for (int i = 0; i < links.getChildCount(); i++) {
                if (icon(links.getChildAt(i)) == null) {
                    return false;
                }
            }
            return links.getChildCount() > 0;
        }));
        return links;
    }

    private static android.graphics.Bitmap icon(View row) {
        Object drawable = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        // Anything but a BitmapDrawable, including no drawable at all, counts as no icon yet.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** A part's head row is bold, an entry's row is plain. */
    private static boolean bold(ExpandableListView view, int row) {
        Typeface typeface = ((TextView) view.getChildAt(row)).getTypeface();
        // A row with no typeface counts as plain.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static List<String> names(MainActivityEpreuve list) {
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group is a Group whose string field holds the row text.
            names.add(((Group) adapter.getGroup(i)).string);
        }
        return names;
    }

    private void connected(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes the active network, which the screens read as being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
