/*
 * Helpers that let the tests act on screens as a user would and read results back. Opening a
 * screen, tapping and answering a dialog each finish by running the main looper for one second of
 * clock time, so posted work has run before the next assert. finishLoading replays a page load
 * through the tab's own WebView clients, and phoneNetworks sets network names before a browser
 * starts.
 */
package browser.fastest.fourspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import browser.fastest.fourspeed.CustomViews.AlbumWebView;

/** What the tests do as a user would, and what they read off the screen. */
class Screens {

    /** Opens a screen as the app would and lets it settle. */
    static <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start and resume before the looper runs.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    static PrivateBrowserActivity startBrowser() {
        return open(PrivateBrowserActivity.class);
    }

    /** Runs what the app has posted for the next second (its loads come 100 to 800 ms later). */
    static void idle() {
        // idleFor moves the clock forward one second and runs every post that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Gives the phone's networks the type names that Robolectric's default ones lack. */
    static void phoneNetworks() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            // Sets the private field by reflection: wifi networks get WIFI and every other type
            // gets MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    static AlbumWebView currentTab(PrivateBrowserActivity browser) {
        // The shown tab is the first child of the main content frame.
        return (AlbumWebView) ((FrameLayout) browser.findViewById(R.id.main_content)).getChildAt(0);
    }

    /** Plays the page engine for the tab's last load, in a real WebView's order of callbacks. */
    static void finishLoading(AlbumWebView tab, String title) {
        ShadowWebView engine = shadowOf(tab);
        String url = tab.getUrl();
        // Progress 10 comes first, then start, title, progress 100 and finish, so code that reacts
        // to each callback sees the same order as with a real page.
        engine.getWebChromeClient().onProgressChanged(tab, 10);
        engine.getWebViewClient().onPageStarted(tab, url, null);
        engine.getWebChromeClient().onReceivedTitle(tab, title);
        engine.getWebChromeClient().onProgressChanged(tab, 100);
        engine.getWebViewClient().onPageFinished(tab, url);
    }

    /** The view of that id in an activity, a dialog or a view. */
    static View find(Object root, int id) {
        if (root instanceof Activity) {
            return ((Activity) root).findViewById(id);
        }
        // Anything that is not an Activity or a Dialog is cast to View and fails if it is
        // something else.
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static void tap(Object root, int id) {
        find(root, id).performClick();
        idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the latest question with its positive or negative button. */
    static void answer(boolean yes) {
        ((androidx.appcompat.app.AlertDialog) latestDialog())
                .getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the button run before the caller checks files or lists.
        idle();
    }

    /** The latest toast's text, plain or shown through DialogToast's layout. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view carries its text in dialog_text rather than as plain toast
        // text.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.dialog_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Object root, int id) {
        // The view of that id must be a TextView, or the cast fails.
        return ((TextView) find(root, id)).getText().toString();
    }
}
