/*
 * A ViewPager adapter that shows one zoomable image view for each GalleryPageItem. instantiateItem
 * tags a fresh view with a GalleryViewState and runs loadPage on a two-thread pool. loadPage fills
 * the item once through readResource, takes the bitmap from imageCache or decodes a downsampled
 * one, then posts to the main thread to show it, mark the state loaded and, for the visible page,
 * call the fragment's page-change action. The cache is keyed by page position, so it is emptied
 * whenever the items change. Pool threads and reset lock imageCache, and readResource locks the
 * item. The Object overload of getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.evernote.ui.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger2;

/**
 * The gallery's pages: one zoomable image a resource. Each page reads its resource's row and
 * file off the main thread, keeps the decoded image in {@link #imageCache} under its position and
 * marks its {@link GalleryViewState} loaded. A resource whose file is not downloaded yet stays
 * pending, and the page shows nothing until the gallery is reset.
 */
public class GalleryAdapter extends PagerAdapter {
    protected static final Logger2 LOG = Logger2.forClass(GalleryAdapter.class);

    /**
     * readResource reads these columns by index, 0 to 6, so their order here must match.
     */
    private static final String[] RESOURCE_COLUMNS = {"mime", "filename", "hash", "cached", "timestamp", "latitude",
            "longitude"};

    public final GalleryFragment fragment;
    public final GalleryLruCache imageCache;
    /**
     * Two workers may load pages at once, which is why the cache and each item are locked.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public ProgressDialog loadingDialog;
    public List<GalleryPageItem> items;

    private final Context context;
    private final GalleryViewPager viewPager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The larger screen side in pixels; decode samples images down toward it.
     */
    private final int maxSize;

    public GalleryAdapter(Context context, GalleryFragment fragment, GalleryViewPager viewPager) {
        this.context = context;
        this.fragment = fragment;
        this.viewPager = viewPager;
        // An eighth of the heap for decoded pages, in bytes as GalleryLruCache counts them.
        imageCache = new GalleryLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
        maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
    }

    /** A page for each resource URI, in the given order. */
    public void setItems(List<Uri> uris) {
        List<GalleryPageItem> newItems = new ArrayList<>();
        for (Uri uri : uris) {
            // The linked flag picks the provider table and the local-store lookup in readResource.
            newItems.add(new GalleryPageItem(uri, uri.getPathSegments().contains("linkedresources")));
        }
        // The list is replaced whole, and readers copy the field to a local first, so each read
        // sees a single list.
        items = newItems;
        // Cached bitmaps are keyed by position, which would now point at different resources.
        imageCache.evictAll();
        notifyDataSetChanged();
    }

    @Nullable
    public GalleryPageItem itemAt(int position) {
        List<GalleryPageItem> current = items;
        // Out of range, or no items yet, gives null; instantiateItem then adds a view that loads
        // nothing.
        return current == null || position < 0 || position >= current.size() ? null : current.get(position);
    }

    @Nullable
    public GalleryPageItem currentItem() {
        return itemAt(viewPager.getCurrentItem());
    }

