/*
 * Starts the app the way the launcher would and walks forward through the screens it opens,
 * printing each hop and then the final screen's texts, latest toast and open dialog. The launcher
 * class is read from the manifest rather than named, so it follows whatever activity carries the
 * launcher category. Each hop waits first for a started intent, then for the "Chargement" dialog
 * to go away, and only then moves to the next screen.
 */
package aplus.psychologiedeenfance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: launches the manifest's launcher activity under Robolectric on a fresh app, with the
 * replacement content host up, follows the screens it starts as the phone would, then prints
 * what the last screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The host is brought up before the first activity is built, so any fetch the launcher
        // screen starts at creation already has something to answer it.
        Screens.host();
        // setup() drives create, start and resume, so the screen may start its successor or its
        // loading work during this call.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class)).setup().get();
        // At most ten hops, so screens that keep starting each other cannot loop forever; leaving
        // early happens only when no next screen comes.
        for (int hop = 0; hop < 10; hop++) {
            // The lambda below needs an effectively final variable, and screen is reassigned at
            // the end of each hop, hence this copy.
            Activity current = screen;
            // The boolean result is ignored, so a screen that starts nothing does not fail the
            // run; the null check two lines down ends the walk instead.
            Screens.until(() -> shadowOf(current).peekNextStartedActivity() != null);
            // Waiting for the loading dialog to close keeps the walk from moving on while data is
            // still arriving for the current screen.
            Screens.until(() -> !isLoading());
            Activity next = Screens.next(current);
            if (next == null) {
                break;
            }
            System.out.println("-> " + next.getClass().getSimpleName());
            screen = next;
        }
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(screen));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only the most recent alert dialog is looked at, and only reported while it is still
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + shadowOf(dialog).getMessage());
        }
    }

    /** A progress dialog ("Chargement...") is still up. */
    private static boolean isLoading() {
        // Only the latest dialog of any kind is checked; an older loading dialog under a newer one
        // is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Chargement");
    }

    /**
     * Parses the manifest from the source tree, so the run must start in the module directory for
     * this relative path to resolve.
     */
    private static String launcher() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                // The first activity with a launcher category wins; a second one later in the
                // manifest is never reached.
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    String name = activity.getAttribute("android:name");
                    // A relative name is joined to the manifest package, e.g. ".MainActivity" with
                    // package aplus.psychologiedeenfance gives
                    // aplus.psychologiedeenfance.MainActivity; a full name is returned as it is.
                    return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
                }
            }
        }
        // Reached only when no activity has the launcher category, so the run stops here instead
        // of building a null class.
        throw new IllegalStateException("no launcher activity in the manifest");
    }
}
