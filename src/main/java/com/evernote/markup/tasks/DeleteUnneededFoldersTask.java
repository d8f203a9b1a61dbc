/*
 * Background cleanup that first deletes the storage directories of the DocumentInfo objects passed
 * in, then prunes stale folders under the provider's root folder. A root subfolder is removed only
 * if it was last modified before the cutoff and its name parses as a UUID.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.factory.ContextProviderFactory;

import app.document.DocumentInfo;

import app.folder.FolderManager;

public class DeleteUnneededFoldersTask extends AsyncTask<DocumentInfo, Void, Void> {

    private long cutoffTime;
    FolderManager folderHolder;

    public DeleteUnneededFoldersTask(Context context) {
        folderHolder = new ContextProviderFactory(context).createProvider();
        // The cutoff is fixed at construction: 24 × 60 × 60 × 1000 = 86,400,000 ms, one day before
        // the task object was created.
        cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
    }

    /**
     * Does nothing when there is no folder manager or the root folder cannot be listed. Plain
     * files in the root are always left alone.
     */
    private void deleteAllOldFolders() throws IOException {

        if (folderHolder == null) {
            return;
        }
        File durableStorage = folderHolder.getRootFolder();
        if (durableStorage.listFiles() == null) {
            return;
        }
        for (File file : durableStorage.listFiles()) {
            if (!file.isDirectory()) {
                continue;
            }
            try {
                if (file.lastModified() < cutoffTime) {
                    // throws for folder names that are not UUIDs, so those folders are kept
                    UUID.fromString(file.getName());
                    deleteFiles(file);
                }
            } catch (IllegalArgumentException ignored) {
            }

        }
    }

    /**
     * Deletes one level deep: each direct child first, then the folder itself.
     */
    private void deleteFiles(File mainFolder) {
        if (mainFolder == null) {
            return;
        }
        if (mainFolder.isDirectory()) {
            File[] files = mainFolder.listFiles();
            for (File file : files) {
                file.delete();
            }
            mainFolder.delete();
        } else {
            mainFolder.delete();
        }
    }

    @Override
    protected Void doInBackground(DocumentInfo... params) {
        // A null array or null entries are skipped; the old-folder sweep still runs after the
        // loop.
        if (params == null) {
            return null;
        }
        for (DocumentInfo provider : params) {
            if (provider == null) {
                continue;
            } else {
                File mainFolder=provider.getExternalStorageDirectory();
                if(mainFolder!=null){
                    deleteFiles(mainFolder);
                }
            }
        }
        try {
            deleteAllOldFolders();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
