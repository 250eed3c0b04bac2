/*
 * Start screen that sets up the ad SDKs and then takes one of two paths on each launch, switching
 * between them with a "second" flag kept in shared preferences. One path is the house ad: an
 * AsyncTask downloads a text ad description and an image, and shows them in a fullscreen overlay
 * linking to the store unless the named app is already installed. Otherwise, or if nothing has
 * shown within 5 seconds, one interstitial is shown through ads(). The other path shows a rating
 * dialog. No ad of either kind shows before the clock passes the cutoff in time, and the first
 * card opens SelectingActivity.
 */
package us.CysaVik.CigaretteLighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity {
    public static final String appnext = "YOUR_APPNEXT_PLACEMENT_ID";
    public static final String flurry = "YOUR_FLURRY_API_KEY";
    public static final String admobApp ="YOUR_ADMOB_APP_ID";
    public static final String admobAds ="YOUR_ADMOB_AD_UNIT_ID";
    public static final String privacyPolicy = "https://policy.example/privacy";
    /**
     * Options and SelectingActivity read this, flurry and time from here, so all three activities
     * share the same SDK keys and ad cutoff.
     */
    public static final String unity = "YOUR_UNITY_GAME_ID";
    /**
     * Cutoff in epoch milliseconds, compared with System.currentTimeMillis(); until the clock
     * passes it, both ads() and showMyAds() do nothing.
     */
    public static final long time = 1695276000000L;
    private Context context = this;
    private boolean paused = false;
    /**
     * Set only by showFullscreen; the 5-second timer checks it so the interstitial fallback does
     * not run once a house ad is on screen.
     */
    private boolean showedFromInternet = false;
    private SharedPreferences prefs;
    private ImageView houseAds;
    private ImageView closeAds;
    Activity activity = this;
    /**
     * Becomes true only in the Unity load callback; until then, or if init or load fails, ads()
     * falls back to StartApp.
     */
    boolean unityReady = false;
    /**
     * Makes showOfflineAds run at most once per activity instance, although both the timer and
     * onPostExecute may call it.
     */
    boolean showedOffline = false;
    /**
     * Picks the Unity interstitial when one has loaded, otherwise a StartApp ad; before the cutoff
     * it shows nothing.
     */
    private void ads(){
        if (System.currentTimeMillis() > time) {
            if (unityReady) {
                UnityAds.show(activity,  "Interstitial_Android", new UnityAdsShowOptions(), null);
            }
            else {
                StartAppAd.showAd(this);
            }
        }
    }
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainaccount);
                // Initialisation is asynchronous, and the interstitial is loaded only inside its
                // completion callback, so unityReady cannot be set before init finishes.
                UnityAds.initialize(getApplicationContext(), unity, false, new IUnityAdsInitializationListener() {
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
                .build(this, flurry);
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
        // The preference file is named after the package; Options and SelectingActivity open the
        // same file, which is how the "flash" setting reaches SelectingActivity.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // "second" defaults to true and is flipped at the end of every launch, so launches
        // alternate: first launch house ads, second launch the rating branch, third house ads, and
        // so on.
        if(prefs.getBoolean("second", true)) {
            showMyAds();
        } else {
            if (!prefs.getBoolean("rated", false)) {
                // Submitting the dialog's feedback form triggers an interstitial through ads().
                new RatingDialog.Builder(this)
                        .threshold(3)
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                ads();
                            }
                        })
                        .build()
                        .show();
            } else {
                showMyAds();
            }
            // Written right after the dialog is shown, whatever the user picks, so the dialog
            // appears on at most one launch and later rating-branch launches go to showMyAds.
            prefs.edit().putBoolean("rated", true).commit();
        }
        prefs.edit().putBoolean("second", !prefs.getBoolean("second", true)).commit();
        ImageView firstCard = findViewById(R.id.firstCard);
        firstCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SelectingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The overlay views are looked up here, before the task starts, because showFullscreen and
     * onBackPressed use these fields; before the cutoff they stay null.
     */
    private void showMyAds() {
        if (System.currentTimeMillis() > time) {
            closeAds = findViewById(R.id.closeAds);
            houseAds = findViewById(R.id.houseAds);
            new ShowFullscreenHouseAds().execute(new String[]{""});
            // Runs on the main thread 5000 ms after the download starts; if no house ad has been
            // shown by then, the interstitial fallback fires.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isNetworkAvailable()) {
                        Toast.makeText(context,
                                "Turn on the Internet to enjoy all features of the app",
                                Toast.LENGTH_LONG).show();
                    }
                    if (!showedFromInternet) {
                        showOfflineAds();
                    }
                }
            }, 5000L);
        }
    }

    private void showOfflineAds() {
        if (!showedOffline) {
            showedOffline = true;
            ads();
        }
    }

    /**
     * A null active network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the house ad off the main thread; bitmap and packageName are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs on the main thread after the
     * background work ends.
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void,
            Boolean> {

        private Bitmap bitmap;
        private String packageName;

        private boolean isPackageInstalled(String packagename) {
            try {
                context.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // false with a bitmap means show the downloaded ad. Without one, as when the image fetch
            // failed, the offline fallback runs.
            if (!bool && bitmap != null) {
                // Checked so that no overlay is shown on an activity that is already closing.
                if (!((Activity) context).isFinishing()) {
                    showFullscreen(bitmap, packageName, 0);
                }
            } else {
                if (!((Activity) context).isFinishing()) {
                    showOfflineAds();
                }
            }
        }

        // Returns true when the house ad should be skipped in favour of the offline ads.
        @Override
        protected Boolean doInBackground(String... items) {
            String string;
            // result starts as true, so any exception below leaves it true and onPostExecute takes
            // the offline path.
            boolean skip = false;
            boolean result = true;
            boolean downloadFailed = true;
            try {
                string = downloadUrl(new URL("http://houseads.example/fullscreenad.html"));
                downloadFailed = false;
            } catch (Exception e) {
                string = null;
            }
            try {
                // The package name is the text before the first '?', e.g. "com.a.b?x=1" gives
                // "com.a.b".
                packageName = string.split("\\?")[0];
                // An installed package sets skip, so the app is not promoted to someone who
                // already has it and the interstitial shows instead.
                if (isPackageInstalled(packageName)) {
                    skip = true;
                } else if (!((Activity) context).isFinishing()) {
                    if (string != null && !((Activity) context).isFinishing()) {
                        // Reaching this branch leaves result false; if the image fetch returns
                        // null, onPostExecute still falls back to the offline ads.
                        bitmap = getBitmapFromURL("http://houseads.example/fullscreenad.jpg");
                    }
                } else {
                    skip = downloadFailed;
                }
                result = skip;
            } catch (Exception | Error e) {
                // no ad description was downloaded; fall back to the offline ads
            }
            return result;
        }

        /**
         * Returns null on any exception, and also when BitmapFactory cannot decode the stream.
         */
        public Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Joins lines with no separator, so "a" and "b" on two lines become "ab"; the reader is
         * closed in finally, and errors from opening the stream reach the caller.
         */
        private String downloadUrl(URL toDownload) throws IOException {
            BufferedReader in = new BufferedReader(new
                    InputStreamReader(toDownload.openStream()));
            String inputLine;
            String sum = "";
            try {
                while ((inputLine = in.readLine()) != null)
                    sum += inputLine;
            } finally {
                in.close();
            }
            return sum;
        }
    }

    /**
     * additional is a drawable resource id, used only when bitmap is null; the one call shown
     * passes a non-null bitmap and 0. The flag is set first so the pending 5-second timer skips
     * its fallback.
     */
    private void showFullscreen(final Bitmap bitmap, String packageName, int additional) {
        showedFromInternet = true;
        closeAds.setVisibility(View.VISIBLE);
        houseAds.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            houseAds.setImageBitmap(bitmap);
        } else {
            houseAds.setImageResource(additional);
        }
        houseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    ads();
                }
                houseAds.setVisibility(View.INVISIBLE);
                closeAds.setVisibility(View.INVISIBLE);
            }
        });
        closeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                houseAds.setVisibility(View.INVISIBLE);
                closeAds.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open overlay; the null check covers launches where showMyAds
        // never looked the views up.
        if (houseAds != null && houseAds.getVisibility() == View.VISIBLE) {
            houseAds.setVisibility(View.INVISIBLE);
            closeAds.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
