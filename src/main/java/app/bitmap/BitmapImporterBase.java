/*
 * Decodes an image from a content URI into one bitmap whose long edge is at most 2048 pixels,
 * turned upright according to its EXIF orientation. A bounds-only pass gets the size. A region
 * decoder then reads the full-resolution image in horizontal strips of about 1 MB each. Each strip
 * is scaled, rotated and drawn at its place in the target canvas, so the whole source is never
 * held in memory at once.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import app.util.bitmap.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapImporterBase implements ImageSource {
    protected ContentResolver resolver;

    public BitmapImporterBase(Context context) {
        this.resolver = context.getContentResolver();
    }

    public Bitmap importBitmap(Uri contentUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The resolver is read through this cast, so calling the method on a subclass other than
        // ContentBitmapImporter throws ClassCastException.
        ContentBitmapImporter contentBitmapImporter = (ContentBitmapImporter) this;
        options.inJustDecodeBounds = true;
        InputStream is = contentBitmapImporter.resolver.openInputStream(contentUri);
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; the stream is
        // consumed, which is why a second stream is opened below.
        BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), options);
        is.close();
        options.inScaled = false;
        options.inJustDecodeBounds = false;
        int longEdge;
        if (options.outHeight > options.outWidth) {
            longEdge = options.outHeight;
        } else {
            longEdge = options.outWidth;
        }
        // Only shrinks, never enlarges: a 4096-pixel long edge gives 0.5, while 1000 gives 2.048,
        // which is clamped to 1.
        float factor = 2048.0f / ((float) longEdge);
        if (factor > 1.0f) {
            factor = 1.0f;
        }
        InputStream rgnStream = contentBitmapImporter.resolver.openInputStream(contentUri);
        BitmapRegionDecoder rgnDecoder = BitmapRegionDecoder.newInstance(rgnStream, false);
        int bytesPerPixel;
        // The preferred config is fixed to ARGB_8888 above, so the 4-bytes-per-pixel branch is the
        // one taken.
        if (options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
            bytesPerPixel = 4;
        } else if (options.inPreferredConfig == Bitmap.Config.RGB_565) {
            bytesPerPixel = ImageFormat.getBitsPerPixel(4) / 8;
        } else {
            throw new IllegalArgumentException("Can't calculate size for format");
        }
        // Rows per decoded strip so that each strip stays around 1 MB
        int bufferHeightPixels = 1048576 / ((options.outWidth * bytesPerPixel) / 1);
        ExifOrientation exifOrientation = ExifOrientation.readExif(contentBitmapImporter.resolver, contentUri);
        int scaledWidth;
        int scaledHeight;
        // When orientation is not 6 or 8 the two names are swapped relative to the source. The
        // bitmap below is created with scaledHeight first, which gives the scaled source
        // dimensions for upright images and exchanged ones for quarter turns.
        if (exifOrientation.getOrientation() == 6 || exifOrientation.getOrientation() == 8) {
            scaledWidth = (int) ((((float) options.outWidth) * factor) + 0.5f);
            scaledHeight = (int) ((((float) options.outHeight) * factor) + 0.5f);
        } else {
            scaledWidth = (int) ((((float) options.outHeight) * factor) + 0.5f);
            scaledHeight = (int) ((((float) options.outWidth) * factor) + 0.5f);
        }
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        int rotationAngle = exifOrientation.getRotation();
        // Rotation about the origin moves content into negative coordinates; these offsets shift
        // it back, for example by scaledHeight horizontally for a 90 degree turn.
        int translateX = (exifOrientation.getOrientation() == 6 || exifOrientation.getOrientation() == 3) ? scaledHeight : 0;
        int translateY = (exifOrientation.getOrientation() == 3 || exifOrientation.getOrientation() == 8) ? scaledWidth : 0;
        Float bufferHeightPixelsScaled = factor * ((float) bufferHeightPixels);
        float destYPixels = 0.0f;
        Paint p = new Paint();
        Rect sourceRect = new Rect();
        Matrix transform = new Matrix();
        Bitmap combinedBitmap = BitmapLoader.loadBitmap("OverGingerbreadBitmapImporter", scaledHeight, scaledWidth, options.inPreferredConfig);
        Canvas c = new Canvas(combinedBitmap);
        // destYActual is the strip's bottom row in the source, and the loop runs one extra step so
        // that a final partial strip is read. For a 4096 by 3072 image, strips are 64 rows, giving
        // 48 strips; a height of 3100 adds one more strip covering rows 3072 to 3100.
        int destYActual = bufferHeightPixels;
        while (destYActual < originalHeight + bufferHeightPixels) {
            if (destYActual > originalHeight) {
                sourceRect.set(0, destYActual - bufferHeightPixels, originalWidth, originalHeight);
            } else {
                sourceRect.set(0, destYActual - bufferHeightPixels, originalWidth, destYActual);
            }
            Bitmap segBM = rgnDecoder.decodeRegion(sourceRect, options);
            // A strip the decoder cannot produce is skipped, which leaves that band of the result
            // empty.
            if (segBM != null) {
                transform.reset();
                transform.setScale(factor, factor);
                // Order matters: scale first, then move down by the scaled offset, then rotate and
                // shift into the canvas.
                transform.postTranslate(0.0f, destYPixels);
                transform.postRotate((float) rotationAngle);
                transform.postTranslate((float) translateX, (float) translateY);
                c.drawBitmap(segBM, transform, p);
                segBM.recycle();
            }
            destYActual += bufferHeightPixels;
            destYPixels += bufferHeightPixelsScaled;
        }
        rgnDecoder.recycle();
        rgnStream.close();
        return combinedBitmap;
    }
}
