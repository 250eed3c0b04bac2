/*
 * Settings screen with three checkboxes, "shake", "flash" and "eight", each saved to the
 * package-named preference file that SelectingActivity also reads. It sets up the same ad SDKs
 * with MainActivity's keys, and every toggle shows an interstitial through ads() before it saves
 * the new value. The back arrow closes the screen.
 */
package us.CysaVik.CigaretteLighter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class Options extends Activity {
    Activity activity = this;
    boolean unityReady = false;
    private SharedPreferences prefs;
    /**
     * Same choice as MainActivity.ads(): the Unity interstitial once it has loaded, otherwise
     * StartApp, and nothing before MainActivity.time.
     */
    private void ads(){
        if (System.currentTimeMillis() > MainActivity.time) {
            if (unityReady) {
                UnityAds.show(activity,  "Interstitial_Android", new UnityAdsShowOptions(), null);
            }
            else {
                StartAppAd.showAd(this);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Lets the StartApp SDK handle the back press before the activity finishes.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.options);
        // Must be assigned before the checkboxes read their saved state below.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        UnityAds.initialize(getApplicationContext(), MainActivity.unity, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {

                    @Override
                    public void onUnityAdsAdLoaded(String s) {

                        unityReady = true;
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    }


                });
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

            }
        });
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true)
                .build(this, MainActivity.flurry);
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
        CheckBox shake = findViewById(R.id.shake);
        CheckBox eight = findViewById(R.id.eight);
        CheckBox flashlight = findViewById(R.id.flashlight);
        // These defaults must match the readers' defaults; "flash" defaults to true here and also
        // where SelectingActivity reads it.
        shake.setChecked(prefs.getBoolean("shake", false));
        flashlight.setChecked(prefs.getBoolean("flash", true));
        eight.setChecked(prefs.getBoolean("eight", false));
        // Listeners are attached only after setChecked, so restoring the saved state neither shows
        // ads nor rewrites preferences.
        shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ads();
                // commit() writes synchronously, so the value is stored before this handler
                // returns.
                prefs.edit().putBoolean("shake", b).commit();
            }
        });
        flashlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ads();
                prefs.edit().putBoolean("flash", b).commit();
            }
        });
        eight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ads();
                prefs.edit().putBoolean("eight", b).commit();
            }
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Finishing returns to the activity that opened this screen.
        finish();

            }
        });
    }
}
