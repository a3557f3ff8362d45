// Stand-in for the ad Consent SDK's ConsentInformation (not served here). No consent server is
// reached: the status is kept in SharedPreferences, UNKNOWN until set, and a request answers with
// it when the device has an active network, or fails without one. Each answer comes later, posted
// to the main looper, never inside the call. With no server to tell the location, it is unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFERENCES = "com.google.ads.consent";
    private static final String CONSENT_STATUS = "consent_status";

    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One per app. */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences().edit().putString(CONSENT_STATUS, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        // Test devices would report this location; every location here is the EEA or unknown.
    }

    public void addTestDevice(String deviceId) {
        // Test devices only change the location, which is the EEA or unknown here either way.
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final ConsentStatus stored = getConsentStatus();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onConsentInfoUpdated(stored);
                } else {
                    listener.onFailedToUpdateConsentInfo("No network to reach the consent server");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
