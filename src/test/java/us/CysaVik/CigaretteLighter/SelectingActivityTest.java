/*
 * Tests the lighter picker: the arrows step through five lighter images and wrap both ways, the
 * settings button starts Options, and Open starts LightOnActivity with the shown lighter's index
 * in the lighter extra. With flash on, the default, Open first asks for the camera permission with
 * request code 1 and starts the lighter only after a granted result. JUnit builds a new test
 * instance per test, so each test gets a freshly set-up picker from the field.
 */
package us.CysaVik.CigaretteLighter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectingActivityTest {
    private final SelectingActivity picker = Robolectric.buildActivity(SelectingActivity.class).setup().get();

    private int shownLighter() {
        // Identifies the shown image by the drawable resource it was created from, read through
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) picker.findViewById(R.id.lighter)).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        // Each call takes the next started intent off the activity's queue, so any intent is seen
        // only once.
        return shadowOf(picker).getNextStartedActivity();
    }

    /** The LightOnActivity intent among those started since the last look, past the permission request. */
    private Intent startedLighter() {
        // Drains the queue, skipping every other intent, including any without a component, and
        // gives null once none is left.
        for (Intent intent = started(); intent != null; intent = started()) {
            if (intent.getComponent() != null
                    && LightOnActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void arrowsStepThroughTheFiveLightersAndWrap() {
        int[] lighters = {R.drawable.lighter1, R.drawable.lighter2, R.drawable.lighter3,
                R.drawable.lighter4, R.drawable.lighter5};
        for (int i = 1; i <= lighters.length; i++) {
            picker.findViewById(R.id.right).performClick();
            // i % 5 sends the fifth click back to the first image: clicks 1 to 5 show lighter2, 3,
            // 4, 5 and then lighter1.
            assertEquals(lighters[i % lighters.length], shownLighter());
        }
        // From lighter1, Left wraps round to lighter5.
        picker.findViewById(R.id.left).performClick();
        assertEquals(R.drawable.lighter5, shownLighter());
    }

    @Test
    public void settingsButtonOpensOptions() {
        picker.findViewById(R.id.settings).performClick();

        assertEquals(Options.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void openStartsTheShownLighterWithoutFlash() {
        // With flash off there is no camera request, so Open after one Right click starts the
        // lighter directly with index 1.
        picker.getSharedPreferences(picker.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("flash", false).commit();
        picker.findViewById(R.id.right).performClick();

        picker.findViewById(R.id.open).performClick();

        // -1 is only the fallback for a missing extra.
        assertEquals(1, startedLighter().getIntExtra("lighter", -1));
    }

    @Test
    public void openWithFlashAsksForTheCameraFirst() {
        picker.findViewById(R.id.right).performClick();
        picker.findViewById(R.id.open).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(startedLighter());

        // A denied result starts nothing; the permission is granted in the shadow before the
        // granted result is delivered, so both report the same state.
        picker.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(startedLighter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        picker.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, startedLighter().getIntExtra("lighter", -1));
    }
}
