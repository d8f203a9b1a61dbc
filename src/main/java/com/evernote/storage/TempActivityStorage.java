/*
 * Keeps per-user temporary files, such as PNG bitmaps, in folders under the user's thumbnail path,
 * split by StorageCategory. getInstance caches one object per category. Creating that object
 * asynchronously deletes the category's folder, so files left from earlier runs are discarded.
 * createActivityFolder returns a folder name that callers pass back to writeBitmap, readBitmap and
 * deleteTempActivityFolder, which resolve it to a subfolder of the category folder.
 */
package com.evernote.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Simple storing of some temporary data, such as bitmaps, in per-user folders
 * instead of the Activity instance state.
 */
public class TempActivityStorage {

    protected static final Logger2 log = new Logger2(TempActivityStorage.class.getSimpleName(), null);

    StorageCategory category = null;
    int userId = 0;

    /**
     * Cycles folder suffixes through 1, 2, 0 so each activity class reuses three slots.
     */
    int sequence = 1;

    public enum StorageCategory {
        MAIN("Main"),
        WIDGETS("Widgets");

        private final String mName;

        StorageCategory(String mName) {
            this.mName = mName;
        }

        String getName() {
            return mName;
        }
    }


    private TempActivityStorage(int userId, StorageCategory dataCategory) {
        // Clears the whole category folder before first use; the delete runs asynchronously.
        FileUtils.asyncDeleteFileOrDir(TempActivityStorage.getStorageFolder(userId, dataCategory));

        this.userId = userId;
        this.category = dataCategory;
    }

    private File getTempDirectory(String folderName) {
        // Null when the user id is 0 or the thumbnail path cannot be resolved.
        return TempActivityStorage.getStorageFolder(userId, category) != null ?
                new File(getStorageFolder(userId, category), "TempActivityStorage_" + folderName) : null;

    }

    // =============== static

    static Map<StorageCategory, TempActivityStorage> instances = null;

    /**
     * Synchronized so concurrent callers share one map and one object per category. The map is
     * keyed by category only, and a user id of 0 returns null.
     */
    public synchronized static TempActivityStorage getInstance(int userId, StorageCategory dataCategory) {
        if (userId == 0) {
            log.error("getInstance(): userId == 0", null);
            return null;
        }

        TempActivityStorage instance = null;

        // The EnumMap is created lazily on the first call.
        if (instances == null) {
            instances = new EnumMap<StorageCategory, TempActivityStorage>(StorageCategory.class);
        } else {
            instance = instances.get(dataCategory);
        }

        if (instance == null) {
            instance = new TempActivityStorage(userId, dataCategory);
            instances.put(dataCategory, instance);
        }

        return instance;
    }

    private static File getStorageFolder(int userId, StorageCategory category) {
        if (userId == 0) {
            log.warn("getStorageFolder(): userId == 0", null);
            return null;
        }
        File folder = null;
        try {
            // Only builds the path "TempStateStorage_" plus the category name under the thumbnail
            // path; nothing is created on disk here.
            folder = new File(Global.file().getThumbPath(userId, false), "TempStateStorage_" + category.getName());
        } catch (FileNotFoundException e) {
            log.error("getStorageFolder(): error: ", e);
            return null;
        }

        return folder;
    }


    // =============== public


    public void deleteTempActivityFolder(String folderName) {
        File targetDirectory = getTempDirectory(folderName);
        FileUtils.asyncDeleteFileOrDir(targetDirectory);
    }

    public String createActivityFolder(Activity activity) {


        // Example: sequence 1 gives "MyActivity_1", then "_2", "_0", then "_1" again.
        String folderName = activity.getClass().getSimpleName() + "_" + Integer.toString(sequence++ % 3);

        //delete obsolete data
        File targetDirectory = getTempDirectory(folderName);
        // Clears leftover files from the last use of this slot before the directory is recreated.
        FileUtils.asyncDeleteFileOrDir(targetDirectory);

        //create target directory

        targetDirectory = getTempDirectory(folderName);
        if (targetDirectory != null) {
            if(!targetDirectory.exists()) {
                // mkdirs also creates missing parents, such as the category folder.
                targetDirectory.mkdirs();
            }
            return folderName;
        }
        else
            return null;
    }


    public Bitmap readBitmap(String uniqueIdentifier, String fileName) {

        File dirPath = getTempDirectory(uniqueIdentifier);
        Bitmap bitmap = null;
        if (dirPath != null) {
            // A missing or unreadable file makes decodeFile return null.
            bitmap = BitmapFactory.decodeFile(dirPath.getAbsolutePath() + "/" + fileName + ".png");
        }
        return bitmap;
    }

    public boolean writeBitmap(String uniqueIdentifier, String fileName, Bitmap bitmap) {
        boolean result = true;
        FileOutputStream fos = null;
        try {
            // The folder must exist, which createActivityFolder ensures; the file is named
            // fileName plus ".png".
            fos = new FileOutputStream(new File(getTempDirectory(uniqueIdentifier), fileName + ".png"));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            log.error("writeBitmap error:", e);
            result = false;
        } finally {
            // Flush and close errors are logged, but the returned result stays true.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    log.error("writeBitmap closing error:", e);
                }
            }
        }

        return result;
    }

}
