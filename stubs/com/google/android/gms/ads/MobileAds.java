// Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): a plain holder of the
// SDK-wide settings that the splashes set. No ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean appMuted;

    public static void initialize(Context context) {
        // Nothing to start: ads are answered by InterstitialAd.load itself.
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
