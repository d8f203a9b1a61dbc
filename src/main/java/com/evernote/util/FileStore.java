package com.evernote.util;

import android.content.Context;

import com.evernote.client.Account;

import java.io.FileNotFoundException;

/**
 * Where the app keeps its files: the storage root, each user's folder, their shared, thumbnail, trash, backup and
 * log folders. {@link FileStorageManager} keeps them on the internal or external storage.
 */
public interface FileStore {

    String getBasePath() throws FileNotFoundException;

    void setUserStorage(boolean useInternal, Account account) throws FileNotFoundException;

    String getUserPath(boolean createIfNeeded) throws FileNotFoundException;

    String getItemPath(int userId) throws FileNotFoundException;

    boolean isStorageReady() throws FileNotFoundException;

    String getItemName(int userId) throws FileNotFoundException;

    String getSharedPath(int userId, boolean createIfNeeded) throws FileNotFoundException;

    String getExternalTrashPath(boolean createIfNeeded) throws FileNotFoundException;

    String getThumbPath(int userId, boolean createIfNeeded) throws FileNotFoundException;

    boolean deleteUserDirectory(int userId) throws FileNotFoundException;

    String getExternalPath(Context context) throws FileNotFoundException;

    String getLogPath() throws FileNotFoundException;

    void clearStorage(Context context);

    String getStorageRoot();

    String getBackupPath() throws FileNotFoundException;

    String getNamedPath(String fileName, boolean create) throws FileNotFoundException;

    String getSafePath(Context context);

    /** The data folder that setUserStorage chose (internal or external); throws until it is set. */
    String getCachePath() throws FileNotFoundException;

    /**
     * Moves the files of a database from before version 59 to the current layout. The older layout is lost
     * with the code that wrote it, so the files stay where they are.
     */
    default void migrateFiles(Context context) {
    }
}
