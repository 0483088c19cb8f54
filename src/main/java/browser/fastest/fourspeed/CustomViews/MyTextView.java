/*
 * Text view that swaps in the typeface from the asset a.TTF every time it is inflated from XML.
 */
package browser.fastest.fourspeed.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }


    private void applyCustomFont() {


        // Loaded again on each construction; a missing asset makes this throw.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "a.TTF");
        setTypeface(customFont);
    }
}
