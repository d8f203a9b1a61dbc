package result;

import android.content.Intent;

import share2.ShareHandler;

/**
 * Hands an activity result to the share handler that started the share, since the sharing app
 * answers through the host activity's onActivityResult. The latest share replaces an earlier one
 * that got no answer.
 */
public final class ResultDispatcher {

    private static final ResultDispatcher INSTANCE = new ResultDispatcher();

    private ShareHandler pendingHandler;

    private ResultDispatcher() {
    }

    public static ResultDispatcher get() {
        return INSTANCE;
    }

    /** The handler whose share may answer with an activity result. */
    public synchronized void register(ShareHandler handler) {
        pendingHandler = handler;
    }

    /** Passes the result to the waiting handler once; without one it is dropped. */
    public void dispatch(Intent data) {
        ShareHandler handler;
        synchronized (this) {
            handler = pendingHandler;
            pendingHandler = null;
        }
        if (handler != null) {
            handler.onActivityResult(data);
        }
    }
}
