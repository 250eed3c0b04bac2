/*
 * Checks the Options screen. Its three check boxes store their values in the app's package-named
 * shared preferences and show them again when the screen is reopened, and Back finishes it.
 * Clicking the eight box shows an interstitial from StartApp until Unity Ads has loaded, and from
 * Unity Ads after that.
 */
package us.CysaVik.CigaretteLighter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Test
    public void interstitialIsStartAppsUntilUnityHasLoadedThenUnitys() {
        Options options = Robolectric.buildActivity(Options.class).create().get();
        CheckBox eight = options.findViewById(R.id.eight);

        // The first click comes before the main looper has run the posted Unity Ads callbacks, so
        // StartApp shows the ad.
        eight.performClick();
        // idle() delivers the Unity Ads completions, so the second click is served by Unity Ads.
        shadowOf(getMainLooper()).idle();
        eight.performClick();

        assertEquals(Arrays.asList("StartApp", "UnityAds"), MainActivityTest.interstitials());
    }

    @Test
    public void togglesAreStoredAndShownAgainAndBackCloses() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        CheckBox shake = options.findViewById(R.id.shake);
        CheckBox flashlight = options.findViewById(R.id.flashlight);
        CheckBox eight = options.findViewById(R.id.eight);
        // Defaults: shake off, flash on, eight off.
        assertFalse(shake.isChecked());
        assertTrue(flashlight.isChecked());
        assertFalse(eight.isChecked());

        shake.performClick();
        flashlight.performClick();
        eight.performClick();

        SharedPreferences prefs = options.getSharedPreferences(options.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("shake", false));
        // flash is read with a default of true, so false proves the unchecked box was stored.
        assertFalse(prefs.getBoolean("flash", true));
        // A fresh Options screen reads the stored values back into its boxes.
        Options again = Robolectric.buildActivity(Options.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.shake)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.flashlight)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.eight)).isChecked());

        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }
}
