// Stand-in for the device's display surface, which Robolectric does not give a SurfaceView: its holder
// hands out a Surface, valid as on a device once the view is attached and laid out, and canvases over
// bitmaps the size of the view, and keeps the last frame posted.
package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();
    private volatile Bitmap lastFrame;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame that the view's drawing posted, or null before the first. */
    public Bitmap getLastFrame() {
        return lastFrame;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return realView.isAttachedToWindow() && realView.getWidth() > 0 && realView.getHeight() > 0;
            }
        };
        private Bitmap drawing;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()));
        }

        @Override
        public Canvas lockCanvas() {
            Rect frame = getSurfaceFrame();
            drawing = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is ignored; the bitmap from the last lockCanvas is posted.
            lastFrame = drawing;
        }
    }
}
