/*
 * Defines the download operations an account uses and picks the implementation for each account.
 * create returns a DownloadManagerImpl for an active account and one shared no-op instance
 * otherwise. The no-op accepts every asynchronous request and cancel without acting or calling
 * back, reports a remote size of 0, and fails downloadNow with an exception. recordDownload is the
 * one concrete operation and logs timing at debug level.
 */
package download;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;

import com.evernote.client.Account;

import logging.Logger2;

public abstract class DownloadStats {
    private static final Logger2 LOG = Logger2.getLogger(DownloadStats.class);

    /**
     * Has no fields, so every inactive account shares this one object.
     */
    private static DownloadStats noOpManager = new DownloadStats() {
        @Override
        public void prepare(String type, String apiKey, boolean isSandbox) throws Exception {}

        @Override
        public void decodeBitmap(Uri uri,
                BitmapFactory.Options options, Rect paddings, DownloadListener2 callback,
                Object extra, HashMap<String, Object> params)
                throws Exception {

        }

        @Override
        public void download(Uri uri, String path,
                DownloadListener2 callback, Object extra,
                HashMap<String, Object> params)
                throws Exception {

        }

        @Override
        public void downloadToFile(Uri uri, String filePath,
                DownloadListener2 callback, Object extra,
                HashMap<String, Object> params)
                throws Exception {

        }

        @Override
        public void downloadBytes(Uri uri, DownloadListener2 callback,
                Object extra, int priority,
                HashMap<String, Object> params)
                throws Exception {

        }

        // Throws rather than returning quietly because downloadNow reports failure by throwing, so
        // a caller expecting the file at path learns it was never written.
        @Override
        public void downloadNow(Uri uri, String path, HashMap<String, Object> params) throws Exception {
            throw new Exception("no downloads for an inactive account: " + uri);
        }

        @Override
        public long getRemoteSize(Uri uri, String path,
        HashMap<String, Object> params)
                throws Exception {
            // Returns 0 for every uri without any remote call.
            return 0;
        }

        @Override
        public void cancelAll() {

        }

        @Override
        public void cancel(Uri uri) {

        }

        @Override
        public void onProgress(long total, long progress) {}
    };

    /**
     * Reads isActive on each call, so the account's state at creation time decides the result;
     * every call with an active account builds a new DownloadManagerImpl.
     */
    public static DownloadStats create(@NonNull Account account) {
        return account.isActive() ? new DownloadManagerImpl(account, 0, "default_downloadmanager") : noOpManager;
    }

    public abstract void onProgress(long total, long progress);

    public abstract void prepare(String type, String apiKey, boolean isSandbox)
    throws Exception;

    public abstract void decodeBitmap(Uri uri, BitmapFactory.Options options,
                                      Rect paddings, DownloadListener2 callback, Object extra,
                                      HashMap<String, Object> params)
            throws Exception;

    public abstract void download(Uri uri, String path, DownloadListener2 callback, Object extra, HashMap<String, Object> params) throws Exception;

    /**
     * Downloads the resource at uri to path and returns once it is there; a failure is thrown.
     */
    public abstract void downloadNow(Uri uri, String path, HashMap<String, Object> params) throws Exception;

    public abstract void downloadToFile(Uri uri, String filePath, DownloadListener2 callback, Object extra, HashMap<String, Object> params) throws Exception;

    public abstract void downloadBytes(Uri uri, DownloadListener2 callback, Object extra, int requireLevel, HashMap<String, Object> params) throws Exception;

    public abstract long getRemoteSize(Uri uri, String path, HashMap<String, Object> params) throws Exception;

    public abstract void cancelAll();

    public abstract void cancel(Uri resource);

    /**
     * Logs one finished download with its time in milliseconds and the bytes read.
     */
    public void recordDownload(long millis, long bytes) {
        // Passes null as the logger's second argument; for example, recordDownload(120, 4096) logs
        // "download done in 120ms, 4096 bytes".
        LOG.debug("download done in " + millis + "ms, " + bytes + " bytes", null);
    }
}
