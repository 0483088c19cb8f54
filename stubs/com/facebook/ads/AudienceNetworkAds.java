// Stand-in for the ad service SDK, which no registry here serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Initializes nothing.
     */
    public static void initialize(Context context) {
    }
}
