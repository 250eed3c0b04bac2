/*
 * Carousel for choosing one of five lighter images. The left and right buttons step through the
 * list with wraparound, and each step shows an interstitial about half the time. Settings opens
 * Options. The open button starts LightOnActivity, passing the chosen index as the "lighter"
 * extra. When the "flash" preference is on and the device runs API 23 or later, it first needs the
 * CAMERA permission: if the permission is missing, it requests it, and onRequestPermissionsResult
 * starts the activity once the permission is granted.
 */
package us.CysaVik.CigaretteLighter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Random;

public class SelectingActivity extends Activity {
    /**
     * The position in this array is the index sent to LightOnActivity as "lighter".
     */
    private int[] lighters = {R.drawable.lighter1, R.drawable.lighter2,
            R.drawable.lighter3, R.drawable.lighter4, R.drawable.lighter5};
    /**
     * Kept between 0 and lighters.length - 1 by the wraparound in both button handlers.
     */
    private int currentLighter = 0;
    Activity activity = this;
    boolean unityReady = false;
    /**
     * Same ad choice as the other activities: the Unity interstitial if loaded, else StartApp, and
     * nothing before MainActivity.time.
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


    Context context = this;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.selecting);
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
        ImageView leftButton = findViewById(R.id.left);
        ImageView rightButton = findViewById(R.id.right);
        ImageView settings = findViewById(R.id.settings);
        ImageView open = findViewById(R.id.open);
        ImageView lighter = findViewById(R.id.lighter);
        lighter.setImageResource(lighters[currentLighter]);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping left from 0 gives -1, which wraps to the last index, 4.
                currentLighter = currentLighter - 1;
                if (currentLighter == -1) {
                    currentLighter = lighters.length - 1;
                }
                lighter.setImageResource(lighters[currentLighter]);
                // A new Random on each click; nextBoolean is true about half the time, so roughly
                // every other step shows an ad.
                if(new Random().nextBoolean()){
                    ads();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping right from 4 gives 5, which equals the length and wraps to 0.
                currentLighter = currentLighter + 1;
                if (currentLighter == lighters.length) {
                    currentLighter = 0;
                }
                lighter.setImageResource(lighters[currentLighter]);
                if(new Random().nextBoolean()){
                    ads();
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Options.class);
                startActivity(intent);
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same file and key that Options writes, with the same default of true.
                if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getBoolean("flash", true)) {
                    // Greater than LOLLIPOP_MR1 means API 23 or later, where runtime permissions
                    // must be requested.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        String[] needs = {Manifest.permission.CAMERA};
                        if (!hasPermissions(context, needs)) {
                            // Request code 1 is the one onRequestPermissionsResult matches;
                            // starting the activity waits for that callback.
                            requestPermissions(needs, 1);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LightOnActivity.class)
                                    .putExtra("lighter", currentLighter);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LightOnActivity.class)
                                .putExtra("lighter", currentLighter);
                        startActivity(intent);
                    }
                } else {
                    // With flash off the camera is not needed, so the activity starts without any
                    // permission check.
                    Intent intent = new Intent(getApplicationContext(), LightOnActivity.class)
                            .putExtra("lighter", currentLighter);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns false at the first permission not granted. It returns true below API 23, when
     * context or permissions is null, or when the array is empty.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Rechecks the current grant state instead of reading grantResults; if the user
                // denied, nothing starts and the user stays on this screen.
                if (hasPermissions(context, permissions)) {
                    Intent intent = new Intent(getApplicationContext(), LightOnActivity.class)
                            .putExtra("lighter", currentLighter);
                    startActivity(intent);
                }
            }
        }
    }
}
