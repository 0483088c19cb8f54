/*
 * Holds one static helper that a dialog-styled activity calls while it sets up, so that an outside
 * touch leaves it open.
 */
package browser.fastest.fourspeed;

import android.app.Activity;

public class ActivityUtils {
    /** Sets up a screen shown as a dialog: a touch outside it does not close it. */
    public static void setup(Activity activity) {
        activity.setFinishOnTouchOutside(false);
    }
}
