/*
 * Gives each loader an image source and a folder manager built from the context. It also creates
 * DocumentInfo objects that point at the folder manager's directory and at a metadata.json file
 * inside it. Subclasses use imageSource and the createDocumentInfo variants from their
 * loadInBackground methods.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import app.bitmap.ImageSource;
import app.document.DocumentInfo;
import app.factory.ContextProviderFactory;
import app.factory.ContextStorageFactory;
import app.folder.FolderManager;

import java.io.File;
import java.io.IOException;

public abstract class EvernoteInformationLoader<D> extends AsyncTaskLoader<D> {

    /**
     * Package-private so that subclasses in this package can read it.
     */
    ImageSource imageSource;
    FolderManager folderManager;

    public EvernoteInformationLoader(Context context) {
        super(context);

        imageSource = new ContextStorageFactory(context).createStorage();
        folderManager = new ContextProviderFactory(context).createProvider();


        PreferenceManager.getDefaultSharedPreferences(getContext());
    }


    /**
     * Creates an empty metadata.json if none exists and keeps an existing one unchanged.
     * createNewFile throws IOException if the directory itself is missing.
     */
    protected DocumentInfo createDocumentInfo() throws IOException {
        DocumentInfo documentInfo = new DocumentInfo();

        File directory = folderManager.getDirectory();
        File file = new File(directory, "metadata.json");

        if (!file.exists()) {
            file.createNewFile();
        }

        documentInfo.setExternalStorageDirectory(directory);
        documentInfo.setMetadataFile(file);


        return documentInfo;
    }

    /**
     * When the intent has no extras, no data URI is recorded, even if the intent carries data.
     * When it has extras, getData may still set a null URI.
     */
    protected DocumentInfo createDocumentInfo(Intent intent) throws IOException {
        if (intent.getExtras() == null) {
            return createDocumentInfo();
        }

        DocumentInfo documentInfo = new DocumentInfo();

        documentInfo.setDataUri(intent.getData());

        File directory = folderManager.getDirectory();
        File file = new File(directory, "metadata.json");

        if (!file.exists()) {
            file.createNewFile();
        }

        documentInfo.setExternalStorageDirectory(directory);
        documentInfo.setMetadataFile(file);
        return documentInfo;
    }
}
