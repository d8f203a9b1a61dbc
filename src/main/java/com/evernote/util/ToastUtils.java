/*
 * Sends every toast through a Handler on the main looper, so callers on any thread can show one. A
 * ToastBuilder collects text, duration, gravity and offsets, and its show() posts message 1. The
 * handler then builds and shows the toast and, if it is queued, appends a weak reference to
 * pendingToasts. cancelAll posts message 2, which cancels every toast still referenced and empties
 * the list. Within this class, pendingToasts is read and written only inside handleMessage, so all
 * of that access happens on the main thread.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.Evernote;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging.Logger2;

/**
 * Shows toasts on the main thread and keeps weak references to the last 10 queued
 * toasts so that they can be cancelled together.
 */
public class ToastUtils extends BroadcastReceiver {
    // Runs on the main looper
    private static class ToastHandler extends Handler {
        /**
         * Binding to the main looper makes every message, and so every toast build and show, run
         * on the main thread whichever thread posted it.
         */
        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        ToastBuilder builder = (ToastBuilder) msg.obj;
                        Toast toast = builder.build();
                        toast.show();

                        if (builder.queued) {
                            int queueSize = pendingToasts.size();

                            // Keeps the list at 10 entries at most: when it is full, the oldest
                            // reference is dropped before the new one is added. The eleventh
                            // queued toast therefore evicts the first, and cancelAll can no longer
                            // reach it.
                            if (queueSize == 10) {
                                pendingToasts.removeFirst();
                            }

                            pendingToasts.add(new WeakReference<>(toast));
                        }

                        break;
                    }

                    case 2: {
                        if (pendingToasts.isEmpty()) {
                            break;
                        }

                        try {
                            // A reference whose toast has already been collected returns null and
                            // is skipped.
                            for (WeakReference<Toast> wrToast : pendingToasts) {
                                Toast toast = wrToast.get();
                                if (toast != null) {
                                    toast.cancel();
                                }
                            }
                        } catch (Exception ex) {
                            LOG.error("handleMessage - exception thrown: ", ex);
                        }

                        // Cleared even when a cancel threw, so the same toasts are not cancelled
                        // twice.
                        pendingToasts.clear();
                        break;
                    }
                }
            } catch (Exception ex) {
                // Any failure while building, showing or cancelling is logged here instead of
                // leaving the handler.
                LOG.error("handleMessage - exception thrown: ", ex);
            }
        }
    }

    protected static final Logger2 LOG = Logger2.of(ToastUtils.class);

    /**
     * Weak references let toasts that have been shown be garbage-collected while they are still
     * listed.
     */
    protected static final LinkedList<WeakReference<Toast>> pendingToasts = new LinkedList<>();

    protected static final Handler handler = new ToastHandler();

    public static void cancelAll() {
        // The handler processes messages in order. Queued toasts posted before this call are
        // therefore shown and listed first, and get cancelled; toasts posted later are not
        // affected.
        Message.obtain(handler, 2).sendToTarget();
    }

    /**
     * Returns a toast without showing it, so it skips the text filter, the main-thread handler and
     * the cancel list.
     */
    public static Toast makeResourceToast(@StringRes int resId, int duration) {
        String text = Evernote.getAppContext().getResources().getString(resId);
        return Toast.makeText(Evernote.getAppContext(), text, duration);
    }

    public static void showLongResource(@StringRes int resId) {
        showResourceAtGravity(resId, Toast.LENGTH_LONG, 0);
    }

    public static void showShortResource(@StringRes int resId) {
        showResourceAtGravity(resId, Toast.LENGTH_SHORT, 0);
    }

    public static void show(@StringRes int resId) {
        showShortResource(resId);
    }

    public static void showResource(@StringRes int resId, int duration) {
        showResourceAtGravity(resId, duration, 0);
    }

    /**
     * Gravity 0 keeps the platform's default position, because build() calls setGravity only for
     * non-zero values.
     */
    public static void showResourceAtGravity(@StringRes int resId, int duration, int gravity) {
        ToastBuilder builder = new ToastBuilder(resId, duration);
        builder.setGravity(gravity);
        builder.show();
    }

    public static void showText(CharSequence text, int duration) {
        ToastBuilder builder = new ToastBuilder(text, duration);
        builder.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // handle toast broadcast intents
        if (intent != null && "com.evernote.util.TOAST".equals(intent.getAction()) && !TextUtils.isEmpty(intent.getStringExtra("EXTRA_MSG"))) {
            // if this was not set, assume default, Toast.LENGTH_LONG
            int duration = intent.getIntExtra("EXTRA_DURATION", Toast.LENGTH_LONG);

            showText(intent.getStringExtra("EXTRA_MSG"), duration);
        }
    }

    public static class ToastBuilder {

        int duration;

        int gravity = 0;

        /**
         * Queued toasts are recorded so that cancelAll can reach them; disableQueueing opts a
         * toast out.
         */
        boolean queued = true;

        CharSequence message;

        int xOffset = 0, yOffset = 0;

        public ToastBuilder(int resource, int duration) {
            // The string resource is resolved right away on the calling thread, not later when the
            // toast is built.
            this(Evernote.getAppContext().getResources().getString(resource), duration);
        }

        public ToastBuilder(CharSequence message, int duration) {
            super();
            this.message = message;
            this.duration = duration;
        }

        public ToastBuilder(int duration, int gravity, boolean queued, CharSequence message, int xOffset, int yOffset) {
            super();
            this.duration = duration;
            this.gravity = gravity;
            this.queued = queued;
            this.message = message;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public ToastBuilder disableQueueing() {
            queued = false;
            return this;
        }

        public Toast build() {
            Toast toast = Toast.makeText(Evernote.getAppContext(), message, duration);

            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }

            return toast;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setOffset(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /**
         * Posts the builder itself, not a copy, so setters called before the handler runs still
         * change the toast. A null message posts nothing, and so does text containing "Exception",
         * as in "NullPointerException".
         */
        public void show() {
            // messages that look like class names or exceptions are not shown
            if (message != null && !message.toString().contains("com.") && !message.toString().contains("exception") && !message.toString().contains("Exception"))
                Message.obtain(handler, 1, ToastBuilder.this).sendToTarget();
        }

    }
}
