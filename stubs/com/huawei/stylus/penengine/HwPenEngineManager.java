// Stand-in for Huawei's pen engine (not served, a device service): the engine runtime is not on this device.
package com.huawei.stylus.penengine;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HwPenEngineManager {
    static final String ENGINE_PACKAGE = "com.huawei.stylus.penengine";

    private HwPenEngineManager() {
    }

    /** Whether the pen engine's runtime is installed. */
    public static boolean isEngineRuntimeAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
