/*
 * Makes a floating action button draggable inside its parent while still letting a short tap act
 * as a click. The button registers itself as its own touch listener. ACTION_DOWN stores the raw
 * touch point and the view-to-finger offset in fields. ACTION_MOVE reads that offset to place the
 * view, and ACTION_UP compares the release point with the stored start to choose between drag and
 * click.
 */
package browser.fastest.fourspeed.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFloatingButton extends FloatingActionButton implements View.OnTouchListener {

    private float touchStartX;
    private float touchStartY;
    private float offsetX;
    private float offsetY;

    public MovableFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }


    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) (v.getLayoutParams());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Record initial touch coordinates and the offset to the view position
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                // Offset is view position minus finger position, so adding it to later raw
                // coordinates keeps the grab point under the finger: a view at x=100 touched at
                // 150 gives -50, and dragging to 200 puts the view at 150.
                offsetX = v.getX() - touchStartX;
                offsetY = v.getY() - touchStartY;
                return true;


            case MotionEvent.ACTION_MOVE:
                // Calculate new coordinates, kept within the margins on every side of the parent
                float newX = Math.max(marginParams.leftMargin, event.getRawX() + offsetX);
                float newY = Math.max(marginParams.topMargin,event.getRawY() + offsetY);


                 int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();

                 View parentView = (View) v.getParent();
                int parentWidth = parentView.getWidth() ;
                int parentHeight=parentView.getHeight();
                // Upper bounds keep the far edges inside the parent minus its margins: a parent
                // 1080 wide, a view 168 wide and a right margin of 16 allow x up to 896.
                newX = Math.min(parentWidth - viewWidth - marginParams.rightMargin, newX);
                newY = Math.min(parentHeight - viewHeight - marginParams.bottomMargin, newY);

                // Move the view
                v.animate().x(newX).y(newY).setDuration(0).start();
                return true;

            case MotionEvent.ACTION_UP:


                // Calculate distance moved during touch event
                float distanceX = event.getRawX() - touchStartX;
                float distanceY = event.getRawY() - touchStartY;

                // If movement is below a threshold, consider it as a click
                if (Math.abs(distanceX) < 10 && Math.abs(distanceY) < 10) {

                    return performClick(); // Trigger a click event
                } else {
                    return true;
                }



        }

        // Any other action, such as a cancel, goes to the normal touch handling.
        return super.onTouchEvent(event);
    }

}
