package latency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import inkbuffer.SharedBufferConfig;

import java.lang.reflect.Method;

/**
 * Helpers for drawing live strokes straight into a surface's buffer: the shared buffer switch and
 * the mapping between view coordinates and a buffer kept in the display's natural orientation.
 * Rotation values are Surface.ROTATION_0 to ROTATION_270.
 */
public final class SurfaceUtils {
    private SurfaceUtils() {
    }

    public static boolean isSupported(Context context) {
        return SharedBufferConfig.isSupported(context);
    }

    public static int getDisplayRotation(View view) {
        Display display = view.getDisplay();
        return display != null ? display.getRotation() : Surface.ROTATION_0;
    }

    /** Asks the surface to present its buffer turned by the display rotation, where it can. */
    public static void applyRotation(SurfaceView view, int rotation) {
        Surface surface = view.getHolder().getSurface();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        int width = turned ? view.getHeight() : view.getWidth();
        int height = turned ? view.getWidth() : view.getHeight();
        try {
            Method transform = Surface.class.getMethod("setBuffersTransform", int.class);
            Method dimensions = Surface.class.getMethod("setBuffersDimensions", int.class, int.class);
            // buffer transforms: 0 none, 4 rotate 90, 3 rotate 180, 7 rotate 270
            int[] transforms = {0, 4, 3, 7};
            transform.invoke(surface, transforms[rotation & 3]);
            dimensions.invoke(surface, width, height);
        } catch (Exception e) {
            // the surface keeps presenting in view orientation
        }
    }

    public static void setDirectMode(Surface surface, boolean on) {
        SharedBufferConfig.setSharedBufferMode(surface, on);
    }

    /** The rectangle of a width x height view expressed in buffer coordinates. */
    public static Rect rotateRect(Rect rect, int rotation, int width, int height) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return new Rect(rect.top, width - rect.right, rect.bottom, width - rect.left);
            case Surface.ROTATION_180:
                return new Rect(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
            case Surface.ROTATION_270:
                return new Rect(height - rect.bottom, rect.left, height - rect.top, rect.right);
            default:
                return new Rect(rect);
        }
    }

    /** Sets the canvas so drawing in view coordinates lands where rotateRect puts it. */
    public static void rotateCanvas(Canvas canvas, int rotation, int width, int height) {
        if (canvas == null) {
            return;
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                canvas.translate(0, width);
                canvas.rotate(-90);
                break;
            case Surface.ROTATION_180:
                canvas.translate(width, height);
                canvas.rotate(180);
                break;
            case Surface.ROTATION_270:
                canvas.translate(height, 0);
                canvas.rotate(90);
                break;
            default:
                break;
        }
    }
}
