package download;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.util.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The downloads of one account. Each request waits in a priority queue and runs on the pool
 * through DefaultDownloadHandler; a second request for a URI that is still waiting or running joins
 * the first. Listeners hear 20 when the download is done and 21 when it failed (SOURCE requests
 * are told by the handler, with the response).
 */
public class DownloadManagerImpl extends DownloadStats {
    private static final Logger2 LOG = Logger2.getLogger(DownloadManagerImpl.class);

    static final int EVENT_DONE = 20;
    static final int EVENT_FAILED = 21;
    /** A caller blocks on downloadNow, so its request goes first. */
    private static final int PRIORITY_NOW = 10;
    private static final int PRIORITY_DEFAULT = 0;

    private final Account account;
    private final DownloadHandler handler = new DefaultDownloadHandler(this);
    private final PriorityThreadPool pool;
    /** The requests queued or running, by URI. */
    private final Map<String, DownloadRequest> active = new HashMap<>();

    /**
     * With no core threads the pool runs one download at a time, in priority order.
     */
    public DownloadManagerImpl(Account account, int corePoolSize, String name) {
        this.account = account;
        this.pool = new PriorityThreadPool(corePoolSize, Math.max(corePoolSize, 1), 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(11, new PriorityFutureTask.PriorityComparator()),
                runnable -> new Thread(runnable, name));
    }

    /**
     * Blocking calls wait on it: done is set with the exception of a failed download and the bytes
     * read.
     */
    static class ComponentBuilder {
        boolean succeeded;
        Exception exception;
        long time;
    }

    /**
     * Runs one request and tells its listeners.
     */
    class PriorityRunnable implements Runnable {
        final DownloadRequest request;

        PriorityRunnable(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            long read = 0;
            Exception failure = null;
            if (request.isAborted()) {
                // a cancelled request still tells its listeners, so no blocking caller waits on
                failure = new Exception("download cancelled: " + request.uri);
            } else {
                request.setDownloading(true);
                try {
                    read = handler.download(request);
                } catch (Exception e) {
                    LOG.error("download failed: " + request, e);
                    failure = e;
                }
            }
            finish(request);
            if (request.type != DownloadRequest.DownloadType.SOURCE || failure != null) {
                notify(request, failure == null ? EVENT_DONE : EVENT_FAILED, read,
                        new Object[]{failure == null ? resultOf(request) : failure});
            }
            request.release();
        }

        private Object resultOf(DownloadRequest request) {
            return request.type == DownloadRequest.DownloadType.BITMAP ? request.bitmap : request.getFileName();
        }

        private void notify(DownloadRequest request, int event, long read, Object[] results) {
            Object[] listeners;
            Object[] extras;
            synchronized (request) {
                listeners = request.listeners.toArray();
                extras = request.extras.toArray();
            }
            for (int i = 0; i < listeners.length; i++) {
                try {
                    ((DownloadListener2) listeners[i]).onDownloadEvent(request.uri, event, extras[i], read, results);
                } catch (Exception e) {
                    LOG.error("DownloadManager exception in notifying client", e);
                }
            }
        }
    }

    /** Later requests for the same URI start a new download. */
    private void finish(DownloadRequest request) {
        synchronized (active) {
            if (active.get(request.uri.toString()) == request) {
                active.remove(request.uri.toString());
            }
        }
    }

    private void enqueue(DownloadRequest.DownloadType type, Uri uri, String path, DownloadListener2 callback,
                         int priority, Object extra, HashMap<String, Object> params) {
        synchronized (active) {
            DownloadRequest running = active.get(uri.toString());
            if (running != null && running.type == type && !running.isAborted()) {
                running.addListener(callback, extra);
                return;
            }
            DownloadRequest request = new DownloadRequest(type, account, 0, uri, path, callback, priority, extra,
                    params);
            active.put(uri.toString(), request);
            pool.execute(new PriorityRunnable(request));
        }
    }

    @Override
    public void onProgress(long total, long progress) {
        LOG.debug("download progress " + progress + "/" + total, null);
    }

    /** Nothing is set up ahead: requests go to the account's own service. */
    @Override
    public void prepare(String type, String apiKey, boolean isSandbox) {
    }

    @Override
    public void decodeBitmap(Uri uri, BitmapFactory.Options options, Rect paddings, DownloadListener2 callback,
                             Object extra, HashMap<String, Object> params) {
        HashMap<String, Object> bitmapParams = params != null ? params : new HashMap<>();
        bitmapParams.put("BITMAP_OPTIONS", options);
        bitmapParams.put("BITMAP_RECT", paddings);
        enqueue(DownloadRequest.DownloadType.BITMAP, uri, null, callback, PRIORITY_DEFAULT, extra, bitmapParams);
    }

    @Override
    public void download(Uri uri, String path, DownloadListener2 callback, Object extra,
                         HashMap<String, Object> params) {
        enqueue(DownloadRequest.DownloadType.RESOURCE, uri, path, callback, PRIORITY_DEFAULT, extra, params);
    }

    @Override
    public void downloadNow(Uri uri, String path, HashMap<String, Object> params) throws Exception {
        ComponentBuilder result = new ComponentBuilder();
        synchronized (result) {
            enqueue(DownloadRequest.DownloadType.RESOURCE, uri, path, new SyncDownloadListener(this, result),
                    PRIORITY_NOW, null, params);
            while (!result.succeeded) {
                result.wait();
            }
        }
        if (result.exception != null) {
            throw result.exception;
        }
    }

    @Override
    public void downloadToFile(Uri uri, String filePath, DownloadListener2 callback, Object extra,
                               HashMap<String, Object> params) {
        enqueue(DownloadRequest.DownloadType.EXTERNAL_URL, uri, filePath, callback, PRIORITY_DEFAULT, extra, params);
    }

    @Override
    public void downloadBytes(Uri uri, DownloadListener2 callback, Object extra, int requireLevel,
                              HashMap<String, Object> params) {
        enqueue(DownloadRequest.DownloadType.SOURCE, uri, null, callback, requireLevel, extra,
                params != null ? params : new HashMap<>());
    }

    /**
     * Asks the server for the length of uri without fetching it; -1 when the server gives none.
     */
    @Override
    public long getRemoteSize(Uri uri, String path, HashMap<String, Object> params) throws Exception {
        Request request = new Request.Builder().url(uri.toString()).head().build();
        try (Response response = Global.httpClient().newCall(request).execute()) {
            String length = response.header("Content-Length");
            return length != null ? Long.parseLong(length) : -1;
        }
    }

    @Override
    public void cancelAll() {
        synchronized (active) {
            for (DownloadRequest request : active.values()) {
                request.setAborted(true);
            }
            active.clear();
        }
    }

    @Override
    public void cancel(Uri resource) {
        synchronized (active) {
            DownloadRequest request = active.remove(resource.toString());
            if (request != null) {
                request.setAborted(true);
            }
        }
    }
}
