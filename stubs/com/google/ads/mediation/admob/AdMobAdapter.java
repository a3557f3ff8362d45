// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (not served here): only a key for an
// AdRequest's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
