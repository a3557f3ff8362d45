// Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): the SDK-wide calls that
// the splashes make. No ad server is reached and no ad plays sound, so both have nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
        // Nothing to start: ads are answered by InterstitialAd.load itself.
    }

    public static void setAppMuted(boolean muted) {
        // The stand-in's ads play no sound.
    }
}
