/*
 * Keeps one-shot result callbacks keyed by an int id: register stores a callback with a flag, and
 * deliver removes it and invokes it with the result, either posted to the Handler or run on the
 * calling thread. The map is only touched under its own lock, so register and deliver may come
 * from different threads.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;

import app.types.ResultCallback;
import logging.Logger2;

public class CallbackRegistry<T> {

    protected static final Logger2 LOG = Logger2.forClass(CallbackRegistry.class);

    // the Boolean tells whether the callback is posted to the handler
    private final SparseArray<Pair<Boolean, ResultCallback<T>>> callbacks = new SparseArray<>();
    private final Handler handler;

    public CallbackRegistry(final Handler handler) {
        this.handler = handler;
    }

    /**
     * A null callback is ignored, and registering an id again replaces the earlier entry.
     */
    public void register(final int callbackId, final boolean delivery, final ResultCallback<T> callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.put(callbackId, Pair.create(delivery, callback));
            }
        }
    }

    /**
     * The entry is removed under the lock before the callback runs, so each registration fires at
     * most once and the callback runs outside the lock; an unknown or already delivered id is only
     * logged.
     */
    public void deliver(final int callbackId, final T result) {
        final Pair<Boolean, ResultCallback<T>> pair;
        synchronized (callbacks) {
            pair = callbacks.get(callbackId);

            if (pair == null) {
                LOG.log("no callback for id " + callbackId, null);
                return;
            }

            callbacks.remove(callbackId);
        }

        if (pair.first) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pair.second.accept(result);
                }
            });
        } else {
            pair.second.accept(result);
        }
    }
}
