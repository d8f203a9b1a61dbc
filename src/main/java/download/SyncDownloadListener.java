/*
 * Bridges an asynchronous download callback to a thread waiting on a shared ComponentBuilder. Each
 * event writes the outcome into that object under its lock and wakes all waiters.
 */
package download;

import android.net.Uri;

/**
 * Stores the outcome of a download in the shared result and wakes threads waiting on it.
 */
class SyncDownloadListener implements DownloadListener2 {
    final DownloadManagerImpl.ComponentBuilder result;

    SyncDownloadListener(DownloadManagerImpl _this, DownloadManagerImpl.ComponentBuilder result) {
        this.result = result;
    }

    @Override
    public void onDownloadEvent(Uri uri, int resultCode, Object extra, long total, Object[] params) {
        // Waiters tell failure from exception alone, since succeeded is set to true for every
        // event, whether done or not.
        Exception exception = null;
        try {
            // 20 signals a successful download
            if (resultCode != DownloadManagerImpl.EVENT_DONE) {
                exception = new Exception("resource " + uri + " download failed, reason = "
                        + resultCode);
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            // The lock is required for notifyAll, and the finally block publishes the result and
            // wakes waiters even if building the exception throws.
            synchronized(result) {
                result.succeeded = true;
                result.exception = exception;
                result.time = total;
                result.notifyAll();
            }
        }
    }
}
