/*
 * Holds one download's parameters and state: the kind, account, target uri and path, priority, and
 * parallel lists of listeners and their extras. Each request takes a positive id from a class-wide
 * counter under a lock. Setters track downloading, aborted, hash and file name, and release drops
 * references when the request is done.
 */
package download;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import com.evernote.client.Account;

public class DownloadRequest {
    public enum DownloadType {
        /**
         * INVALID carries -1, so fromInt(-1) returns it, but the constructor rejects it.
         */
        INVALID(-1),
        RESOURCE(1),
        BITMAP(2),
        SOURCE(3),
        EXTERNAL_URL(4);

        private int mDownloadType;

        DownloadType(int downloadType) {
            mDownloadType = downloadType;
        }

        public int getValue() {
            return mDownloadType;
        }

        /**
         * Finds a constant by a linear scan over values(). An id with no constant, such as 0 or 5,
         * throws a RuntimeException instead of returning null.
         */
        public static DownloadType fromInt(int downloadType) {
            for (DownloadType t : DownloadType.values()) {
                if (t.getValue() == downloadType) {
                    return t;
                }
            }
            throw new RuntimeException("invalid download type id");
        }
    }

    public final DownloadType type;
    public final Account account;
    public Bitmap bitmap;
    public final int sourceId;
    public final Uri uri;
    public final String path;
    public final int priority;
    private boolean downloading;
    private boolean aborted;
    public final int id;
    public HashMap<String, Object> params;
    /**
     * Raw list parallel to listeners: extras.get(i) is the object passed together with
     * listeners.get(i), starting with the constructor's pair at index 0.
     */
    public ArrayList extras = new ArrayList();
    private String hash;
    /**
     * The content type that the server gave for an external URL, as type/subtype.
     */
    private String fileName;
    /**
     * Shared by all requests and changed only inside the DownloadRequest.class lock in the
     * constructor; it starts at 1, so the first id handed out is 2.
     */
    static int idCounter = 1;

    public DownloadRequest(
            DownloadType mime,
            Account account,
            int cacheKey,
            Uri uri,
            String path,
            DownloadListener2 listener,
            int priority,
            Object extra,
            HashMap<String, Object> params) {
        this.type = mime;
        if (mime == DownloadType.INVALID) {
            throw new RuntimeException("invalid download type:" + mime);
        }
        this.account = account;
        this.sourceId = cacheKey;
        this.uri = uri;
        this.path = path;
        // listeners is already a list here because field initializers run before the constructor
        // body, wherever they appear in the class.
        this.listeners.add(listener);
        this.priority = priority;
        this.extras.add(extra);
        synchronized(DownloadRequest.class) {
            idCounter++;
            // Wraps on overflow: from Integer.MAX_VALUE the increment gives Integer.MIN_VALUE,
            // which is reset here, so the id becomes 1 and stays positive.
            if (idCounter <= 0) {
                idCounter = 1;
            }
            id = idCounter;
        }
        this.params = params;
    }

    public synchronized void addListener(DownloadListener2 listener, Object extra) {
        listeners.add(listener);
        extras.add(extra);
    }

    public ArrayList<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
    private final long createdAt = System.currentTimeMillis();

    /**
     * Must be the last call on the request, because afterwards listeners and extras are null and
     * addListener would throw NullPointerException.
     */
    public void release() {
        listeners.clear();
        listeners = null;

        extras.clear();
        extras = null;

        params = null;
        bitmap = null;
        hash = null;
    }

    public String getHash() {
        return hash;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setDownloading(boolean dl) {
        this.downloading = dl;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uri[").append(uri).append("] ");
        sb.append("path[").append(path).append("] ");
        sb.append("priority[").append(priority).append("] ");
        sb.append("created[").append(createdAt).append("] ");
        sb.append("abort[");
        sb.append(aborted).append("] ");
        sb.append("downloading[");
        sb.append(downloading).append("]");
        return sb.toString();
    }
}
