// Stand-in for the ad service SDK, which no registry here serves: no ad ever loads.
package com.facebook.ads;

public class AdSettings {
    /**
     * Registers nothing.
     */
    public static void addTestDevice(String deviceId) {
    }
}
