/*
 * Downloads one request in a way chosen by its type, and keeps timing figures in the shared
 * DownloadStats. RESOURCE reads a note resource through the account's service session into a temp
 * file, then renames it to dr.path. BITMAP fetches a URL and decodes either the whole image or a
 * region into dr.bitmap. SOURCE fetches a URL, routing it through the service's setAuthToken
 * redirect when it points at the service host, and hands the open body to the request's listeners.
 * EXTERNAL_URL streams a URL to "<path>.tmp" and renames it into place. Any other type throws.
 */
package download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;

import app.draft.DraftLockManager;

import logging.Logger2;

import okhttp3.internal.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DefaultDownloadHandler implements DownloadHandler {
    /**
     * Each branch calls recordDownload on this after a transfer, with the elapsed milliseconds and
     * a byte count.
     */
    protected DownloadStats stats;

    protected static final Logger2 log = Logger2.getLogger(DefaultDownloadHandler.class);

    public DefaultDownloadHandler(DownloadStats stats) {
        this.stats = stats;
    }

    @Override
    public long download(DownloadRequest dr) throws Exception {
        // Holds the RESOURCE failure so that the finally block can delete the temp file before the
        // exception is rethrown.
        Exception lastException = null;
        long totalread = 0;
        long contentLength = 0;
        long startTime = 0;
        long endTime = 0;

        if (dr.type == DownloadRequest.DownloadType.RESOURCE) {
            String notabeGuid = null;
            String noteGuid = null;
            File cacheFile = null;
            boolean isLinkedNotebook = false;
            String noteStoreUrl = null;
            String publicNoteUrl = null;
            FileOutputStream fos = null;
            try {
                // Writing to a fresh temp file means a partial transfer never overwrites dr.path;
                // data reaches that path only through the rename below.
                cacheFile = NetworkUtils.newTempFile();
                fos = new FileOutputStream(cacheFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                Context context = Evernote.getAppContext();
                startTime = System.nanoTime();
                // Starts as the account's own session, and the params checked below may replace
                // it.
                EvernoteSession service = EvernoteService.getSession2(context, dr.account.getAccountInfo());
                BaseSession session = service;
                // Params are optional. Without them the account session is used, and a missing
                // "is_linked" counts as false.
                if (dr.params != null) {
                    Boolean b = (Boolean) dr.params.get("is_linked");
                    isLinkedNotebook = (b != null) ? b : false;

                    notabeGuid = (String) dr.params.get("notebook_guid");
                    if (notabeGuid == null) {
                        notabeGuid = null;
                    }

                    noteStoreUrl = (String) dr.params.get("SINGLE_NOTE_STORE_URL");
                    if (noteStoreUrl == null) {
                        noteStoreUrl = null;
                    }

                    publicNoteUrl = (String) dr.params.get("PUBLIC_NOTE_URL");
                    if (TextUtils.isEmpty(publicNoteUrl)) {
                        publicNoteUrl = null;
                    }

                    noteGuid = (String) dr.params.get("note_guid");
                    if (noteGuid == null) {
                        noteGuid = null;
                    }
                }

                // The first match wins: a linked notebook comes before a single note store URL,
                // which comes before a public note URL. For example, is_linked true together with
                // SINGLE_NOTE_STORE_URL uses the linked notebook session for notebook_guid.
                if (isLinkedNotebook) {
                    session = service.getLinkedNotebookSession(notabeGuid);
                } else if (!TextUtils.isEmpty(noteStoreUrl)) {
                    session = service.getSingleSession(noteStoreUrl, noteGuid);
                } else if (!TextUtils.isEmpty(publicNoteUrl)) {
                    PublicNoteUrl publicNoteUrl2 = PublicNoteUrl.fromUri(Uri.parse(publicNoteUrl));
                    session = service.getSingleSessionForPublicNote(publicNoteUrl2);
                }

                // readResource writes the resource into bos and returns the number of bytes it
                // read.
                totalread = session.readResource(dr.uri.toString(), bos);

                endTime = System.nanoTime();
                // nanoTime differences divided by 1,000,000 give milliseconds; for example,
                // 250,000,000 ns is recorded as 250 ms.
                stats.recordDownload((endTime - startTime) / 1000000, totalread);

                // Flushing and then syncing the descriptor puts every buffered byte on disk before
                // the rename makes the file visible at dr.path.
                bos.flush();
                fos.getFD().sync();
                bos.close();

                File origFile = new File(dr.path);
                boolean renamed;
                // When a note guid is known, the rename runs while holding that note's
                // DraftLockManager lock. The finally block releases the lock even if renameTo
                // throws.
                if (noteGuid != null) {
                    try {
                        DraftLockManager.getInstance().lock(noteGuid);
                        renamed = cacheFile.renameTo(origFile);
                    } finally {
                        DraftLockManager.getInstance().unlock(noteGuid);
                    }
                } else {
                    renamed = cacheFile.renameTo(origFile);
                }
                // renameTo signals failure by returning false. Turning that into an IOException
                // sends it through the cleanup that deletes the temp file.
                if (!renamed) {
                    throw new IOException("unable to rename to " + dr.path);
                }
            } catch (Exception e) {
                lastException = e;
            } finally {
                // Closing again does nothing after a successful bos.close. It matters when an
                // exception skipped that close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable ignored) {
                    }
                }
                // The temp file is deleted only on failure; after a successful rename it no longer
                // exists under its temp name.
                if (lastException != null && cacheFile != null) {
                    cacheFile.delete();
                }
            }
            if (lastException != null) {
                throw lastException;
            }
            return totalread;
        } else if (dr.type == DownloadRequest.DownloadType.BITMAP) {
            startTime = System.nanoTime();
            // BITMAP dereferences dr.params, so params must be non-null. BITMAP_OPTIONS and
            // BITMAP_RECT may each be null.
            BitmapFactory.Options options = (BitmapFactory.Options) dr.params.get("BITMAP_OPTIONS");
            // With a rect, only that area of the image is decoded. Without one, the whole image is
            // decoded.
            Rect rect = (Rect) dr.params.get("BITMAP_RECT");
            Bitmap displayBm;
            ResponseBody entity = null;
            try {
                // A plain GET with no auth token or cookie, unlike SOURCE.
                Request request = new Request.Builder().url(dr.uri.toString()).build();
                Response response = Global.httpClient().newCall(request).execute();
                entity = response.body();
                // A non-2xx status or a missing body becomes an IOException; for example, a 404
                // gives "HTTP Response code: 404".
                if (response.isSuccessful() && entity != null) {
                    InputStream is = entity.byteStream();
                    contentLength = entity.contentLength();
                    // če je v dr še notri shranjen rect, potem dekodiraj samo ta del, če ne, dekodiraj celo
                    if (rect == null) {
                        // BitmapFactory returns null when the data cannot be decoded, and that
                        // null is stored in dr.bitmap.
                        displayBm = BitmapFactory.decodeStream(is, null, options);
                    } else {
                        // Recycling in the finally block frees the region decoder even when
                        // decodeRegion throws.
                        BitmapRegionDecoder bmr = BitmapRegionDecoder.newInstance(is, false);
                        try {
                            displayBm = bmr.decodeRegion(rect, options);
                        } finally {
                            bmr.recycle();
                        }
                    }
                    log.debug(
                            "HTTP Response in "
                                    + (System.nanoTime() - startTime) / 1000000
                                    + "ms, totallen=" + totalread
                                    + "content-len ="
                                    + contentLength,
                            null);
                } else {
                    Util.closeQuietly(entity);
                    throw new IOException("HTTP Response code: "
                            + response.code());
                }
            } catch (Exception e) {
                // Logs the elapsed time and rethrows. Stats are not recorded and dr.bitmap is left
                // unchanged.
                log.error("Exception getting entity for "
                        + dr.uri + "::" + (System.nanoTime() - startTime) / 1000000
                        + "ms, total Read: " + totalread
                        + "::error=", e);
                throw e;
            } finally {
                // Closes the body on every path, including after the close in the error branch.
                Util.closeQuietly(entity);
            }
            endTime = System.nanoTime();
            stats.recordDownload((endTime - startTime) / 1000000, totalread);
            // The decoded bitmap goes back through the request object, not through the return
            // value.
            dr.bitmap = displayBm;
            return totalread;
        } else if (dr.type == DownloadRequest.DownloadType.SOURCE) {
            startTime = System.nanoTime();
            ResponseBody entity = null;
            String url = dr.uri.toString();
            Request.Builder requestBuilder = new Request.Builder();
            String _url = null;
            String _token = null;

            // With no account there is no token or service URL, so the request goes out unchanged.
            Account account = dr.account;
            if (account != null) {
                Context context = Evernote.getAppContext();
                // The account's session gives the token and service URL. Without an account the
                // URL is requested as given.
                BaseSession session = EvernoteService.getSession2(context, account.getAccountInfo());
                _token = session.getAuthenticationToken();
                _url = session.getServiceUrl();
            }
            // log in through the service with the account's token before redirecting to the requested url
            if (_url != null && _token != null && isServiceUrl(Uri.parse(url), _url)) {
                url = _url + "/setAuthToken?auth=" + Uri.encode(_token) + "&redirect=" + Uri.encode(url);
                requestBuilder.url(url);
                // Throws NullPointerException before any request is sent if the cookie utility is
                // not available.
                Objects.requireNonNull(Global.cookieUtil());
                // The token is also sent as the "auth" cookie on the redirected request.
                requestBuilder.addHeader("Cookie", "auth=" + _token);
            } else {
                requestBuilder.url(url);
            }

            Response response;
            try {
                // A failure here is logged and rethrown, and no listener is notified.
                response = Global.httpClient().newCall(requestBuilder.build()).execute();
                entity = response.body();
            } catch (Exception e) {
                log.error("downloadAsSource:" +
                        "exception trying to execute request for "
                                + dr.uri + " : " + e.getMessage(), e);
                throw e;
            }

            // A response that is not successful does not throw. Listeners get EVENT_FAILED with
            // the status code and a null body, and nothing is recorded in stats.
            if (!response.isSuccessful()) {
                Util.closeQuietly(entity);

                try {
                    // A failure in notification is only logged, so download still returns.
                    notifyListeners(dr, DownloadManagerImpl.EVENT_FAILED, response.code(), null, 0);
                } catch (Exception e) {
                    log.error("unable to notify...", null);
                }
            } else {
                BufferedSource source;
                try {
                    // The body is handed over unread. notifyListeners closes it once every
                    // listener returns, so a listener must consume it inside onDownloadEvent.
                    source = entity.source();
                    contentLength = entity.contentLength();
                    log.debug(
                            "HTTP Response in "
                                    + (System.nanoTime() - startTime) / 1000000
                                    + "ms, content-len ="
                                    + contentLength,
                            null);
                } catch (Exception e) {
                    Util.closeQuietly(entity);
                    log.error("Exception getting entity for "
                            + dr.uri
                            + "::" + (System.nanoTime() - startTime) / 1000000
                            + "ms ::error=", e);
                    throw e;
                }
                endTime = System.nanoTime();
                stats.recordDownload((endTime - startTime) / 1000000, totalread);

                try {
                    // Listeners receive 200 for any successful response; for example, a 204 is
                    // also reported as 200.
                    notifyListeners(dr, DownloadManagerImpl.EVENT_DONE, 200, source, contentLength);
                } catch (Exception e) {
                    log.error("HttpConnectionManager", e);
                }
            }

            return totalread;
        } else if (dr.type == DownloadRequest.DownloadType.EXTERNAL_URL) {
            // For example, dr.path "/d/a.png" is written first to "/d/a.png.tmp".
            String tmpPathname = dr.path + ".tmp";
            startTime = System.nanoTime();
            ResponseBody entity = null;
            FileOutputStream fos = null;
            try {
                Request.Builder requestBuilder = new Request.Builder().url(dr.uri.toString());
                Response response = Global.httpClient().newCall(requestBuilder.build()).execute();
                entity = response.body();

                if (response.isSuccessful()) {
                    if (entity != null && entity.contentType() != null) {
                        // The file name is set to the MIME type and subtype, for example
                        // "image/png".
                        dr.setFileName(entity.contentType().type() + "/" + entity.contentType().subtype());
                    }
                    contentLength = entity.contentLength();
                    fos = new FileOutputStream(tmpPathname);

                    BufferedSink bos = Okio.buffer(Okio.sink(fos));
                    // writeAll drains the whole body into the file and returns the number of bytes
                    // copied.
                    totalread = bos.writeAll(entity.source());

                    bos.flush();
                    fos.getFD().sync();
                    bos.close();
                    // the stream is closed; failures from here on leave the temp file alone
                    fos = null;

                    File tmpFile = new File(tmpPathname);
                    File outFile = new File(dr.path);
                    // The rename is the only step that makes the download appear at dr.path.
                    if (!tmpFile.renameTo(outFile)) {
                        throw new IOException("unable to rename to " + dr.path);
                    }

                    log.debug(
                            "HTTP Response in "
                                    + (System.nanoTime() - startTime) / 1000000
                                    + "ms, totallen=" + totalread
                                    + "content-len ="
                                    + contentLength,
                            null);
                    endTime = System.nanoTime();
                    // Records 0 bytes for this type rather than totalread.
                    stats.recordDownload((endTime - startTime) / 1000000, 0);
                } else {
                    throw new IOException("HTTP Response code: "
                            + response.code());
                }
            } catch (Exception e) {
                log.error("Exception getting entity for "
                        + dr.uri + "::" + (System.nanoTime() - startTime) / 1000000
                        + "ms, total Read: " + totalread
                        + "::error=", e);
                throw e;
            } finally {
                Util.closeQuietly(entity);
                // fos is still set only when a failure happened after the temp file was opened and
                // before it was closed. The partial temp file is renamed to "<tmp>_" plus the
                // current milliseconds and then deleted.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable ignored) {
                    }
                    try {
                        File outFile = new File(tmpPathname);
                        if (outFile.exists()) {
                            String newName = tmpPathname + "_" + System.currentTimeMillis();
                            File renameFile = new File(newName);
                            outFile.renameTo(renameFile);
                            renameFile.delete();
                        }
                    } catch (Throwable error) {
                        // Cleanup errors are logged so they do not replace the exception being
                        // rethrown.
                        log.error("download:handler error deleting failed file", error);
                    }
                }
            }
            return totalread;
        } else {
            // Not supported...
            throw new Exception("download type:" + dr.type + " not supported");
        }
    }

    /**
     * Sends one event to every listener of a SOURCE request. Listeners are paired with extras by
     * index, so both lists must line up one-to-one.
     */
    void notifyListeners(DownloadRequest dr, int event, int responseCode, Source responseBody, long contentLength) {
        Object[] tmpListeners, tmpParams;
        // Copies both lists while holding dr's lock, then calls the listeners outside it. This way
        // a listener added or removed during delivery cannot disturb the loop.
        synchronized (dr) {
            tmpListeners = dr.listeners.toArray();
            tmpParams = dr.extras.toArray();
        }
        Uri uri = dr.uri;
        for (int i = 0; i < tmpListeners.length; i++) {
            try {
                // Only SOURCE requests deliver anything. For other types the loop does nothing,
                // but the body is still closed.
                if (dr.type == DownloadRequest.DownloadType.SOURCE) {
                    ((DownloadListener2) tmpListeners[i]).onDownloadEvent(uri, event, tmpParams[i], contentLength,
                            new Object[]{responseCode, responseBody,
                                    dr.getFileName()});
                }
            } catch (Exception e) {
                // An exception from one listener is logged and the rest are still notified.
                log.error("DownloadManager exception in notifying client,"
                        + Thread.currentThread().getName(), e);
            }
        }
        // The body is closed once every listener has had it, so it cannot be read after this
        // method returns.
        Util.closeQuietly(responseBody);
    }

    private static boolean isServiceUrl(Uri uri, String serviceUrl) {
        Uri service = Uri.parse(serviceUrl);
        String scheme = service.getScheme();
        String host = service.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(uri.getScheme())
                && host.equalsIgnoreCase(uri.getHost())
                && service.getPort() == uri.getPort();
    }

    /**
     * A fixed value. It is not part of DownloadHandler.
     */
    public int getPriority() {
        return 100;
    }

    /**
     * A no-op, since this handler keeps no work to cancel between calls.
     */
    @Override
    public void stop() {
    }
}
