/*
 * Contract for decoding rectangular regions of an image at a given sample size. It also reports
 * the image size for a Uri, whether decoding is available, and offers a reset.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {
    Point getSize(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isAvailable();

    void reset();

}
