package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;

/** One background thread, started on first use, whose looper the list loaders share. */
public final class BackgroundLooper {

    private static HandlerThread thread;

    private BackgroundLooper() {
    }

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("BackgroundLooper");
            thread.start();
        }
        return thread.getLooper();
    }

    public static Looper get() {
        return getLooper();
    }
}
