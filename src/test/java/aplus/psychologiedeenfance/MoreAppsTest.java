/*
 * Opens the more-apps screen against the host and waits until both store apps show a downloaded
 * logo before checking their titles and the link a tap opens. The wait needs exactly two rows with
 * non-resource bitmaps, so a row still showing its placeholder keeps it waiting.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: more apps, with their logos. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Test
    public void moreAppsListsTheStoreAppsWithTheirLogosAndOpensTheirLinks() throws Exception {
        Screens.host();
        MyMenu menu = Robolectric.buildActivity(MyMenu.class).setup().get();
        ListView apps = menu.findViewById(R.id.listviewperso);
        // Logos arrive after the rows, so titles are read only once both rows show a downloaded
        // bitmap.
        assertTrue(Screens.until(() -> apps.getChildCount() == 2 && logo(apps.getChildAt(0)) && logo(apps.getChildAt(1))));
        assertEquals("Psychologie du développement", ((TextView) apps.getChildAt(0).findViewById(R.id.titre)).getText().toString());
        assertEquals("Pédagogie et éducation", ((TextView) apps.getChildAt(1).findViewById(R.id.titre)).getText().toString());

        // The tap goes to the zoneApp view inside the row, which is what opens the link, not the
        // row itself.
        apps.getChildAt(1).findViewById(R.id.zoneApp).performClick();
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=aplus.pedagogie", link.getDataString());
    }

    /** The row shows a bitmap that Picasso downloaded, not its placeholder (a resource). */
    private static boolean logo(View row) {
        Object drawable = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        // Robolectric reports -1 as createdFromResId for a bitmap not decoded from a resource, so
        // a resource placeholder fails this check.
        return drawable instanceof BitmapDrawable && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() == -1;
    }
}
