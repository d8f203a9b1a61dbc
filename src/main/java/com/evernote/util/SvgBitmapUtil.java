package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

import logging.Logger2;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for translating SVG file resource to Bitmap. It retains that SVG file and any
 * bitmap generated for lookup; it will return the bitmap if requested again.
 */
public class SvgBitmapUtil {

    protected static final Logger2 LOG = Logger2.forClass(SvgBitmapUtil.class);

    /**
     * Posts from background renders go through this handler so the ImageView is only touched on
     * the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores all the pictures in memory per session.
     */
    private static final Map<Integer, Picture> pictureCache = Collections.synchronizedMap(new HashMap<Integer, Picture>());

    /**
     * Stores all the bitmaps in memory per session in a weak reference so it can be cleared by GC.
     */
    private static final Map<Integer, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Bitmap>>());

    /**
     * Utility method for determining the appropriate sample size for decoding a bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Expects options already filled by a bounds-only decode; outWidth and outHeight are read
        // as is.
        LOG.info("calculateInSampleSize width=" + options.outWidth + " height=" + options.outHeight, null);
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the request in both dimensions keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final float heightRatio = height / (float) reqHeight;
            final float widthRatio = width / (float) reqWidth;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            if (width > height) {
                // The ratio of the shorter side is used. Example: a 4000x3000 image with a
                // 1000x1000 request gives a height ratio of 3.0, so the sample size is 3. A
                // request of 0 gives an infinite ratio, which the int cast turns into
                // Integer.MAX_VALUE.
                inSampleSize = (int) Math.floor(heightRatio);
            } else {
                inSampleSize = (int) Math.floor(widthRatio);
            }
        }

        return inSampleSize;
    }

    /**
     * Utility method to clear all cache.
     */
    public static void clearBitmapCache() {
        // Only the weak bitmap references are dropped; pictureCache keeps every parsed SVG.
        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            bitmapCache.clear();
        }
    }

    /**
     * Utility method to clear SharedPreferences.
     */
    public static void clearSvgPrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE);
        // This removes every in-progress marker that getSvgPicture writes, so hasCrashedDuringSvg
        // reports false afterwards.
        prefs.edit().clear().apply();
    }

    /**
     * Attempts to decode the bitmap from resources. Scales the bitmap down if it is too large. If the
     * bitmap is still too large or the app is out of memory, then an attempt will be made to return a
     * degraded quality Bitmap in order to prevent a crash and display the image.
     *
     * @param res                The resources.
     * @param resId              The resources id.
     * @param reqWidth           The requested image width.
     * @param reqHeight          The requested image height.
     * @param allowDegradeQality Whether to try a lower quality bitmap format to conserve memory.
     * @return A bitmap.
     */
    public static Bitmap decodeBitmap(Resources res, int resId, int reqWidth, int reqHeight, boolean allowDegradeQality) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Only OutOfMemoryError is caught here; other decode failures reach the caller.
        try {
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError error) {
            LOG.info("Not enough memory to decode bitmap!", null);
            if (allowDegradeQality) {
                LOG.info("Degrading image quality ... ", null);
                try {
                    // RGB_565 uses two bytes per pixel instead of four and drops alpha, so the
                    // retry needs half the memory.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(res, resId, options);
                } catch (OutOfMemoryError error2) {
                    LOG.error("... Failed!", null);
                }
            }
            LOG.error("... Returning no image.", null);
        }

        // Reached only when both decodes ran out of memory or degrading was not allowed.
        return null;

    }

    /**
     * Get SVG picture
     *
     * @param svgResId - The SVG resource file
     * @param context  - The calling context
     */
    public static Picture getSvgPicture(int svgResId, Context context) {
        // Pictures are cached per resource id with no size key and are never evicted.
        Picture picture = pictureCache.get(svgResId);

        if (picture == null) {
            long svgBuildTimeStart = System.currentTimeMillis();
            LOG.info("setSvgImage - start", null);

            // Set preference indicating SVG is being packed, in order to track crashes:
            SharedPreferences.Editor editor = context.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE).edit();
            String key = Integer.toString(svgResId);
            // The marker must be on disk before parsing starts, so that a process killed mid-parse
            // leaves it behind; apply is only a fallback when commit fails.
            if (!editor.putBoolean(key, true).commit()) {
                editor.putBoolean(key, true).apply();
            }

            // If the build throws, the key stays set and hasCrashedDuringSvg will report it.
            SVG svgDocument;
            try {
                svgDocument = SVG.getFromResource(context.getResources(), svgResId);
            } catch (SVGParseException e) {
                throw new IllegalArgumentException(e);
            }

            // SVG packed with no exception, so remove pref, but not synchronously:
            editor.remove(key).apply();

            picture = svgDocument.renderToPicture();

            LOG.info("setSvgImage - time to build: " + (System.currentTimeMillis() - svgBuildTimeStart) + " milliseconds", null);
            pictureCache.put(svgResId, picture);
        } else {
            LOG.info("setSvgImage - found in cache", null);
        }
        return picture;
    }

    /**
     * Returns null on a bad id, a MATCH_PARENT size, an out-of-memory error or any parse failure.
     */
    @Nullable
    public static Bitmap getSvgBitmap(final int svgResId, final int width, final int height, final Context context) {

        if (svgResId <= 0) {
            LOG.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        }

        // -1 is the MATCH_PARENT layout value; other negatives such as WRAP_CONTENT are not
        // rejected here and will fail in createBitmap.
        if (width == -1 || height == -1) {
            LOG.error("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        }

        try {
            Bitmap bitmap = null;

            WeakReference<Bitmap> bitmapRef = bitmapCache.get(svgResId);
            if (bitmapRef != null) {
                bitmap = bitmapRef.get();
            }

            // The cache holds one bitmap per id, so asking for a new size replaces the entry
            // stored for the old size.
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Picture picture = pictureCache.get(svgResId);

                if (picture == null) {
                    long svgBuildTimeStart = System.currentTimeMillis();
                    LOG.info("setSvgImage - start", null);
                    picture = SVG.getFromResource(context.getResources(), svgResId).renderToPicture();
                    LOG.info("setSvgImage - time to build: " + (System.currentTimeMillis() - svgBuildTimeStart) + " milliseconds", null);

                    pictureCache.put(svgResId, picture);
                } else {
                    LOG.info("setSvgImage - found in cache", null);
                }

                // The picture is stretched to the full bitmap without the aspect correction that
                // SvgSizer applies.
                new Canvas(bitmap).drawPicture(picture, new Rect(0, 0, width, height));
                bitmapRef = new WeakReference<Bitmap>(bitmap);
                bitmapCache.put(svgResId, bitmapRef);
            }

            return bitmap;

        } catch (OutOfMemoryError error) {
            LOG.error("setSvgImage - OutOfMemory exception thrown: ", error);
            ErrorReporter.reportException(error);
            // Clear out the memory caches to avoid crashes caused by bitmap size and hits when attempting to display
            clearBitmapCache();
        } catch (Throwable throwable) {
            LOG.error("Error parsing svg", throwable);
            ErrorReporter.reportException(throwable);
        }
        return null;
    }

    public static boolean hasCrashedDuringSvg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE);
        Map<String, ?> svgResIds = prefs.getAll();
        LOG.error("hasCrashedDuringSvg(): Number of SVGs = " + svgResIds.size(), null);
        // Any key left in the preference file means an SVG build started and did not finish.
        return svgResIds.size() > 0;
    }

    /**
     * Generates a bitmap for the specified dimensions and sets the bitmap to the imageView.
     *
     * @param imageView   The imageView that needs to display the SVG.
     * @param svgResId    The SVG resource.
     * @param width       The desired width
     * @param height      The desired height
     * @param context     The calling context.
     */
    public static void setSvgImage(final ImageView imageView, final int svgResId, final int width, final int height, final Context context) {
        applySvgImage(imageView, svgResId, width, height, context, false, 0, false, false);
    }

    /**
     * Adjusts a requested size to the SVG's aspect ratio and computes the horizontal offset that
     * centres the drawing.
     */
    public static class SvgSizer {
        private int width;
        private int height;
        private int xOffset;
        private boolean preserveWidth;
        private Picture svgPicture;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getXOffset() {
            return xOffset;
        }

        public void setDimensions(int width, int height, boolean preserveWidth, Picture svgPicture) {
            this.width = width;
            this.height = height;
            this.preserveWidth = preserveWidth;
            this.svgPicture = svgPicture;
            // The offset is reset here so that a reused instance does not keep a value from an
            // earlier call.
            xOffset = 0;

            if (svgPicture != null) {
                int svgWidth = svgPicture.getWidth();
                int svgHeight = svgPicture.getHeight();

                if (svgHeight > 0 && height > 0) {
                    float svgAspectRatio = (float)svgWidth / svgHeight;
                    float aspectRatio = (float)width / height;

                    // Differences up to 0.05 in width-to-height ratio are accepted as is; larger
                    // ones resize one side.
                    if (Math.abs(svgAspectRatio - aspectRatio) > 0.05) {
                        LOG.warn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion", null);
                        if (!preserveWidth) {
                            // Example: a 200x100 SVG with a 100x100 request changes the width to
                            // 200 and leaves the height at 100.
                            this.width = (int)(height * svgAspectRatio);
                        } else {
                            this.height = (int)(width / svgAspectRatio);
                        }
                    }

                    // Half the change in width; with the example above the offset is (100-200)/2 =
                    // -50. When only the height changes the offset stays 0.
                    xOffset = (width - this.width) / 2;
                    LOG.info("setSvgImage - svgWidth:" + svgWidth + " svgHeight:" + svgHeight + " originalWidth:" + width
                            + " width:" + this.width + " originalHeight:" + height
                            + " height:" + this.height + " svgAspectRatio:" + svgAspectRatio
                            + " aspectRatio:" + ((float) this.width / this.height) + " xOffset:" + xOffset, null);
                } else {
                    // A zero height would divide by zero in the ratio, so the requested size is
                    // kept unchanged.
                    LOG.error("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                }
            } else {
                LOG.error("setSvgImage - picture is null", null);
            }
        }

        public SvgSizer() {}

        public SvgSizer(int width, int height, boolean preserveWidth, Picture svgPicture) {
            setDimensions(width, height, preserveWidth, svgPicture);
        }
    }

    /**
     * Generates a bitmap for the specified dimensions and sets the bitmap to the imageView. When called on the main
     * thread and no matching bitmap is cached, the work is restarted in a background thread.
     *
     * @param imageView         The imageView that needs to display the SVG.
     * @param svgResId          The SVG resource.
     * @param width             The desired width
     * @param height            The desired height
     * @param context           The calling context.
     * @param preserveWidth     If this is true, the given width will be preserved and the height may vary as long as it doesn't distort.
     * @param radiusPx          If this is greater than zero, render the resulting bitmap with rounded corners with given radius in pixels.
     * @param applyTopCorners   If true, round the upper corners with the given radius.
     * @param applyBottomCorners If true, round the lower corners with the given radius.
     */
    public static void applySvgImage(final ImageView imageView, final int svgResId, final int width, final int height, final Context context,
                                     final boolean preserveWidth, final int radiusPx, final boolean applyTopCorners, final boolean applyBottomCorners) {

        if (Evernote.hasRepeatedSvgCrash()) {
            LOG.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            LOG.error("setSvgImage - imageView is null; aborting!", null);
            return;
        }

        if (context == null) {
            LOG.error("setSvgImage - context is null; aborting!", null);
            return;
        }

        if (svgResId <= 0) {
            LOG.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return;
        }

        if (width == -1 || height == -1) {
            LOG.error("setSvgImage - illegal layout width and height; aborting!", null);
            return;
        }

        // The view is cleared first so that it shows nothing while the background render runs,
        // instead of an old image.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            imageView.setImageBitmap(null);
        }

        try {
            Bitmap bitmap = null;

            WeakReference<Bitmap> bitmapRef = bitmapCache.get(svgResId);
            if (bitmapRef != null) {
                bitmap = bitmapRef.get();
            }

            // If the combination of request / bitmap dimensions don't work then re-create it
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                // On the main thread a cache miss only spawns a thread and returns; the bitmap is
                // built and set from there.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    // We have not retrieved the bitmap yet, re-start the process in a new thread
                    LOG.info("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                    new Thread() {
                        public void run() {
                            // The retry keeps preserveWidth and the corner rounding.
                            applySvgImage(imageView, svgResId, width, height, context, preserveWidth, radiusPx, applyTopCorners, applyBottomCorners);
                        }
                    }.start();
                    return;
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Picture picture = getSvgPicture(svgResId, context);
                SvgSizer svgSizer = new SvgSizer(width, height, preserveWidth, picture);
                int xOffset = svgSizer.getXOffset();
                int w = svgSizer.getWidth();
                int h = svgSizer.getHeight();

                // The bitmap has the requested size, while the picture is drawn at the sized
                // dimensions shifted by xOffset; any part beyond the bitmap is cut off.
                new Canvas(bitmap).drawPicture(picture, new Rect(xOffset, 0, w + xOffset, h));
                bitmapRef = new WeakReference<Bitmap>(bitmap);
                bitmapCache.put(svgResId, bitmapRef);
            }

            // Rounding is applied once, both for a cache hit and for a bitmap posted from a
            // background thread.
            final Bitmap finalBitmap = ViewUtils.roundCorners(bitmap, radiusPx, applyTopCorners, applyBottomCorners);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                imageView.setImageBitmap(finalBitmap);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(finalBitmap);
                    }
                });
            }

        } catch (OutOfMemoryError error) {
            LOG.error("setSvgImage - OutOfMemory exception thrown: ", error);
            ErrorReporter.reportException(error);
        } catch (Throwable throwable) {
            LOG.error("Error parsing svg", throwable);
            ErrorReporter.reportException(throwable);
        }
    }

    /**
     * Generates a bitmap for the specified dimensions and sets the bitmap to the imageView. The dimensions are taken
     * directly from the layout.
     *
     * @param imageView         The imageView that needs to display the SVG.
     * @param svgResId          The SVG resource.
     * @param context           The calling context.
     */
    public static void setSvgImageToLayoutSize(ImageView imageView, int svgResId, Context context) {

        if (Evernote.hasRepeatedSvgCrash()) {
            LOG.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            LOG.error("setSvgImage - imageView is null; aborting!", null);
            return;
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The raw layout params are passed; MATCH_PARENT aborts in applySvgImage.
        setSvgImage(imageView, svgResId, params.width, params.height, context);
    }
}
