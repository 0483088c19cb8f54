// Replacement for the hint overlay library, which no registry here serves: a dimmed layer over the
// activity's window with a text placed above its target view; a tap anywhere dismisses it.
package ui.hint.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class OverlayView extends FrameLayout {
    private final Activity activity;
    private final View targetView;
    private final TextView contentView;

    private OverlayView(Activity activity, View targetView, String contentText) {
        super(activity);
        this.activity = activity;
        this.targetView = targetView;
        setBackgroundColor(0xB3000000);
        contentView = new TextView(activity);
        contentView.setText(contentText);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        contentView.setPadding(48, 24, 48, 24);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        post(() -> {
            int[] target = new int[2];
            targetView.getLocationInWindow(target);
            contentView.setY(Math.max(0, target[1] - contentView.getHeight()));
        });
    }

    public static class OverlayBuilder {
        private final Activity activity;
        private View targetView;
        private String contentText;

        public OverlayBuilder(Activity activity) {
            this.activity = activity;
        }

        public OverlayBuilder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public OverlayBuilder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public OverlayView build() {
            return new OverlayView(activity, targetView, contentText);
        }
    }
}
