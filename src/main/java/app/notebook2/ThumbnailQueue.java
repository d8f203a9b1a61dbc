/*
 * Renders page models to snapshot image files on one background worker, and can go on to
 * downsample them or build resource files for a callback. Requests sit in a shared list guarded by
 * its own lock; enqueue adds and notifies the worker, which takes the first non-null entry or
 * waits. A request's type is a bit set: 1 downsamples the snapshot to 200 by 200, 2 passes a
 * resource stream to the callback, 4 ends in the error handler, and type 8 stops the worker.
 */
package app.notebook2;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.config.ConfigStore;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.messaging.PageRenderer;

import backend.ErrorReport;
import logging.Logger2;
import ink.pagerender.OfflinePageRenderer;
import app.signature.BitmapSaver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class ThumbnailQueue {
    public interface RequestCallback {
        void writePageImage(long padId, String pageName, boolean writeIfOk, boolean isBlank, InputStream dataStream);
    }

    public class ThumbnailRequest {
        public int type;
        public String pageName;
        public long pageId;
        public RequestCallback callback;
        /**
         * Not set by the constructor; a caller that waits for the result sets it, and
         * proceedRequest counts it down on every path, including early returns and errors.
         */
        public CountDownLatch latch;

        public ThumbnailRequest(int type, long pageId, String pageName, int scale, String path, RequestCallback callback) {
            this.type = type;
            this.pageId = pageId;
            this.pageName = pageName;
            this.callback = callback;
        }
    }

    class ThumbnailWorker extends Thread {
        PageRenderer renderer;

        /**
         * Loads the model, renders it at its size, saves the snapshot, then acts on the type bits;
         * each failure logs and returns early.
         */
        private void proceedRequest(ThumbnailRequest req) {
            Bitmap bitmap = null;
            try {
                // A request with none of bits 1, 2 or 4, such as the stop request, only releases
                // its latch.
                if (renderer == null || (req.type & 7) == 0) {
                    return;
                }
                Document2 document = store.loadPageModel(req.pageId, req.pageName);
                if (document == null) {
                    Logger2.warn("============= proceedRequest(): loadPageModelObject failed");
                    return;
                }
                PUSizeF size = document.getSize();
                // Pixel sizes are the page size rounded to the nearest whole number: 612.4 x 791.5
                // gives 612 x 792.
                renderer.setSize(size, (int) (size.x + 0.5f), (int) (0.5f + size.y));
                System.nanoTime();
                bitmap = renderer.renderThumbnail(req.pageId, document, true);
                if (bitmap == null) {
                    Logger2.warn("============= proceedRequest(): snapshot file creation [getBitmapForPage()] failed");
                    return;
                }
                File snapshotFile = ((InkStore) store).getSnapshotFile(req.pageId, document.getName());
                if (!BitmapSaver.saveBitmap(bitmap, snapshotFile, true))
                    snapshotFile = null;
                // Nulled after recycling so the finally block does not recycle it a second time.
                bitmap.recycle();
                bitmap = null;
                if (snapshotFile == null) {
                    Logger2.warn("============= proceedRequest(): snapshot file creation failed");
                    return;
                }
                if ((req.type & 1) != 0) {
                    document.getName();
                    Objects.requireNonNull(store);
                    if (!BitmapSaver.downsampleAndSave(snapshotFile, null, 200, 200, false)) {
                        Logger2.warn("============= proceedRequest(): data==>thumb convertion FAILED");
                    }
                }
                // With neither bit 2 nor 4 set, no resource file is made: the page gets state 4
                // and any callback is told with writeIfOk false and no stream. The callback must
                // be a PageImageWriter, or the cast fails into the handler.
                if ((req.type & 6) == 0) {
                    store.updatePageState(req.pageId, document.getName(), 4);
                    if (req.callback != null) {
                        ((PageImageWriter) req.callback).writePageImage(req.pageId, document.getName(), false, false, null);
                    }
                    return;
                }
                File file = store.generateResourceFile(req.pageId, document, snapshotFile);
                if (file == null) {
                    Logger2.warn("============= proceedRequest(): _store.generateResourceDataFileForPage() failed");
                    return;
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file), 16384);
                if ((req.type & 4) != 0) {
                    bufferedInputStream.close();
                    // this request kind is not supported; the exception ends up in the handler below
                    Objects.requireNonNull(store);
                    throw null;
                }
                // A stream passed on is not closed here, so the callback receives it open;
                // otherwise it is closed at once.
                if ((req.type & 2) != 0 && req.callback != null) {
                    ((PageImageWriter) req.callback).writePageImage(req.pageId, document.getName(), true, document.isSaved(), bufferedInputStream);
                } else {
                    bufferedInputStream.close();
                }
            } catch (Exception e) {
                Logger2.logException(e, "============= proceedRequest(): exception");
                store.host.reportError(new ErrorReport("proceedRequest(): exception:", false, e));
            } finally {
                CountDownLatch latch = req.latch;
                if (latch != null) {
                    latch.countDown();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        public void run() {
            renderer = new OfflinePageRenderer(host);
            while (true) {
                try {
                    ThumbnailRequest req = null;
                    synchronized (requests) {
                        // Null entries are skipped, so a null in the list is never handed to
                        // proceedRequest.
                        while (!requests.isEmpty()) {
                            req = requests.remove(0);
                            if (req != null) {
                                // Clearing worker while taking the stop request lets startWorker
                                // create a new thread as this one finishes; a request enqueued
                                // meanwhile has no worker to notify and stays queued.
                                if (req.type == 8 && worker == this)
                                    worker = null;
                                break;
                            }
                        }
                    }
                    if (req != null) {
                        proceedRequest(req);
                        // The stop request is still passed to proceedRequest first; type 8 has
                        // none of bits 1, 2 or 4, so nothing is rendered.
                        if (req.type == 8) {
                            return;
                        }
                    } else {
                        // Checking for emptiness and waiting while holding this thread's monitor,
                        // which enqueue needs in order to notify, means a request added after the
                        // check notifies only once wait has released the monitor, so the wakeup is
                        // not lost.
                        synchronized (this) {
                            boolean empty;
                            synchronized (requests) {
                                empty = requests.isEmpty();
                            }
                            if (empty) {
                                wait();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Logger2.warn("============= run(): interrupted");
                    return;
                }
            }
        }
    }

    ArrayList<ThumbnailRequest> requests = new ArrayList<ThumbnailRequest>();
    private InkControl host;
    private NotebookStore store;
    private ThumbnailWorker worker = null;

    public ThumbnailQueue(InkControl inkControl) {
        host = inkControl;
        Objects.requireNonNull(ConfigStore.getInstance(inkControl.getContext()));
        store = host.getPageStore();
        worker = new ThumbnailWorker();
        worker.start();
    }

    /**
     * atFront puts the request at index 0 so it is taken next.
     */
    public void enqueue(ThumbnailRequest request, boolean atFront) {
        synchronized (requests) {
            if (atFront) {
                requests.add(0, request);
            } else {
                requests.add(request);
            }
        }
        ThumbnailWorker current = worker;
        if (current != null) {
            synchronized (current) {
                current.notify();
            }
        }
    }

    /**
     * Pending stop requests are dropped, scanning from the end so removals do not shift unvisited
     * entries; a worker still set is kept, and a new one is started only when none is.
     */
    public void startWorker() {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                ThumbnailRequest r = requests.get(i);
                if (r != null && r.type == 8) {
                    requests.remove(i);
                }
            }
            if (worker == null) {
                worker = new ThumbnailWorker();
                worker.start();
            }
        }
    }

    public void stopWorker() {
        // Appended at the back, so requests already queued are processed before the worker stops.
        enqueue(new ThumbnailRequest(8, 0, null, 0, null, null), false);
    }
}
