package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, started on first use, for screen work that must not run on the main
 * thread.
 */
public final class LooperHolder {

    private static HandlerThread thread;

    private LooperHolder() {
    }

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("LooperHolder");
            thread.start();
        }
        return thread.getLooper();
    }
}
