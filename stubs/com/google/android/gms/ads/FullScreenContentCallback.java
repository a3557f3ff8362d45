// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served here): what an
// ad shown full screen reports. Subclasses override what they need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
