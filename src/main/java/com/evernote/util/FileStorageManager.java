/*
 * Resolves the directories the app stores data in: an external root with a .nomedia marker that is
 * cached after the first lookup, the app's internal files directory, and a per-account data path
 * chosen by setDataPath. Most path getters build on getBasePath or getCachePath, some through
 * Global2.file() rather than this instance, and create the directory with mkdirs when it is
 * missing. getCachePath and isStorageReady throw FileNotFoundException until setDataPath, directly
 * or through setUserStorage, has stored a path, so that call must come first. The path fields are
 * filled lazily, and only setUserStorage, isStorageReady and setDataPath are synchronized.
 */
package com.evernote.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StoragePathNotifier;

import java.io.File;
import java.io.FileNotFoundException;

import logging.Logger2;
import app.log2.LogRouter;
import app.support.StorageMigrator;

public class FileStorageManager implements FileStore {

    /**
     * Set by the first getExternalPath call and returned from then on, whatever context later
     * calls pass.
     */
    private String cachedRootPath;
    /**
     * Per-account data directory; null until setDataPath runs.
     */
    private String dataPath;
    protected static final Logger2 LOG = Logger2.forClass(FileStorageManager.class);

    /**
     * The useInternal flag last passed to setDataPath, which isStorageReady reports.
     */
    private boolean usesInternalStorage;
    /**
     * Internal files directory path, shared and lazily filled by getStorageRoot and getSafePath.
     */
    private String filesDirPath;


    @Override
    public String getBasePath() throws FileNotFoundException {
        return getExternalPath(Evernote.getAppContext());
    }

    @Override
    public synchronized  void setUserStorage(boolean useInternal, Account mAccount) throws FileNotFoundException {
        AccountInfo2 accountInfo = mAccount.getAccountInfo();
        setDataPath(Evernote.getAppContext(), useInternal, accountInfo);
    }

    @Override
    public String getUserPath(boolean createIfNeeded) throws FileNotFoundException {
        // The trash directory sits under the internal storage root reported by Global2.file(), and
        // no user id is involved.
        String path = Global2.file().getStorageRoot() + "/.trash";
        if(createIfNeeded){
            File dir = new File(path);
            if(!dir.isDirectory()){
                LOG.info("Making trash directory " + dir, null);
                dir.mkdirs();
            }
        }
        return path;
    }

    @Override
    public String getItemPath(int userId) throws FileNotFoundException {

        // userId 5 gives <base>/Temp/users/5, while zero or a negative id gives <base>/Temp; the
        // directory is created whenever it is missing.
        String userName = getBasePath() + (userId > 0 ? "/Temp/users/" + userId : "/Temp");
        File dir = new File(userName);
        if (!dir.isDirectory()) {
            LOG.info("Making Evernote directory " + dir, null);
            dir.mkdirs();
        }
        return userName;
    }

    @Override
    public synchronized boolean isStorageReady() throws FileNotFoundException {
        // Once a path is set, the result is the useInternal flag given to setDataPath, not whether
        // the directory exists.
        if (dataPath == null) {
            throw new FileNotFoundException();
        } else {
            return usesInternalStorage;
        }
    }

    @Override
    public String getItemName(int userId) throws FileNotFoundException {
        String tempPath;
        // For a positive id the Temp directory goes under <cache>/user-<id> and so needs
        // setDataPath to have run; otherwise it goes under the external base path.
        if (userId > 0) {
            tempPath = getThumbPath(userId, false) + "/Temp";
        } else {
            tempPath = getBasePath() + "/Temp";
        }
        File dir = new File(tempPath);
        if (!dir.isDirectory()) {
            LOG.info("Making evernote directory " + dir, null);
            dir.mkdirs();
        }
        return tempPath;
    }

    @Override
    public String getSharedPath(int userId, boolean createIfNeeded) throws FileNotFoundException {
        String sharedPath;
        if (userId > 0) {
            // getItemPath always creates its own directory, so createIfNeeded controls only the
            // Shared subdirectory.
            sharedPath = getItemPath(userId) + "/Shared";
        } else {
            sharedPath = getItemPath(0) + "/Shared";
        }
        File dir = new File(sharedPath);
        if (!dir.isDirectory() && createIfNeeded) {
            LOG.info("Making evernote directory " + dir, null);
            dir.mkdirs();
        }
        return sharedPath;
    }

