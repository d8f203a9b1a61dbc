/*
 * Produces bitmaps for thumbnails from content URIs. getImageBounds reads only an image's
 * dimensions. getThumbBitmap decodes with power-of-two subsampling, then scales and rotates to the
 * exact size. getOptimisedUriThumbBitmap picks a decoding route by URI kind and reuses
 * getThumbBitmap for images. All three share one static temp buffer and lock it while a platform
 * decode call runs. Failures are logged and yield null instead of throwing.
 */
package app.support;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.evernote.client.Account;
import com.evernote.ui.helper.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;

import logging.Logger2;

public class ThumbnailLoader {

    @SuppressWarnings("hiding")
    protected static final Logger2 LOG = new Logger2(ThumbnailLoader.class.getSimpleName(), null);

    private static ThumbnailLoader instance;
    // buffer needed to reduce heap memory consumption.
    private static byte[] buffer = new byte[32 * 1024];

    /**
     * With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth,
     * outHeight and the MIME type in the returned options. A null result means the stream could
     * not be opened or reading failed.
     */
    @SuppressWarnings("deprecation")
    public static synchronized BitmapFactory.Options getImageBounds(final Context context, final Uri imageUri) {

        InputStream is = null;
        try {
            final BitmapFactory.Options imageBounds = new BitmapFactory.Options();
            is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) {
                return null;
            }

            // read image size
            imageBounds.inJustDecodeBounds = true;
            imageBounds.inTempStorage = buffer;
            // Static synchronized methods lock the class and instance methods lock the instance,
            // so only this lock on the buffer keeps two decodes from using it at once.
            synchronized (buffer) {
                BitmapFactory.decodeStream(is, null, imageBounds);
            }

            return imageBounds;
        } catch (Exception | OutOfMemoryError ex) {
            LOG.error("getImageDimensions()::ex" + ex.toString(), ex);
            return null;
        } finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // result is already decided.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException ignored) {
            }
        }


    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Get a thumbnail bitmap
     *
     * @param context       - Context
     * @param imageUri      - path or resource for image
     * @param thumbWidth    - the thumbnail width
     * @param thumbHeight   - thumbnail height
     * @param bitmapWidth   - actual bitmap width
     * @param bitmapHeight  - actual bitmap height
     * @param rotation      - rotation in degrees, or 0
     * @return the Bitmap, or null if it fails
     */
    @SuppressWarnings("deprecation")
    public synchronized Bitmap getThumbBitmap(final Context context, final Uri imageUri, final int thumbWidth,
                                               final int thumbHeight, final int bitmapWidth, final int bitmapHeight,
                                               final int rotation) {
        InputStream is = null;
        Bitmap img = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) {
                return null;
            }

            // We need to come up with a scale
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                options.outHeight = thumbHeight;
                options.outWidth = thumbWidth;
            } else {
                int scale = 1;
                int sampleSize = 1;

                // Finds the largest power of two that keeps both sampled sides above the
                // thumbnail. For an 800x600 source and a 100x100 thumb, scale runs 1, 2, 4 and
                // stops at 8, since 800/8 is not above 100. That leaves inSampleSize 4 and a
                // 200x150 decode.
                while (thumbWidth < bitmapWidth / (scale) && thumbHeight < bitmapHeight / (scale)) {
                    sampleSize = scale;
                    scale *= 2;
                }
                options.inSampleSize = sampleSize;
            }
            // Get the bitmap
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha channel, halving memory compared
            // with ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = buffer;
            options.inDither = true;
            final Bitmap fullImg;
            synchronized (buffer) {
                fullImg = BitmapFactory.decodeStream(is, null, options);
            }
            if (fullImg == null) {
                return null;
            }

            // Scaling to the exact thumbnail size ignores aspect ratio, so the 200x150 decode
            // becomes 100x100. The decoded bitmap is recycled only when a new one was actually
            // created.
            if (options.outWidth != thumbWidth || options.outHeight != thumbHeight) {
                final Bitmap scaledImg = Bitmap.createScaledBitmap(fullImg, thumbWidth, thumbHeight, false);
                if (scaledImg != fullImg) {
                    fullImg.recycle();
                }
                img = scaledImg;
            } else {
                img = fullImg;
            }
            // Rotate the image, if necessary.
            if (rotation != 0) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // If createBitmap throws, img has not been replaced yet, so the catch blocks
                // return the unrotated thumbnail.
                final Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                if (img != rotatedImg) {
                    img.recycle();
                    img = rotatedImg;
                }
            }
        } catch (final Exception ex) {
            LOG.error("getThumbBitmap()::ex" + ex.toString(), ex);
        } catch (final OutOfMemoryError er) {
            LOG.error("getThumbBitmap()::er" + er.toString(), er);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException ignored) {
            }
        }
        return img;
    }

    /**
     * Synchronized on the instance like getThumbBitmap, which it calls reentrantly. The options
     * built here apply only to the video media branch, where kinds is passed to the platform video
     * thumbnail lookup.
     */
    public synchronized Bitmap getOptimisedUriThumbBitmap(final Account account, final Context ctx, final Uri uri, final int kinds, final int dstWidth, final int dstHeight) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = dstWidth;
        options.outHeight = dstHeight;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTempStorage = buffer;

        try {
            if (NetworkUtils.isImageUri(uri)) {
                bmp = getThumbBitmap(ctx, uri, dstWidth, dstHeight, 0, 0, 0);
            } else if (NetworkUtils.isVideoMediaUri(uri)) {
                final ContentResolver cr = ctx.getContentResolver();
                final long id = ContentUris.parseId(uri);
                synchronized (buffer) {
                    bmp = MediaStore.Video.Thumbnails.getThumbnail(cr, id, kinds, options);
                }
            } else if (NetworkUtils.isVideoFilePath(uri.toString())) {
                try {
                    // Takes the URI text from its eighth character on as the file path.
                    // extractThumbnail then center-crops and scales the MINI_KIND frame to the
                    // requested size.
                    final String videoPath = uri.toString().substring(7);
                    bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    bmp = ThumbnailUtils.extractThumbnail(bmp, dstWidth, dstHeight);
                } catch (Exception e) {
                    LOG.error("getOptimisedUriThumbBitmap", e);
                }
            } else if (NetworkUtils.isResourceUri(uri)) {
                String mime = null;
                int btmHeight = 0;
                int btmWidth = 0;
                boolean foundMime = false;
                Cursor cursor = null;
                try {
                    // Only a row marked cached is used. The first row's mime, width and height
                    // choose the route, and without such a row bmp stays null.
                    cursor = account.getProvider().query(uri, new String[]{"guid", "mime", "width", "height"}, "cached = '1'", null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        mime = cursor.getString(1);
                        btmWidth = cursor.getInt(2);
                        btmHeight = cursor.getInt(3);
                        foundMime = true;
                    }
                } catch (Exception e) {
                    LOG.error("getOptimisedUriThumbBitmap", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (foundMime) {
                    if (mime.startsWith("image")) {
                        // Known source dimensions let getThumbBitmap subsample before it scales.
                        bmp = getThumbBitmap(ctx, uri, dstWidth, dstHeight, btmWidth, btmHeight, 0);
                    } else if (mime.startsWith("video")) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(ctx, uri);
                            bmp = retriever.getFrameAtTime();
                        } finally {
                            retriever.release();
                        }
                        bmp = ThumbnailUtils.extractThumbnail(bmp, dstWidth, dstHeight);
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable also covers OutOfMemoryError; whatever bmp held when the failure happened
            // is returned.
            LOG.error("getOptimisedUriThumbBitmap", e);
        }

        // A URI matching none of the branches returns null.
        return bmp;
    }

}
