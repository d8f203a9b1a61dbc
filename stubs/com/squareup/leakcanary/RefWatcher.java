// Stand-in for LeakCanary's RefWatcher (a debug-only leak detector, not part of this build): only the instance
// that the app keeps while its leak-detection test preference is on. It watches nothing.
package com.squareup.leakcanary;

public final class RefWatcher {

    public static final RefWatcher DEFAULT = new RefWatcher();

    private RefWatcher() {
    }
}
