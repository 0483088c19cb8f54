/*
 * Black frame that swallows every touch its children leave unhandled, so nothing behind it reacts
 * while it is shown.
 */
package browser.fastest.fourspeed.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class TouchBlockerLayout extends FrameLayout {
    public TouchBlockerLayout(Context context) {
        super(context);
        // Only the Context constructor exists, so this layout is created in code.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume every touch event that reaches this layout
        return true;
    }
}
