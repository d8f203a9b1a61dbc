package app.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads the bitmap an image URI points at.
 */
public interface ImageSource {
    Bitmap importBitmap(Uri contentUri) throws IOException;
}
