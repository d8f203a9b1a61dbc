package app.signature;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import logging.Logger2;

public class BitmapSaver {

    /**
     * Save provided bitmap to the file
     * @param bitmap Bitmap to save
     * @param outFile File output file, path shall be prepared
     * @param png true==save as PNG, false=save as JPG
     * @return Op result, true == success
     */
    public static boolean saveBitmap(final Bitmap bitmap, final File outFile, final boolean png) {
        // Returns false instead of throwing; a null bitmap is not checked and would throw.
        if(outFile==null) {
            Logger2.warn("-------------- saveBitmapAsPng() outFile==null");
            return(false);
        }
        OutputStream out = null;
        try {
            // Opening truncates or creates the file; a missing parent directory ends in false.
            out = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
        } catch(FileNotFoundException ex) {
            Logger2.warn("-------------- saveBitmapAsPng() FileNotFoundException(MARKUP_FILE_IN_NAME)");
            return(false);
        }
        // The compress result is kept, so a true return means the bitmap was written and the file
        // closed.
        final boolean ok;
        if (png)
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        else
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if(out!=null)
            try {
                out.flush();
                out.close();
            } catch(Exception ex){
                Logger2.warn("-------------- saveBitmap() out.close() exception");
                return(false);
            }
        return(ok);
    }

    /**
     * Read image file, downsample it to limited size and save the result
     */
    public static boolean downsampleAndSave(final File inFile, final File outFile, int maxWidth, int maxHeight, final boolean png) {
        // Throws on a null inFile; an unreadable or non-image file ends in BAD_IMAGE_FILE.
        final String inFilePathname = inFile.getAbsolutePath();
        // Get source image dimensions
        Point baseWH = new Point();
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        // Reads only the header dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFilePathname, options);
        baseWH.x = options.outWidth;
        baseWH.y = options.outHeight;
        if(baseWH.x<=0 || baseWH.y<=0)
            throw(new MarkupControlException(MarkupControlException.BAD_IMAGE_FILE));
        // Calculate desired downscaling
        int factorInt = 2;
        // Doubles the power-of-two factor until the scaled size drops below the limit, then the
        // halving below keeps the last factor that still met or exceeded it. Example: width 4000,
        // maxWidth 1000 gives 2, 4 (1000>=1000), 8 (500), then back to 4. A limit of zero or less
        // is ignored.
        while((maxWidth>0 && (baseWH.x/factorInt)>=maxWidth) ||
              (maxHeight>0 && (baseWH.y/factorInt)>=maxHeight))
            factorInt *= 2;
        // Can leave the factor at 1, which decodes at full size when the image is already within
        // limits.
        factorInt /= 2;
        // Downscaling finally
        Bitmap finalBitmap = null;
        {
            boolean tryNext;
            // Up to four decode attempts, each retry doubling the sample size, so the last try
            // uses eight times the first factor.
            int tryCount = 4;
            do {
                tryNext = false;
                options = new BitmapFactory.Options();
                options.inDither = true;
                options.inSampleSize = factorInt;
                try {
                    finalBitmap = BitmapFactory.decodeFile(inFilePathname, options);
                    // A null decode is turned into an exception so it takes the same retry path as
                    // an out-of-memory error.
                    if (finalBitmap == null)
                        throw (new MarkupControlException(MarkupControlException.BAD_IMAGE_FILE));
                } catch (Throwable th) {
                    // Try to save memory
                    if (finalBitmap != null)
                        finalBitmap.recycle();
                    finalBitmap = null;
                    Logger2.warn("!!!!!!!!!!!!!!!-----  getBitmap(): Throwable catched: Image downsampling");
                    // Runs after dropping the failed bitmap so the next, smaller decode has memory
                    // to use.
                    Runtime.getRuntime().gc();
                    if (--tryCount <= 0)
                        throw (new MarkupControlException(MarkupControlException.NOT_ENOUGH_MEMORY));
                    tryNext = true;
                    factorInt *= 2;
                }
            } while (tryNext);
        }
        if(finalBitmap==null)
            return false;
        // The result is written to the output file; without one (ThumbnailQueue passes null) it
        // is written over the input file
        return saveBitmap(finalBitmap, outFile != null ? outFile : inFile, png);
    }

}
