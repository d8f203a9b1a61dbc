/*
 * Runs a thread with its own Looper whose Handler passes messages to the given callback. After
 * start(), other threads call awaitReady() to block until run() has created handler, which is null
 * before then.
 */
package com.evernote.note.composer.draft;

import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

class CallbackLooperThread extends Thread {
    protected static final Logger2 LOG = new Logger2(CallbackLooperThread.class.getSimpleName(), null);
    private Handler.Callback callback;
    public Handler handler = null;
    private boolean ready = false;

    public CallbackLooperThread(Handler.Callback callback2) {
        this.callback = callback2;
    }

    public synchronized boolean awaitReady() {
        while (!this.ready) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return this.ready;
    }

    @Override
    public void run() {
        LOG.debug("run()::started", null);
        Looper.prepare();
        this.handler = new Handler(this.callback);
        synchronized (this) {
            this.ready = true;
            notify();
        }
        // Blocks until the looper quits, so the next log line runs only after that.
        Looper.loop();
        LOG.debug("run()::loop called", null);
    }
}
