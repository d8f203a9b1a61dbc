package com.evernote.ui.helper;

import android.os.Build;

/**
 * Checks of what the device's UI can do.
 */
public final class UiHelper {

    private UiHelper() {
    }

    /**
     * Whether the device animates layout changes (API 16 and later), so a view that switches its
     * layout is hidden while it does.
     */
    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
