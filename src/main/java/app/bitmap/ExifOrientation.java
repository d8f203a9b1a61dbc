/*
 * Reads the EXIF orientation tag of a content URI's image and maps it to a rotation in degrees
 * that callers use to turn the image upright.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {
    private int orientation;
    private int rotation;

    public static ExifOrientation readExif(ContentResolver resolver, Uri contentUri) throws IOException {
        ExifOrientation exif = new ExifOrientation();
        try (InputStream is = resolver.openInputStream(contentUri)) {
            // A missing tag reads as 1.
            exif.orientation = new ExifInterface(is).getAttributeInt("Orientation", 1);
        }
        // 6 maps to 90, 3 to 180 and 8 to 270; every other value, including the mirrored
        // orientations, gives 0.
        exif.rotation = exif.orientation == 6 ? 90 : exif.orientation == 3 ? 180 : exif.orientation == 8 ? 270 : 0;
        return exif;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getRotation() {
        return this.rotation;
    }
}
