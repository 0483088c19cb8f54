/*
 * Tests the exit screen and the rate dialog that can appear instead of it when the browser's last
 * tab is closed. rateDialog keeps closing tabs until a close starts no activity, then returns the
 * dialog shown. The rate test also checks that rating is stored in the rateus preferences and that
 * later closes always lead to the exit screen.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.currentTab;
import static browser.fastest.fourspeed.Screens.idle;
import static browser.fastest.fourspeed.Screens.open;
import static browser.fastest.fourspeed.Screens.latestDialog;
import static browser.fastest.fourspeed.Screens.startBrowser;
import static browser.fastest.fourspeed.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** Closes the browser's last tab until the rate dialog comes instead of the exit screen. */
    private static Dialog rateDialog(PrivateBrowserActivity browser) {
        // At most 60 closes; every close that starts the exit screen counts as one try.
        for (int i = 0; i < 60; i++) {
            browser.closeTab(currentTab(browser));
            idle();
            // getNextStartedActivity also consumes the intent, so each check sees only the latest
            // close.
            if (shadowOf(browser).getNextStartedActivity() == null) {
                return latestDialog();
            }
        }
        throw new AssertionError("no rate dialog in 60 exits");
    }

    @Test
    public void exitScreenShowsNoAdAndAsksYesOrNo() {
        ExitActivity exit = open(ExitActivity.class);
        assertEquals(View.GONE, exit.findViewById(R.id.progressBar1).getVisibility());
        // Back is consumed (returns true) and does not close the exit screen.
        assertTrue(exit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(exit.isFinishing());

        tap(exit, R.id.no);
        assertTrue(exit.isFinishing());
        exit = open(ExitActivity.class);
        tap(exit, R.id.yes);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void rateDialogRemindsLaterOrOpensTheStorePageOnce() {
        PrivateBrowserActivity browser = startBrowser();
        Dialog dialog = rateDialog(browser);
        tap(dialog, R.id.di_remindme);
        assertFalse(dialog.isShowing());
        assertFalse(browser.isFinishing());

        browser = startBrowser();
        dialog = rateDialog(browser);
        assertNotNull(dialog.findViewById(R.id.di_rate_now));
        tap(dialog, R.id.di_rate_now);
        Intent store = shadowOf(browser).getNextStartedActivity();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=browser.fastest.fourspeed"), store.getData());
        // Rate now stores 1 under ratebl, and the preferences outlive the browser instances within
        // a test.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("rateus", 0).getInt("ratebl", 0));

        browser = startBrowser();
        // After rating, 20 closes in a row must each start ExitActivity and never the dialog
        // again.
        for (int i = 0; i < 20; i++) {
            browser.closeTab(currentTab(browser));
            idle();
            assertEquals(ExitActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