    /** The position of the page for a resource URI, or -1. */
    public int getItemPosition(@Nullable Parcelable uri) {
        List<GalleryPageItem> current = items;
        if (uri == null || current == null) {
            return -1;
        }
        // A linear scan by equals; with duplicate URIs, the first position wins.
        for (int i = 0; i < current.size(); i++) {
            if (uri.equals(current.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Rebuilds every page, after the decoded images are dropped when clearCache is set. */
    public void reset(boolean clearCache) {
        if (clearCache) {
            synchronized (imageCache) {
                imageCache.evictAll();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        List<GalleryPageItem> current = items;
        return current == null ? 0 : current.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final SubsamplingScaleImageView view = new SubsamplingScaleImageView(context);
        final GalleryViewState state = new GalleryViewState();
        // The tag links the view to its position, for GalleryViewPager.findViewAt and the load
        // callback's check.
        state.pageIndex = position;
        view.setTag(state);
        container.addView(view);
        final GalleryPageItem item = itemAt(position);
        if (item != null) {
            // Decoding runs off the main thread; the view and state are captured for the callback.
            executor.submit(() -> loadPage(item, position, view, state));
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        if (view instanceof SubsamplingScaleImageView) {
            ((SubsamplingScaleImageView) view).recycle();
        }
        container.removeView(view);
    }

    private void loadPage(GalleryPageItem item, int position, SubsamplingScaleImageView view, GalleryViewState state) {
        try {
            // May leave the item pending; then no file path is set and nothing is decoded.
            readResource(item);
            Bitmap bitmap;
            synchronized (imageCache) {
                // A page revisited at the same position reuses its bitmap until setItems or
                // reset(true) evicts it.
                bitmap = (Bitmap) imageCache.get(position);
            }
            if (bitmap == null && !item.pending && item.filePath != null) {
                bitmap = decode(item.filePath);
                if (bitmap != null) {
                    synchronized (imageCache) {
                        imageCache.put(position, bitmap);
                    }
                }
            }
            final Bitmap image = bitmap;
            mainHandler.post(() -> {
                // The image is set only while the view still carries this state as its tag.
                if (image != null && view.getTag() == state) {
                    view.setImage(ImageSource.cachedBitmap(image));
                }
                synchronized (state) {
                    // False when no image was found, for example while the resource is pending or
                    // cached without a local file.
                    state.isLoaded = image != null;
                }
                // Only the page currently shown triggers the fragment's action; neighbouring pages
                // load quietly.
                if (position == viewPager.getCurrentItem()) {
                    fragment.takePageChangeAction(position);
                }
            });
        } catch (Exception e) {
            LOG.error("loadPage: " + item.uri, e);
            // On failure nothing is posted, so state.isLoaded keeps its previous value and the
            // page stays blank.
            fragment.endProgress();
        }
    }

    /** Fills the item from its resource row and file, once. */
    private void readResource(GalleryPageItem item) {
        // The same item can be loaded by both workers, for example after a rebuild, and
        // GalleryFragment reads pending under this lock.
        synchronized (item) {
            // loaded is set only when the item is not pending, so a pending item queries again on
            // every load.
            if (item.loaded) {
                return;
            }
            Account account = fragment.getAccount();
            String path = item.uri.getPath();
            // Drops "/data" before taking the last segment; for example, .../resources/ABC/data
            // becomes .../resources/ABC, giving ABC.
            item.guid = Uri.parse(item.uri.toString().replace("/data", "")).getLastPathSegment();
            Uri table = item.linked ? ProviderUris.LinkedResourceUris.linkedResourcesUri
                    : ProviderUris.ResourceUris.resourcesUri;
            Cursor cursor = account.provider().query(table, RESOURCE_COLUMNS, "guid=?", new String[]{item.guid}, null);
            boolean cached = false;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        item.mime = cursor.getString(0);
                        item.displayName = cursor.getString(1);
                        // the hash is stored as a blob; the resource's provider path names it in hex
                        byte[] hash = cursor.getBlob(2);
                        item.fallbackName = hash == null ? null : NoteStoreClientFactory.bytesToHex(hash);
                        cached = cursor.getInt(3) != 0;
                        item.dateTaken = cursor.getLong(4);
                        item.latitude = cursor.getDouble(5);
                        item.longitude = cursor.getDouble(6);
                    }
                } finally {
                    cursor.close();
                }
            }
            try {
                String file = account.getLocalStore().findResourceFile(item.guid, item.linked, false);
                // A path is kept only if the file exists; a throwing lookup also leaves it null.
                item.filePath = file != null && new File(file).exists() ? file : null;
            } catch (Exception e) {
                LOG.debug("readResource: no file for " + path, null);
                item.filePath = null;
            }
            // Pending only when the row is not marked cached and no local file exists; cached
            // without a file is not pending but still decodes nothing.
            item.pending = !cached && item.filePath == null;
            item.skitchable = item.mime != null && item.mime.startsWith("image/");
            item.loaded = !item.pending;
        }
    }

    /** The file's image, sampled down to about the screen's size. */
    private Bitmap decode(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the image's width and height, without pixels.
        BitmapFactory.decodeFile(filePath, bounds);
        int sample = 1;
        // The sample doubles while the halved size still reaches maxSize; a 4000px image with
        // maxSize 1920 stops at 2 and decodes at 2000px. An unreadable file leaves the bounds at
        // -1, so sample stays 1 and decodeFile returns null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
