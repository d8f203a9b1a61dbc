package inkbuffer;

import android.content.Context;
import android.os.Build;
import android.view.Surface;

import java.lang.reflect.Method;

/**
 * Shared buffer (front buffer) rendering of live strokes: the note editor enables it when its
 * experiment allows, and the ink views use it only where the device's surfaces offer the shared
 * buffer mode.
 */
public final class SharedBufferConfig {
    private static volatile boolean enabled;
    private static Method sharedBufferMode;
    private static boolean looked;

    private SharedBufferConfig() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Looks up the surface's shared buffer switch once. */
    public static synchronized void init() {
        if (looked) {
            return;
        }
        looked = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                sharedBufferMode = Surface.class.getMethod("setSharedBufferMode", boolean.class);
            } catch (NoSuchMethodException e) {
                sharedBufferMode = null;
            }
        }
    }

    /** True when shared buffer rendering is enabled and the device's surfaces can do it. */
    public static boolean isSupported(Context context) {
        init();
        return enabled && sharedBufferMode != null;
    }

    /** Switches the surface in or out of shared buffer mode; false when the surface refused. */
    public static boolean setSharedBufferMode(Surface surface, boolean on) {
        init();
        if (sharedBufferMode == null) {
            return false;
        }
        try {
            sharedBufferMode.invoke(surface, on);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
