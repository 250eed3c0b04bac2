// Stand-in for the Unity Ads SDK, which no registry serves: no network work. Initialisation and
// loading always succeed, answered later on the main thread as the SDK answers; a shown ad is logged.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {
    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError {}

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        Log.i("UnityAds", "initialize " + gameId + " test=" + testMode);
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    /**
     * Options and listener are ignored, so no show callbacks come, unlike Unity Ads.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            Object showListener) {
        Log.i("UnityAds", "interstitial " + placementId + " shown in " + activity.getClass().getSimpleName());
    }
}
