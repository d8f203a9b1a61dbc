package producer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache2.CacheEntry;
import pdf.UnsupportedFileException;
import pool.RecyclingCache;

/**
 * Renders the pages of a PDF file with Android's PdfRenderer. Page sizes are in PDF points;
 * pages are rendered at most maxBitmapWidth pixels wide, either at once (renderPage) or in the
 * background into entries of the bitmap cache (preloadPage), the listener then being told.
 */
public class FileBacked implements CanvasPaint {
    private File file;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int maxBitmapWidth = 2048;
    private RecyclingCache<CacheEntry> bitmapCache;
    private PageLoadListener pageListener;
    private ExecutorService worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** Opens the file; a PDF that cannot be opened (damaged or password protected) is unsupported. */
    public synchronized void load() throws IOException {
        close();
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            descriptor.close();
            descriptor = null;
            throw new UnsupportedFileException(e.getMessage());
        }
    }

    /** The file's name without its extension, as the document's title. */
    public String readTitle() {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A file just loaded carries no unsaved changes. */
    public boolean isModified() {
        return false;
    }

    public synchronized int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public synchronized PointF getPageSizeF(int pageNumber) {
        try (PdfRenderer.Page page = renderer.openPage(pageNumber)) {
            return new PointF(page.getWidth(), page.getHeight());
        }
    }

    public Point getPageSize(int pageNumber) {
        PointF size = getPageSizeF(pageNumber);
        return new Point((int) size.x, (int) size.y);
    }

    public void setMaxBitmapWidth(int maxBitmapWidth) {
        this.maxBitmapWidth = maxBitmapWidth;
    }

    public void setBitmapCache(RecyclingCache<CacheEntry> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public void setPageListener(PageLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    private synchronized void renderInto(int pageNumber, Bitmap bitmap) {
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = renderer.openPage(pageNumber)) {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    /** The page drawn on white into a new entry, scaled to fit maxBitmapWidth. */
    public CacheEntry renderPage(int pageNumber) {
        PointF size = getPageSizeF(pageNumber);
        float scale = Math.min(1f, maxBitmapWidth / size.x);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (size.x * scale)), Math.max(1, (int) (size.y * scale)),
                Bitmap.Config.ARGB_8888);
        renderInto(pageNumber, bitmap);
        CacheEntry entry = new CacheEntry();
        entry.setBitmap(bitmap);
        return entry;
    }

    /** Renders the page in the background into a cache entry; nothing happens while the cache is used up. */
    public void preloadPage(final int pageNumber) {
        if (bitmapCache == null) {
            return;
        }
        synchronized (this) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final CacheEntry entry = bitmapCache.acquire();
                synchronized (FileBacked.this) {
                    if (entry == null || entry.getBitmap() == null || renderer == null) {
                        return;
                    }
                    renderInto(pageNumber, entry.getBitmap());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageListener != null) {
                            pageListener.onPageRendered(pageNumber, entry);
                        }
                    }
                });
            }
        });
    }

    public synchronized void close() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }
}
