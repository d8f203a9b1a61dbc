/*
 * Builds a document around a single bitmap imported from a URI and saves that bitmap into the
 * document's storage directory. The inherited imageSource must be a BitmapImporterBase. The bitmap
 * becomes the one child added to the background layer of a new document sized to the bitmap and
 * scaled by the display density. The result is a Pair of info and document, or null when no bitmap
 * is imported or any step throws.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Pair;

import app.bitmap.BitmapImporterBase;
import app.document.DocumentInfo;

import com.evernote.skitchkit.models.DaltetroDomBitmapImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class DaltetroDomFromImageLoader extends EvernoteInformationLoader<Pair<DocumentInfo, DaltetroDomDocument>> {

    private Uri uri;
    private DocumentInfo info;

    public DaltetroDomFromImageLoader(
            Context context, Uri uri, DocumentInfo info) {
        super(context);

        this.uri = uri;
        this.info = info;
    }

    @Override
    public Pair<DocumentInfo, DaltetroDomDocument> loadInBackground() {
        try {
            // Info passed in from DaltetroDomDocumentLoader is reused; only standalone use creates a
            // new one.
            if (info == null) {
                info = createDocumentInfo();
            }

            // The same UUID identifies the bitmap inside the document and names its saved file,
            // which links the two.
            UUID uuid = UUID.randomUUID();
            // If imageSource is some other kind, the cast throws ClassCastException; it is caught
            // below and the method returns null.
            Bitmap bitmap = ((BitmapImporterBase) imageSource).importBitmap(uri);

            if (bitmap == null) {
                return null;
            }

            try {
                // Any failure reading EXIF data is swallowed, so an image without a readable local
                // path still loads.
                ExifInterface exif = new ExifInterface(uri.getPath());

                String date = exif.getAttribute(ExifInterface.TAG_DATETIME);

                if (date == null) {
                    date = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
                }


            } catch (Exception e) {
            }

            DaltetroDomDocument document = new DaltetroDomDocumentImpl(
                    bitmap.getWidth(),
                    bitmap.getHeight());

            DaltetroDomBitmapImpl daltetroDomBitmapImpl = new DaltetroDomBitmapImpl(
                    uuid,
                    bitmap);

            document.getBackgroundLayer().getChildren().add(daltetroDomBitmapImpl);
            // For example, a density of 2.0 means one density-independent pixel covers two screen
            // pixels.
            document.setDeviceScale(getContext().getResources().getDisplayMetrics().density);

            // The file name is just the UUID string, with no extension.
            File file = new File(info.getExternalStorageDirectory(), uuid.toString());

            FileOutputStream fileOutputStream = new FileOutputStream(file);

            try {
                // Only images under 1600 pixels on both sides are saved as PNG, which ignores the
                // quality value. For example, 1200x900 is saved as PNG, while 1600x900 is saved as
                // JPEG at quality 85.
                if (bitmap.getWidth() < 1600 && bitmap.getHeight() < 1600) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                }
            } finally {
                // The stream is closed even if compression throws.
                fileOutputStream.close();
            }


            return new Pair<>(info, document);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Forces a fresh load on every start instead of delivering an earlier result.
        forceLoad();
    }
}
