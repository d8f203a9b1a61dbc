/*
 * Contract for loading a Bitmap from a Uri using a Context; it may throw any Exception.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {
    Bitmap loadBitmap(Context context, Uri uri) throws Exception;

}
