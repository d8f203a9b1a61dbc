/*
 * Loads an editable document from the intent's data on a background thread and returns a Pair of
 * DocumentInfo and document, or null if any step throws. If the data source holds no embedded
 * payload, the work is handed to DaltetroDomFromImageLoader, which builds a document around the
 * image. Otherwise the payload is extracted, the metadata file is parsed into a document, and the
 * traverser imports it before it is returned. Loading begins as soon as the loader is started.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.bitmap.BitmapImportTraverser;
import app.document.DocumentInfo;
import app.image.source.BitmapDataSource;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;

import java.io.FileReader;

public class DaltetroDomDocumentLoader extends EvernoteInformationLoader {

    private Intent intent;
    private BitmapImportTraverser traverser;
    private DocumentInfo info;

    public DaltetroDomDocumentLoader(
            Context context, Intent intent) {
        super(context);

        this.intent = intent;
    }

    @Override
    public Object loadInBackground() {
        try {
            // Throws IOException if metadata.json cannot be created; the catch below then returns
            // null.
            info = createDocumentInfo(intent);

            traverser = new BitmapImportTraverser(info, imageSource);
            BitmapDataSource dataSource = new BitmapDataSource(getContext(), info);


            if (!dataSource.hasPayload()) {
                DaltetroDomFromImageLoader daltetroDomFromImageLoader = new DaltetroDomFromImageLoader(
                        getContext(), dataSource.getDataUri(), info);

                // Runs the image loader synchronously on this same background thread and reuses
                // this info, so no second DocumentInfo is created.
                return daltetroDomFromImageLoader.loadInBackground();
            } else {
                dataSource.extractPayload(info);

                FileReader reader = new FileReader(info.getMetadataFile());
                DaltetroDomDocument document;
                try {
                    SkitchDomDocumentParser parser = new SkitchDomDocumentParser();
                    // A parse failure goes to the outer catch after the finally block has closed
                    // the reader.
                    document = parser.parse(reader);

                    traverser.importDocument(document);
                } finally {
                    // The reader is closed whether parsing and import succeed or fail.
                    reader.close();
                }

                return new Pair<>(info, document);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Forces a fresh load on every start instead of delivering an earlier result.
        forceLoad();
    }
}