    @Override
    public String getExternalTrashPath(boolean createIfNeeded) throws FileNotFoundException {
        // Unlike getUserPath, this uses the external base path of Global2.file().
        String path = Global2.file().getBasePath() + "/.trash";
        if (createIfNeeded) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                LOG.info("Making trash directory " + dir, null);
                dir.mkdirs();
            }
        }
        return path;
    }

    @NonNull
    @Override
    public String getThumbPath(int userId, boolean createIfNeeded) throws FileNotFoundException {
        // A cache path <cache> and userId 7 give <cache>/user-7; getCachePath throws when no data
        // path is set.
        String userThumbPath = Global2.file().getCachePath() + "/user-" + userId;
        if(createIfNeeded){
            File dir = new File(userThumbPath);
            if(!dir.isDirectory()){
                LOG.info("getUserPath= " + dir, null);
                dir.mkdirs();
            }
        }

        return userThumbPath;
    }

    @Override
    public boolean deleteUserDirectory(int userId) throws FileNotFoundException {
        // This recursively deletes the user's directory under the cache path and
        // always returns false.
        LOG.warn("deleteUserDirectory - DELETING THE USER DIRECTORY FOR " + userId + " "
                + ErrorReporter.getStackTraceString(8, true), null);
        // Passing false keeps getThumbPath from creating the directory just before it is deleted.
        FileUtils.deleteRecursivelyByPath(getThumbPath(userId, false));
        LOG.warn("deleteUserDirectory - DONE!", null);
        return false;
    }

    @Override
    public String getExternalPath(Context context) throws FileNotFoundException {
        // A cached value skips both the lookup and the .nomedia check.
        if (cachedRootPath != null) {
            return cachedRootPath;
        }

        File dir = StorageMigrator.getInstance().getExternalFilesDirectory(context);

        // Falls back to the legacy data directory when no external files directory is returned.
        if (dir == null) {
            dir = StorageMigrator.getInstance().getLegacyDataDir(context);
        }

        if (!dir.exists()) {

            dir.mkdirs();
        }
        // The .nomedia marker is checked only when the root is first resolved.
        createNoMediaFile(dir);
        cachedRootPath = dir.getPath();
        return cachedRootPath;
    }

    @Override
    public String getLogPath() throws FileNotFoundException {
        // The log directory is <base>/Temp, created on demand by getItemName(0).
        return getItemName(0);
    }

    @Override
    public void clearStorage(Context context) {
        // Only ensures the .nomedia marker in the external or legacy directory; no files are
        // removed.
        File dir = StorageMigrator.getInstance().getExternalFilesDirectory((context));
        if (dir == null) {
            dir = StorageMigrator.getInstance().getLegacyDataDir(context);
        }

        createNoMediaFile(dir);
    }


    @Override
    public String getStorageRoot() {
        Context context = Evernote.getAppContext();
        // Uses the application context from Evernote; getSafePath reads and fills the same cache.
        if (filesDirPath == null) {
            filesDirPath = context.getFilesDir().getPath();
        }
        return filesDirPath;
    }

    @Override
    public String getBackupPath() throws FileNotFoundException {
        String backupPath = getCachePath() + "/unsaved_notes";
        File dir = new File(backupPath);
        if (!dir.isDirectory()) {
            LOG.info("Making unsaved_notes direcory " + dir, null);
            dir.mkdirs();
        }
        return backupPath;
    }


    @Override
    public String getNamedPath(String fileName, boolean create) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder();
        sb.append(getBackupPath());
        sb.append("/");
        // Files are grouped by the first three characters of the name, so abcdef.enex maps to
        // <backup>/abc/abcdef.enex; a name shorter than three characters makes substring throw.
        sb.append(fileName.substring(0, 3)); //use prefix to isolate dirs
        sb.append("/");
        sb.append(fileName);
        if (create) {
            File file = new File(sb.toString());
            // With create set, the whole path, the file name included, is made as a directory.
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return sb.toString();
    }

    @Override
    @NonNull
    public String getCachePath() throws FileNotFoundException {
        // Throws until setDataPath has stored a path.
        if (dataPath != null) {
            return dataPath;
        } else {
            throw new FileNotFoundException();
        }
    }

    @Override
    public String getSafePath(Context context) {
        // Same cached value as getStorageRoot, but filled from the given context.
        if( filesDirPath != null ){
            return filesDirPath;
        }else{
            filesDirPath = context.getFilesDir().getPath();
            return filesDirPath;
        }

    }

    /**
     * Any failure, a null parent included, is caught and logged at verbose level, so no exception
     * reaches the caller.
     */
    public void createNoMediaFile(@Nullable File parent) {
        try{
            String dir = parent.getPath();
            File nomedia = new File(dir, ".nomedia");
            // An existing marker is left untouched.
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        }catch(Throwable t){
            LogRouter logRouter = LogRouter.INSTANCE;
            LogRouter.log(Log.VERBOSE, null, t, null);
        }
    }

    public synchronized void setDataPath(Context context, boolean useInternal, AccountInfo2 accountInfo) throws FileNotFoundException {
        // The flag and path are stored before migration setup and the change notification, so
        // anything those calls read from this object already sees the new values.
        usesInternalStorage = useInternal;
        if (useInternal) {
            // Internal storage uses the app files directory, while external storage uses the
            // cached root from getBasePath.
            dataPath = context.getFilesDir().getPath();
        } else {
            dataPath = getBasePath();
        }
        LOG.debug("setEvernoteDataPath = " + dataPath + ErrorReporter.getStackTraceString(8, true), null);
        StorageMigrationJob.setupMigration(accountInfo);
        StoragePathNotifier.notifyPathChanged();
    }
}
