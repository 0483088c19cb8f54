/*
 * Prepares a new tab's view for the browser screen, and draws any view into a new bitmap of a
 * chosen size.
 */
package browser.fastest.fourspeed.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import browser.fastest.fourspeed.CustomViews.AlbumWebView;

public class ViewUtils {

    /**
     * Lets a new tab's page fill the content area, take focus when touched and show the
     * activity's long-press dialog.
     */
    public static void setup(Context context, AlbumWebView webView) {
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // context must be an Activity, because registering for the context menu casts it; any
        // other Context throws ClassCastException.
        webView.setFocusableInTouchMode(true);
        ((Activity) context).registerForContextMenu(webView);
    }

    /** Draws the view, scaled to the given width, into a new bitmap of that size and config. */
    public static Bitmap capture(View view, float width, float height, Bitmap.Config config) {
        // Width and height are truncated to whole pixels; a size of zero or less makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, config);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first, so transparent parts of the view come out white instead of empty.
        canvas.drawColor(Color.WHITE);
        // A view not yet laid out has width 0 and is drawn unscaled, which avoids an infinite
        // scale.
        if (view.getWidth() > 0) {
            // Scales by width only and uses the same factor for height: a view 1080 wide drawn at
            // width 270 uses 0.25 on both axes, and any leftover height is cut off or stays white.
            float scale = width / view.getWidth();
            canvas.scale(scale, scale);
        }
        view.draw(canvas);
        return bitmap;
    }
}
