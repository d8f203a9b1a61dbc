/*
 * Delivers one loaded result on the main handler. It first decrements the loader's pendingCount
 * under counterLock, which eases the background throttle, then passes the key, the request code
 * and the payload to the loader's callback.
 */
package com.evernote.ui.helper;

class ThumbnailCallbackRunnable implements Runnable {
    final String key;
    final ThumbnailLoader loader;
    final Object payload;
    final int what;

    ThumbnailCallbackRunnable(ThumbnailLoader loader, String key, int what, Object payload) {
        this.loader = loader;
        this.key = key;
        this.what = what;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public void run() {
        synchronized (this.loader.counterLock) {
            ThumbnailLoader thumbnailLoader = this.loader;
            thumbnailLoader.pendingCount--;
        }
        this.loader.callback.onResult(this.key, this.what, this.payload);
    }
}
