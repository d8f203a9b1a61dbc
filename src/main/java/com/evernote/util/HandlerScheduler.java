/*
 * Runs ValueRunnables on the thread of a given Looper after a delay, optionally cancelling earlier
 * pending ones first. Runnables with a delay value are sent as Messages whose what is that value
 * and whose obj is the runnable, and handleMessage runs them; the others are posted as plain
 * callbacks.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerScheduler implements ValueTasks {
    private final Handler handler;

    public HandlerScheduler(Looper thisLooper) {
        this.handler = new Handler(thisLooper) {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
            }
        };
    }

    @Override // com.evernote.util.ValueTasks
    public void schedule(ValueTasks.ValueRunnable runnable, long delay, boolean cancelExisting) {
        // Cancellation targets every pending message sharing that what value, or else only pending
        // posts of this same runnable instance.
        if (cancelExisting) {
            if (runnable.hasDelay()) {
                this.handler.removeMessages(runnable.getDelay());
            } else {
                this.handler.removeCallbacks(runnable);
            }
        }
        if (runnable.hasDelay()) {
            Handler handler = this.handler;
            handler.sendMessageDelayed(handler.obtainMessage(runnable.getDelay(), runnable), delay);
            return;
        }
        this.handler.postDelayed(runnable, delay);
    }
}
