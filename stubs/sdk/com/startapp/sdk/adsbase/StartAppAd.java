// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad, it logs each one asked for.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public final class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "interstitial shown in " + context.getClass().getSimpleName());
    }

    /**
     * No exit ad here, unlike StartApp.
     */
    public static void onBackPressed(Context context) {
    }
}
