/*
 * Drives LightOnActivity under Robolectric the way a user would. Each test picks a lighter in
 * SelectingActivity, starts the activity from the intent the picker fires, then sends touches and
 * accelerometer events to the lighter view. Results are judged only from pixels of the frames the
 * view posts, read through ShadowDisplaySurfaceView. Frames keep arriving while the test thread
 * spins without running the looper, so every check asks whether a colour shows up within some
 * number of fresh frames. The fields carry the controller, view and surface from open() to the
 * assertions, and the @After hook pauses any controller a test left set.
 */
package us.CysaVik.CigaretteLighter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import display.ShadowDisplaySurfaceView;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lighter on Robolectric's default 320x470 window: the head spans y 188-278 above the body,
 * its hinge at (57, 278); the wheel, under the closed head, is centred at (219, 241).
 */
@RunWith(RobolectricTestRunner.class)
public class LightOnActivityTest {
    /**
     * One body colour per lighter, by picker index; open() waits for BODY[index] at (160, 400).
     */
    private static final int[] BODY = {0xFFB71C1C, 0xFF0D47A1, 0xFF1B5E20, 0xFF4A148C, 0xFF3E2723};
    /**
     * One head colour per lighter, by picker index; closed(index) looks for it at (250, 270) while
     * the head lies shut.
     */
    private static final int[] HEAD = {0xFFEF9A9A, 0xFF90CAF9, 0xFFA5D6A7, 0xFFCE93D8, 0xFFBCAAA4};
    /**
     * The wheel colour can only be seen at the wheel centre (219, 241) once the head no longer
     * covers it.
     */
    private static final int WHEEL = 0xFF9E9E9E;
    /** Fully open: the wheel shows and the head has swung past (20, 150), where it stands at -90 degrees. */
    private static final Predicate<Bitmap> HEAD_OPEN =
            frame -> frame.getPixel(219, 241) == WHEEL && frame.getPixel(20, 150) == Color.BLACK;
    private static final int FLAME_COLOUR = 0xFFFF9800;
    /**
     * One flame-coloured pixel at (149, 141) counts as a lit flame; flameCentre scans the same row
     * 141.
     */
    private static final Predicate<Bitmap> FLAME = frame -> frame.getPixel(149, 141) == FLAME_COLOUR;
    /**
     * The glow is judged loosely at (300, 150), well right of the flame: red and green over 120
     * and blue under 60 out of 255, so any warm yellow passes; e.g. 0xFFC8A028 gives 200, 160, 40
     * and matches.
     */
    private static final Predicate<Bitmap> GLOW = frame -> {
        int glow = frame.getPixel(300, 150);
        // Since >> binds tighter than &, glow >> 16 & 0xFF is the red byte, glow >> 8 & 0xFF the
        // green one and glow & 0xFF the blue one.
        return (glow >> 16 & 0xFF) > 120 && (glow >> 8 & 0xFF) > 120 && (glow & 0xFF) < 60;
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * device() adds this sensor to the sensor manager before each test, and accelerate() sends
     * every event from it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Set by open(); tests that pause it themselves set it back to null so pause() does not pause
     * it a second time.
     */
    private ActivityController<LightOnActivity> controller;
    private View lighter;
    /**
     * The shadow of the lighter view, whose last posted frame every pixel check reads.
     */
    private ShadowDisplaySurfaceView surface;

    /**
     * Runs before each test and so before open() creates LightOnActivity, with the accelerometer
     * and the camera permission already in place.
     */
    @Before
    public void device() {
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void pause() {
        if (controller != null) {
            controller.pause();
        }
    }

    /** Picks the lighter at index in the picker and opens it, as the user does. */
    private void open(int index) {
        // The picker starts at lighter 0, so index clicks of the right arrow select lighter index;
        // e.g. open(3) clicks three times.
        SelectingActivity picker = Robolectric.buildActivity(SelectingActivity.class).setup().get();
        for (int i = 0; i < index; i++) {
            picker.findViewById(R.id.right).performClick();
        }
        picker.findViewById(R.id.open).performClick();
        // Builds LightOnActivity from the intent the Open click started, so it gets the extras the
        // picker set, and runs it through create, start and resume.
        controller = Robolectric.buildActivity(LightOnActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        // The lighter view is the first child of the content frame; it is a SurfaceView, so
        // Shadow.extract gives this test's frame-recording shadow.
        lighter = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        surface = Shadow.extract(lighter);
        // Waits until a frame shows this lighter's body colour, so later checks start from a drawn
        // lighter of the right kind.
        assertTrue(soon(frame -> frame.getPixel(160, 400) == BODY[index]));
    }

    /** Whether any of the next count frames that the lighter posts matches. */
    private boolean inNextFrames(int count, Predicate<Bitmap> matches) {
        // Starts from the frame already posted, so only later frames count; the shadow makes a new
        // bitmap on each lockCanvas, so a changed reference means a new frame.
        Bitmap seen = surface.getLastFrame();
        // Ten seconds of wall time at most, so a lighter that stops drawing ends the wait with
        // false instead of hanging the test.
        long end = System.nanoTime() + 10_000_000_000L;
        while (count > 0 && System.nanoTime() < end) {
            Bitmap frame = surface.getLastFrame();
            if (frame != seen) {
                seen = frame;
                count--;
                // Returns on the first match; false means either count fresh frames passed without
                // one or the time ran out, and an assertFalse treats both alike.
                if (matches.test(frame)) {
                    return true;
                }
            }
            // A busy-wait hint to the JVM rather than a sleep, so new frames are noticed quickly.
            Thread.onSpinWait();
        }
        return false;
    }

    /**
     * Allows up to 200 fresh frames for something that should appear.
     */
    private boolean soon(Predicate<Bitmap> matches) {
        return inNextFrames(200, matches);
    }

    /**
     * Lets count frames pass, with a predicate that never matches so the wait is never cut short.
     */
    private void frames(int count) {
        inNextFrames(count, frame -> false);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes straight to the
        // view's dispatchTouchEvent rather than through the window.
        lighter.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // A gesture of three events only: the single MOVE jumps straight to the end point.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Waits for the head to show open, then for the spring to carry it on to -150 degrees. */
    private void awaitHeadFullyOpen() {
        assertTrue(soon(HEAD_OPEN));
        // Ten more frames only give the spring time to move; nothing checks the final angle.
        frames(10);
    }

    /** Drags the head past -90 degrees and lets go. */
    private void openHead() {
        // Drags from (150, 300) straight up to y 0, the top edge of the window.
        drag(150, 300, 150, 0);
        awaitHeadFullyOpen();
    }

    /** The head lies shut over (250, 270), which it uncovers as soon as it turns. */
    private static Predicate<Bitmap> closed(int index) {
        return frame -> frame.getPixel(250, 270) == HEAD[index];
    }

    private void closeHead(int index) {
        // Drags down at x 40, left of the hinge's x 57, from y 300 to the bottom edge of the
        // 470-pixel window.
        drag(40, 300, 40, 470);
        assertTrue(soon(closed(index)));
    }

    private void flickWheel() {
        // Starts on the wheel centre (219, 241) and pulls 49 pixels down to y 290.
        drag(219, 241, 219, 290);
    }

    private void accelerate(float x, float y) {
        // x and y are in m/s² and z is 0; only listeners registered with the sensor manager at
        // that moment receive the event.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 0}).build());
    }

    /** A jump in acceleration after the device has rested long enough for the shake filter to settle. */
    private void shake() {
        // The jump is 20 - 9.81 ≈ 10.2 m/s² on y between two consecutive readings, after thirty
        // readings at plain gravity.
        for (int i = 0; i < 30; i++) {
            accelerate(0, SensorManager.GRAVITY_EARTH);
        }
        accelerate(0, 20);
        accelerate(0, SensorManager.GRAVITY_EARTH);
    }

    /**
     * Mean x of the flame-coloured pixels on row 141; e.g. flame pixels at x 140 to 158 give a sum
     * of 2831 over 19 pixels, which is 149. With no flame pixel it divides 0 by 1 and gives 0.
     */
    private static int flameCentre(Bitmap frame) {
        int sum = 0;
        int count = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            if (frame.getPixel(x, 141) == FLAME_COLOUR) {
                sum += x;
                count++;
            }
        }
        return sum / Math.max(1, count);
    }

    @Test
    public void drawsTheChosenLighterWithHeadAndWheel() {
        // Lighters 0 and 3 are opened in turn; each is paused before the next open replaces
        // controller, and the field is cleared at the end so pause() leaves the last one alone.
        for (int index : new int[]{0, 3}) {
            open(index);
            assertTrue(soon(closed(index)));
            openHead();
            controller.pause();
        }
        controller = null;
    }

    @Test
    public void dragOpensTheHeadAndAFlickLightsAFlameThatLeansAndGoesOut() {
        open(1);
        // With the head shut, a flick of the wheel must give neither flame nor glow in the next
        // ten frames.
        flickWheel();
        assertFalse(inNextFrames(10, FLAME.or(GLOW)));
        // A drag held short at y 250 turns the head enough to uncover (250, 270), and releasing it
        // there lets the head fall back shut.
        touch(MotionEvent.ACTION_DOWN, 150, 300);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        assertTrue(soon(closed(1).negate()));
        touch(MotionEvent.ACTION_UP, 150, 250);
        assertTrue(soon(closed(1)));

        openHead();
        flickWheel();
        // Glow and then flame must each appear within 200 frames of the flick, and the flame must
        // then hold for 20 frames in a row.
        assertTrue(soon(GLOW));
        assertTrue(soon(FLAME));
        assertFalse(inNextFrames(20, FLAME.negate()));

        // The flame's x centre with no tilt, which the lean check below compares against.
        int upright = flameCentre(surface.getLastFrame());
        // Pause must unregister the accelerometer listener and resume must register it again, or
        // accelerate() below would reach no listener.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        // (4.9, 8.49) is gravity tilted about 30 degrees: its magnitude is about 9.80 and atan(4.9
        // / 8.49) ≈ 30°. The flame centre must then move more than 10 pixels from upright.
        accelerate(4.9f, 8.49f);
        assertTrue(soon(frame -> Math.abs(flameCentre(frame) - upright) > 10));

        // Shutting the head puts the flame out: there is none in the next ten frames.
        closeHead(1);
        assertFalse(inNextFrames(10, FLAME));
    }

    @Test
    public void shakeOpensAndClosesTheHeadOnlyWhenOn() {
        // Shake is off by default, so shaking with lighter 0 open must leave the head shut.
        open(0);
        shake();
        assertFalse(inNextFrames(20, HEAD_OPEN));

        // The setting is switched on while the activity is already running, so the next shake
        // opening the head shows it is read after launch.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("shake", true).commit();
        shake();
        awaitHeadFullyOpen();
        flickWheel();
        assertTrue(soon(FLAME));
        // With the head open and the flame lit, a shake shuts the head and the flame goes out.
        shake();
        assertTrue(soon(closed(0)));
        assertFalse(inNextFrames(10, FLAME));
    }

    @Test
    public void torchBurnsWithTheFlameAndTheCameraIsReleasedOnPause() {
        // Declares a camera flash so the torch path is taken; the camera permission was granted in
        // device().
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        open(0);
        // Reads the view's field named camera by reflection right after open; the later checks
        // poll this same Camera object.
        Camera camera = ReflectionHelpers.getField(lighter, "camera");
        openHead();
        flickWheel();
        assertTrue(soon(FLAME));
        // The predicate ignores the frame and polls the camera's flash mode and preview state, so
        // new frames serve only as a clock here.
        assertTrue(soon(frame -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())
                && shadowOf(camera).isPreviewing()));

        closeHead(0);
        // Closing the head must switch the flash mode to off and stop the preview; release is
        // checked only after the pause.
        assertTrue(soon(frame -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode())
                && !shadowOf(camera).isPreviewing()));

        controller.pause();
        controller = null;
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withFlashOffTheCameraIsNeverOpened() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With flash off in the preferences, even a lit flame must leave the camera field null.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("flash", false).commit();
        open(0);
        openHead();
        flickWheel();
        assertTrue(soon(FLAME));
        assertNull(ReflectionHelpers.getField(lighter, "camera"));
    }
}
