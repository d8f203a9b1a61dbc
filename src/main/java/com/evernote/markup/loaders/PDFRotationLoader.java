package com.evernote.markup.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import app.document.EditorState;
import producer.FileBacked;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.io.File;

/**
 * Builds an EditorState for an existing file; returns null on any failure.
 */
public class PDFRotationLoader extends AsyncTaskLoader {

    private final File file;
    private final DaltetroMultipageDomDocument document;
    private String fileName;
    private Uri uri;

    public PDFRotationLoader(
            Context context,
            DaltetroMultipageDomDocument document,
            File file,
            String filename,
            String title,
            Uri uri) {
        super(context);

        this.file = file;
        this.document = document;
        // The filename argument is the initial name; loadInBackground takes the null branch only
        // when none is given.
        fileName = filename;
        this.uri = uri;
    }

    @Override
    public Object loadInBackground() {
        try {
            FileBacked fileBacked = new FileBacked();

            fileBacked.setFile(this.file);
            fileBacked.load();

            // Two independent wrappers over the same file become the primary and secondary styles;
            // the modified flag comes from the secondary one.
            FileBacked fileBacked2 = new FileBacked();

            fileBacked2.setFile(this.file);
            fileBacked2.load();

            EditorState state = new EditorState();

            state.setDocument(this.document);
            state.setFile(this.file);
            state.setUri(this.uri);
            state.setPrimaryStyle(fileBacked2);
            state.setSecondaryStyle(fileBacked);

            // The title is read but not used; without a given name, the name ends up as an empty
            // string and stays so on reload.
            if (this.fileName == null) {
                fileBacked.readTitle();
                this.fileName = "";
            }

            state.setFileName(this.fileName);
            state.setModified(fileBacked.isModified());

            return state;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }
}
