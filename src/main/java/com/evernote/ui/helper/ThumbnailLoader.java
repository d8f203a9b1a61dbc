/*
 * Loads note text snippets and resource thumbnails off the main thread for a note list.
 * enqueueMessage puts a request at the front of a bounded queue and wakes a handler on a
 * background looper. Each wake-up pops one request, and processMessage fills the string LRU cache
 * (request bit 2) or the shared ThumbnailCache (bit 1), then reports the load through a
 * ThumbnailCallbackRunnable posted to the main handler. pendingCount, guarded by counterLock,
 * counts loads that have not yet been delivered and makes the background thread pause when it
 * grows. The static helpers build one bitmap synchronously, falling back to shared placeholder
 * icons chosen by mime type.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.TabletDetector;
import com.evernote.util.ThumbnailUtil;
import com.obnevio.oldEverTask.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import cache.bitmap.ThumbnailCache;
import app.content.ContentClass;
import logging.Logger2;

public class ThumbnailLoader {
    protected static final Logger2 LOG = new Logger2(ThumbnailLoader.class.getSimpleName(), null);
    /**
     * Placeholder icons shared by all instances. Each is decoded on first use under the class lock
     * and is never released.
     */
    protected static BitmapDrawable audioThumbnail = null;
    protected static BitmapDrawable pdfThumbnail = null;
    protected static BitmapDrawable videoThumbnail = null;
    protected static BitmapDrawable fileThumbnail = null;
    protected Activity activity = null;
    private ThumbnailCache imageCache = null;
    /**
     * Maps a note key to its text snippet, capped at 100 entries. clear and reset set it to null,
     * and getLruCache rebuilds it empty on the next access.
     */
    private LruCache<String, String> lruCache = null;
    protected final Object cacheLock = new Object();
    protected ThumbnailCallbackResult callback = null;
    /**
     * Newest request first. enqueueMessage caps the queue with maxQueueSize by dropping from the
     * tail.
     */
    protected LinkedList<Message> pendingMessages = new LinkedList<>();
    protected final Object queueLock = new Object();
    protected final Object counterLock = new Object();
    /**
     * Number of loads waiting for delivery. processMessage's successes raise it, and
     * ThumbnailCallbackRunnable lowers it.
     */
    protected int pendingCount = 0;
    private int maxQueueSize = 0;
    protected int throttleThreshold = 0;
    /**
     * Every wake-up message pops at most one request, whatever its what value.
     */
    protected Handler handler = new Handler(BackgroundLooper.getLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            Message nextMessage = null;
            try {
                int pending = 0;
                synchronized (ThumbnailLoader.this.queueLock) {
                    LinkedList<Message> linkedList = ThumbnailLoader.this.pendingMessages;
                    if (linkedList != null && !linkedList.isEmpty()) {
                        nextMessage = ThumbnailLoader.this.pendingMessages.removeFirst();
                    } else {
                        // The queue is empty, so any remaining wake-ups (what 10) are removed;
                        // each later enqueue posts its own.
                        removeMessages(10);
                    }
                }
                if (nextMessage != null) {
                    boolean loaded = ThumbnailLoader.this.processMessage(nextMessage);
                    synchronized (ThumbnailLoader.this.counterLock) {
                        if (loaded) {
                            ThumbnailLoader.this.pendingCount++;
                        }
                        pending = ThumbnailLoader.this.pendingCount;
                    }
                }
                // Back off while too many results are still waiting to be delivered
                if (pending > ThumbnailLoader.this.throttleThreshold) {
                    // With the threshold of 10, a pending count of 11 holds the background thread
                    // for 200 ms before it takes the next wake-up.
                    Thread.sleep(200L);
                }
            } catch (Exception unused) {
            }
        }
    };
    private Uri sourceUri = null;
    protected final Account account;
    protected Handler mainHandler;

    /**
     * Travels as Message.obj. The payload is handed back unchanged to the callback.
     */
    public class ThumbnailRequest {
        public String key;
        public String mimeType;
        public String resourceGuid;
        public Object payload;
        public int usn;

        public ThumbnailRequest() {
        }
    }

    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap);
    }

    public interface ThumbnailCallbackResult {
        void onResult(String key, int what, Object payload);
    }

    /**
     * Tablets get a queue cap of 15 and phones 7. The throttle threshold is 10 on both.
     */
    public ThumbnailLoader(Activity activity, Account account, ThumbnailCallbackResult thumbnailCallbackResult, Handler handler, Uri uri) {
        this.activity = activity;
        this.account = account;
        this.callback = thumbnailCallbackResult;
        int i10 = Evernote.svgCrashCount;
        this.imageCache = ThumbnailCache.getInstance();
        getLruCache();
        this.sourceUri = uri;
        this.mainHandler = handler;
        if (TabletDetector.isTablet()) {
            this.maxQueueSize = 15;
            this.throttleThreshold = 10;
        } else {
            this.maxQueueSize = 7;
            this.throttleThreshold = 10;
        }
    }

    /**
     * Decodes the icon once and then returns the same shared bitmap to every caller. The static
     * synchronized method and the inner block use the same monitor.
     */
    private static synchronized Bitmap getAudioThumbnail(Context context) {
        synchronized (ThumbnailLoader.class) {
            if (audioThumbnail == null) {
                audioThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
            }
        }
        return audioThumbnail.getBitmap();
    }

    /**
     * Fetches the singleton again after clear or reset set the field to null.
     */
    private ThumbnailCache getImageCache() {
        ThumbnailCache thumbnailCache = this.imageCache;
        if (thumbnailCache == null) {
            thumbnailCache = ThumbnailCache.getInstance();
            this.imageCache = thumbnailCache;
        }
        return thumbnailCache;
    }

    private static synchronized Bitmap getFileThumbnail(Context context) {
        synchronized (ThumbnailLoader.class) {
            if (fileThumbnail == null) {
                fileThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
            }
        }
        return fileThumbnail.getBitmap();
    }

    private static synchronized Bitmap getPdfThumbnail(Context context) {
        synchronized (ThumbnailLoader.class) {
            if (pdfThumbnail == null) {
                pdfThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_daltetro_pdf);
            }
        }
        return pdfThumbnail.getBitmap();
    }

    private LruCache<String, String> getLruCache() {
        if (this.lruCache == null) {
            this.lruCache = new LruCache<>(100);
        }
        return this.lruCache;
    }

    /**
     * Reads the note's fields from the cursor row at position and builds the thumbnail
     * synchronously. Width and height are converted with DimensionUtil.toPixels first.
     */
    public static Bitmap loadNoteThumbnail(Context context, NoteCursorList noteCursorList, int position, boolean isLinked, int width, int height, Account account) {
        noteCursorList.getInt(position, 32);
        return createThumbnail(context, noteCursorList.getString(position, 0), isLinked, noteCursorList.getString(position, 26), noteCursorList.getString(position, 31), noteCursorList.getInt(position, 7), DimensionUtil.toPixels(width), DimensionUtil.toPixels(height), account);
    }

    /**
     * An empty mime type gives null. Supported types try a real thumbnail first. If that is null,
     * or the type is unsupported, a placeholder is chosen by prefix: audio, PDF, video, or else
     * the generic file icon.
     */
    protected static Bitmap createThumbnail(Context context, String noteGuid, boolean isLinked, String mimeType, String resourceGuid, int usn, int width, int height, Account account) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        if (ThumbnailUtil.isThumbnailSupported(mimeType) && noteGuid != null) {
            bitmap = ThumbnailUtil.getThumbnail(context, noteGuid, isLinked, width, height, mimeType, resourceGuid, usn, false, account);
        }
        if (bitmap == null) {
            if (mimeType != null && mimeType.startsWith("audio")) {
                bitmap = getAudioThumbnail(context);
            } else if (mimeType != null && mimeType.startsWith("daltetro/pdf")) {
                bitmap = getPdfThumbnail(context);
            } else if (mimeType != null && mimeType.startsWith("video")) {
                // The video placeholder is loaded inline under the same class lock that the other
                // placeholder getters use.
                synchronized (ThumbnailLoader.class) {
                    if (videoThumbnail == null) {
                        videoThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
                    }
                    bitmap = videoThumbnail.getBitmap();
                }
            } else {
                bitmap = getFileThumbnail(context);
            }
        }
        // Scaling happens only for positive sizes that differ from the bitmap. A 48×48 placeholder
        // requested at 96×96 becomes a new 96×96 bitmap, while a width of 0 keeps the original.
        if (bitmap != null && width > 0 && height > 0 && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            if (createScaledBitmap != null) {
                return createScaledBitmap;
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Reads row 0 of the cursor list on every call, using its secondary text as the note guid, and
     * starts a new thread per call. A null callback is logged and no thread starts.
     */
    public static void getSnippetThumbnailAsync(Context context, NoteCursorList noteCursorList, boolean isLinked, int width, int height, ThumbnailCallback thumbnailCallback) {
        String secondaryText = noteCursorList.getSecondaryText(0);
        String thumbnailMime = noteCursorList.getThumbnailMime(0);
        String resGuid = noteCursorList.getResGuid(0);
        int bitMask = noteCursorList.getBitMask(0);
        int usn = noteCursorList.getUsn(0);
        if (thumbnailCallback == null) {
            LOG.warn("getSnippetThumbnailAsync - callback interface is null; aborting", null);
        } else {
            new Thread(new ThumbnailLoadRunnable(context, secondaryText, isLinked, thumbnailMime, resGuid, bitMask, usn, width, height, new WeakReference(thumbnailCallback))).start();
        }
    }

    /**
     * Nulls activity and mainHandler. processMessage needs both, so requests that still run after
     * this are dropped. The queue itself is not emptied.
     */
    public void clear() {
        synchronized (this.cacheLock) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            this.handler.removeMessages(3);
            this.imageCache = null;
            this.lruCache = null;
            this.activity = null;
            this.mainHandler = null;
        }
    }

    /**
     * Empties nothing. It only recreates caches that clear or reset had set to null.
     */
    public void clearCaches() {
        synchronized (this.cacheLock) {
            getImageCache();
            getLruCache();
        }
    }

    /**
     * The what code is stored in the message so that processMessage can test bits 1 and 2; bitMask
     * is not used. Each call posts its own what-10 wake-up after 50 ms.
     */
    public void enqueueMessage(int what, String key, String mimeType, String resourceGuid, int bitMask, int usn, Object payload) {
        ThumbnailRequest thumbnailRequest = new ThumbnailRequest();
        thumbnailRequest.key = key;
        thumbnailRequest.payload = payload;
        thumbnailRequest.mimeType = mimeType;
        thumbnailRequest.resourceGuid = resourceGuid;
        thumbnailRequest.usn = usn;
        Message obtainMessage = this.handler.obtainMessage(what, thumbnailRequest);
        synchronized (this.queueLock) {
            this.pendingMessages.addFirst(obtainMessage);
            // The trim runs after the add, so with a cap of 7 the queue keeps at most 6 requests:
            // adding the seventh drops the oldest.
            if (this.pendingMessages.size() >= this.maxQueueSize) {
                this.pendingMessages.removeLast();
            }
        }
        this.handler.sendEmptyMessageDelayed(10, 50L);
    }

    /**
     * Only a cache lookup; a miss does not start a load.
     */
    public Bitmap getCachedThumbnail(String key) {
        return getImageCache().get(key);
    }

    public Bitmap getThumbnail(String key, String mimeType) {
        // mimeType must be non-null. Audio and PDF get placeholders without any cache lookup.
        if (mimeType.startsWith("audio")) {
            return getAudioThumbnail(this.activity);
        }
        if (mimeType.startsWith("daltetro/pdf")) {
            return getPdfThumbnail(this.activity);
        }
        // Supported types are served only from the cache. A miss returns null and queues nothing.
        if (ThumbnailUtil.isThumbnailSupported(mimeType)) {
            if (key == null) {
                return null;
            }
            return getImageCache().get(key);
        }
        // Everything else gets the file placeholder, including video, which createThumbnail gives
        // its own icon.
        return getFileThumbnail(this.activity);
    }

    /**
     * Returns the cached snippet for key. On a miss it returns null and queues a snippet-only load
     * (what 2), whose callback signals that a later call will hit.
     */
    public String getThumbnailPath(String key) {
        if (key != null) {
            String snippet = getLruCache().get(key);
            if (snippet == null) {
                enqueueMessage(2, key, null, null, 0, -1, null);
                return snippet;
            }
            return snippet;
        }
        return null;
    }

    /**
     * An empty key returns true without doing anything. THUMBNAIL_DONE evicts the bitmap, queues
     * what 3 (both bits) and returns true. The content, save and snippet actions evict the
     * snippet, queue what 2 and return false. Any other action returns false.
     */
    public boolean handleBroadcast(String key, String action) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        boolean queued = false;
        if ("com.obnevio.action.THUMBNAIL_DONE".equals(action)) {
            LOG.debug("mSyncBroadcastReceiver= removing thumbnail", null);
            getImageCache().remove(key);
            enqueueMessage(3, key, null, null, 0, -1, null);
            queued = true;
        } else if ("com.obnevio.action.CONTENT_DONE".equals(action) || "com.obnevio.action.SAVE_NOTE_DONE".equals(action) || "com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            getLruCache().remove(key);
            enqueueMessage(2, key, null, null, 0, -1, null);
        }
        return queued;
    }

    public boolean hasThumbnail(String key) {
        return getImageCache().containsKey(key);
    }

    /**
     * Returns true when something was loaded or was already cached and a notification was sent.
     * Message.obj may be a ThumbnailRequest or a bare String key; a String key carries no mime
     * type and a usn of -1.
     */
    public boolean processMessage(Message message) {
        if (this.activity != null && this.mainHandler != null) {
            ThumbnailCache imageCache = getImageCache();
            Object obj = message.obj;
            Object payload = null;
            int usn;
            String resourceGuid;
            String mimeType;
            String key;
            if (obj instanceof ThumbnailRequest) {
                ThumbnailRequest thumbnailRequest = (ThumbnailRequest) obj;
                key = thumbnailRequest.key;
                mimeType = thumbnailRequest.mimeType;
                resourceGuid = thumbnailRequest.resourceGuid;
                payload = thumbnailRequest.payload;
                usn = thumbnailRequest.usn;
            } else {
                key = (String) obj;
                usn = -1;
                mimeType = null;
                resourceGuid = null;
            }
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            // getLruCache() recreates the cache if clear() or reset() has nulled lruCache.
            String snippet = getLruCache().get(key);
            // sourceUri must be non-null here. It decides whether lookups treat the note as
            // linked.
            boolean isLinked = this.sourceUri.equals(ProviderUris.LinkedNoteUris.daldaRoUri);
            int what = message.what;
            boolean loaded;
            // Any what with bit 2 set, such as 2, 3 or 6, loads a snippet, but only when none is
            // cached.
            if ((what == 2 || (what & 2) == 2) && snippet == null) {
                Account currentAccount = this.account;
                boolean skipSnippet;
                if (currentAccount != null && key != null && key.length() != 0) {
                    try {
                        String contentClass = currentAccount.notes().getContentClass(key, isLinked);
                        if (contentClass != null && contentClass.length() != 0) {
                            // Notes of this content class get no text snippet
                            skipSnippet = kotlin.text.StringsKt.equals(ContentClass.MIND_MAPPING.toString(), contentClass, true);
                        } else {
                            skipSnippet = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        skipSnippet = false;
                    }
                } else {
                    skipSnippet = false;
                }
                if (!skipSnippet) {
                    snippet = this.account.notes().getSnippet2(key);
                }
                if (snippet != null) {
                    getLruCache().put(key, snippet);
                    loaded = true;
                } else {
                    loaded = false;
                }
            } else {
                loaded = false;
            }
            int what1 = message.what;
            // Any what with bit 1 set, such as 1 or 3, handles the thumbnail, provided the
            // request's mime type is supported.
            if ((what1 == 1 || (what1 & 1) == 1) && ThumbnailUtil.isThumbnailSupported(mimeType)) {
                // A bitmap that is already cached also counts as loaded, so the callback still
                // fires without a new decode.
                if (!imageCache.containsKey(key)) {
                    Bitmap bitmap = ThumbnailUtil.getThumbnail(this.activity, key, isLinked, -1, -1, mimeType, resourceGuid, usn, false, this.account);
                    if (bitmap != null) {
                        imageCache.put(key, bitmap);
                        loaded = true;
                    }
                } else {
                    loaded = true;
                }
            }
            if (loaded) {
                if (this.callback != null) {
                    int what2 = message.what;
                    // The runnable lowers pendingCount when it runs on the main thread.
                    this.mainHandler.post(new ThumbnailCallbackRunnable(this, key, what2, payload));
                } else if (!this.handler.hasMessages(1) || !this.handler.hasMessages(3) || !this.handler.hasMessages(2)) {
                    this.mainHandler.sendEmptyMessageDelayed(100, 50L);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Drops messages 1–3 and both caches, but keeps the activity, the main handler and the queue,
     * so later requests still run and rebuild the caches. System.gc is only a hint.
     */
    public void reset() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        synchronized (this.cacheLock) {
            this.imageCache = null;
            this.lruCache = null;
        }
        System.gc();
    }

    /**
     * Empties the request queue and removes any pending what 100. It needs a non-null mainHandler,
     * so it cannot follow clear. A non-null argument must be a NoteCursorList, and null keeps the
     * old URI.
     */
    public void setSource(CursorListBase cursorListBase) {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.mainHandler.removeMessages(100);
        synchronized (this.queueLock) {
            this.pendingMessages.clear();
        }
        synchronized (this.cacheLock) {
            if (cursorListBase != null) {
                this.sourceUri = ((NoteCursorList) cursorListBase).notesUri;
            }
        }
    }
}
