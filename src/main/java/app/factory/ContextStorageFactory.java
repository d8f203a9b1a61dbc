/*
 * Holds an Android Context and wraps it in a ContentBitmapImporter, returned as an ImageSource.
 */
package app.factory;

import android.content.Context;

import app.bitmap.ContentBitmapImporter;
import app.bitmap.ImageSource;

public class ContextStorageFactory {
    private final Context context;

    public ContextStorageFactory(Context context) {
        this.context = context;
    }

    /**
     * Builds a new importer on each call; nothing is cached.
     */
    public ImageSource createStorage() {
        return new ContentBitmapImporter(context);
    }
}
