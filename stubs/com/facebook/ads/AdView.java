// Stand-in for the ad service SDK, which no registry here serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that stays empty, and so takes no room. */
public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing, unlike the SDK.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
