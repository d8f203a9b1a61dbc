/*
 * Concrete importer that the base class's importBitmap casts to; it adds only the constructor.
 */
package app.bitmap;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(10)
public class ContentBitmapImporter extends BitmapImporterBase {
    public ContentBitmapImporter(Context context) {
        super(context);
    }
}
