/*
 * Allocates bitmaps and logs each one with the caller's name and the allocation size in readable
 * decimal units.
 */
package app.util.bitmap;

import android.graphics.Bitmap;

import logging.Logger2;

import java.util.Locale;

public class BitmapLoader {
    public static Bitmap loadBitmap(String caller, int width, int height, Bitmap.Config config) {
        Bitmap bmp = Bitmap.createBitmap(width, height, config);

        Logger2.log("loadBitmap - allocated bitmap from caller, " + caller + ", with size = " + getBitmapSize(bmp));

        return bmp;
    }

    protected static String getBitmapSize(Bitmap bmp) {
        long size;

        if (bmp == null) {
            Logger2.log("getBitmapSize - bitmap is null; returning -1");
            size = -1;
        } else {
            size = bmp.getAllocationByteCount();
        }

        String str;

        if (size < 1000) {
            str = size + " B";
        } else {
            // exp counts whole powers of 1000, so 2,500,000 bytes gives exp 2, letter M and "2.5
            // MB"; below 1000, including -1 for a null bitmap, the plain byte count is shown.
            int exp = (int) (Math.log(size) / Math.log(1000));
            String pre = String.valueOf("kMGTPE".charAt(exp - 1));

            str = String.format(Locale.US, "%.1f %sB", size / Math.pow(1000, exp), pre);
        }

        return str;
    }
}
