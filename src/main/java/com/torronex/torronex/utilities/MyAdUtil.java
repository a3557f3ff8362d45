package com.torronex.torronex.utilities;

import android.content.Context;

import com.torronex.torronex.R;

public class MyAdUtil {

    /**
     * O ID do bloco de anúncios intersticial
     */
    public static String getInterstitialId(Context context) {
        return context.getString(R.string.admob_interstitial_id);
    }
}
