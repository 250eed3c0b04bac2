// Stand-in for the StartApp ad SDK, which no registry serves: consent is taken and kept nowhere.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
