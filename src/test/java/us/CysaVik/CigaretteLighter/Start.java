/*
 * Launches the app through its launcher intent, as a device would, with the house-ad server
 * running on loopback and async tasks run inline. After idling the main looper it draws the
 * window's decor view into a bitmap of the window's size and saves it as a PNG. It asserts
 * nothing, so it fails only if launching, drawing or writing throws.
 */
package us.CysaVik.CigaretteLighter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import houseads.HouseAdServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its launcher does, with the house-ad stand-in serving, and writes what its
 * window shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer houseAds = HouseAdServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent names the activity the manifest marks for launch; asSubclass throws
        // if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped only after idle(), so the download and the work it posts finish while the server
        // still answers.
        houseAds.stop(0);
        View window = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha; the quality of 100 below is ignored for PNG,
        // which is lossless.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
