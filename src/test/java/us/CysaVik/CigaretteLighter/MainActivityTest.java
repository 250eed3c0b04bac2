/*
 * Launches MainActivity under Robolectric and checks its start screen: the card that opens the
 * picker, the house ad fetched at launch from the local HouseAdServer, the offline toast, the
 * rating dialog and how many interstitials appear. Async tasks run inline and the main looper is
 * idled, so each launch has finished its download and posted work before any assertion. Ads are
 * counted from log lines: interstitials() keeps the tag of every entry whose message starts with
 * "interstitial", which the StartApp and Unity Ads SDK classes write when an ad is shown.
 */
package us.CysaVik.CigaretteLighter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.sun.net.httpserver.HttpServer;

import houseads.HouseAdServer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app with the house-ad download run to its end and the main looper idle. */
    private MainActivity launch() {
        // Robolectric's paused AsyncTask shadow then runs background work on the calling thread,
        // inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() runs what is already due on the main looper but does not move the clock, so a
        // post delayed by five seconds is still pending afterwards, as the offline test relies on.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * The server listens only while the activity launches; stop(0) closes it without waiting,
     * after launch() has already finished the download.
     */
    private MainActivity launchWithHouseAdServer() throws Exception {
        HttpServer server = HouseAdServer.start();
        try {
            return launch();
        } finally {
            server.stop(0);
        }
    }

    /** The SDK tag of each interstitial that the ad stand-ins logged, in order. */
    static List<String> interstitials() {
        // Filters on the message rather than the tag, so both SDKs count, and returns the tags,
        // e.g. StartApp or UnityAds, in logging order. Robolectric clears ShadowLog between tests,
        // so each test counts from zero.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("interstitial"))
                .map(log -> log.tag).collect(Collectors.toList());
    }

    @Test
    public void launchShowsTheCardThatOpensThePicker() {
        MainActivity main = launch();

        main.findViewById(R.id.firstCard).performClick();

        assertEquals(SelectingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheHouseAdThatOpensItsStorePage() throws Exception {
        MainActivity main = launchWithHouseAdServer();
        ImageView houseAds = main.findViewById(R.id.houseAds);
        View closeAds = main.findViewById(R.id.closeAds);
        assertEquals(View.VISIBLE, houseAds.getVisibility());
        assertEquals(View.VISIBLE, closeAds.getVisibility());
        // The downloaded image reached the view: its bitmap is 32 pixels wide.
        assertEquals(32, ((BitmapDrawable) houseAds.getDrawable()).getBitmap().getWidth());

        // Clicking the ad opens its store page through a market URI and hides both the ad and its
        // close button.
        houseAds.performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.househit", store.getDataString());
        assertEquals(View.INVISIBLE, houseAds.getVisibility());
        assertEquals(View.INVISIBLE, closeAds.getVisibility());
    }

    @Test
    public void closeAndBackHideTheHouseAdThenBackLeaves() throws Exception {
        MainActivity main = launchWithHouseAdServer();
        main.findViewById(R.id.closeAds).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.houseAds).getVisibility());

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("second", true).commit();
        main = launchWithHouseAdServer();
        // With the ad showing, the first Back press only hides it; the activity finishes on the
        // next press.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.houseAds).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.closeAds).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void houseAdForAnInstalledAppIsSkippedForOneInterstitial() throws Exception {
        // Installs a package with the house ad's package name, so that ad is skipped and exactly
        // one interstitial is shown instead.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.househit";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);

        MainActivity main = launchWithHouseAdServer();

        assertEquals(View.INVISIBLE, main.findViewById(R.id.houseAds).getVisibility());
        assertEquals(1, interstitials().size());
    }

    @Test
    public void offlineLaunchToastsAfterFiveSecondsAndShowsOneInterstitial() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity main = launch();
        // No toast right after launch; it appears only once the looper's clock has moved on five
        // seconds.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("Turn on the Internet to enjoy all features of the app", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.houseAds).getVisibility());
        assertEquals(1, interstitials().size());
    }

    @Test
    public void secondLaunchAsksForARatingOnceAndSubmitsOnlyTypedFeedback() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("second", false).commit();
        launch();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A one-star rating brings up the feedback box; submitting while it is empty must show no
        // interstitial, and submitting typed feedback shows one.
        dialog.getRatingBarView().setRating(1);
        EditText feedback = (EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        dialog.getFormSumbitTextView().performClick();
        assertEquals(Collections.emptyList(), interstitials());
        feedback.setText("Too dark");
        dialog.getFormSumbitTextView().performClick();
        assertEquals(1, interstitials().size());

        // Clears Robolectric's record of dialogs, so a null latest dialog afterwards means the two
        // later launches showed none.
        ShadowDialog.reset();
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
