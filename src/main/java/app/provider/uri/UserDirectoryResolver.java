package app.provider.uri;

import android.content.Context;
import android.util.SparseArray;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;

import cynetix.CacheStats;
import cynetix.ImageCodec;
import cynetix.MappedDiskCache;

import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class UserDirectoryResolver {
    protected static final Logger2 logger = Logger2.forClass(UserDirectoryResolver.class);

    /**
     * Open stores keyed by user id. Every access holds the class monitor; the synchronized static
     * method compactStore locks the same object as the synchronized blocks.
     */
    private static SparseArray<ImageCodec> stores = new SparseArray<>();

    public static void closeStore(Account account) {
        synchronized (UserDirectoryResolver.class) {
            ImageCodec store = stores.get(account.getUserId());
            if (store != null) {
                try {
                    store.close();
                } catch (Throwable ex) {
                    logger.error("calling closeDataStores", ex);
                    ErrorReporter.report(ex);
                }
                // Removed even if close threw, so the next getStore opens a fresh store.
                stores.remove(account.getUserId());
            }
        }
    }

    /**
     * @param account to compact directory under the context of
     */
    public static synchronized void compactStore(Account account) {
        ImageCodec store = stores.get(account.getUserId());
        boolean shouldCloseStore = false;

        try {
            logger.debug("compactDataStore", null);

            if (store != null) {
                boolean storeInternal = AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                // Internal storage uses a lower map count threshold: more than 1 map there, more
                // than 10 elsewhere.
                int clearThreshold = storeInternal ? 1 : 10;
                float deleteRatio = 0;
                CacheStats cacheStats = store.getMetadata();
                int nKeysAlive = cacheStats.getKeysAlive();
                int nKeysDeleted = cacheStats.getKeysDelete();
                int nTotalMaps = cacheStats.getTotalMaps();
                // The ratio stays 0 when no keys are alive, so an empty store never takes the
                // delete branch. For example, 4 deleted against 10 alive gives 0.4, which meets
                // the bound.
                if (nKeysAlive > 0) {
                    deleteRatio = (float) nKeysDeleted / (float) nKeysAlive;
                }

                if (nTotalMaps > clearThreshold) {
                    logger.debug("compactDataStore-lru case: compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDeleted +
                            " nTotalMaps = " + nTotalMaps + " ratio = " + deleteRatio, null);
                    long startCompact1=System.nanoTime();

                    shouldCloseStore = store.applyFilter(1, 1.5f);

                    long endCompact1=System.nanoTime();
                    // Nanoseconds divided by 1,000,000 give milliseconds.
                    logger.debug("compactDataStore: compact lru time = " +((endCompact1-startCompact1)/1000000) +  " compacted = " +shouldCloseStore, null);
                } else if ((deleteRatio >= 0.4f) && (nTotalMaps > 1)) {
                    logger.debug("compactDataStore-delete case:compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = "
                            + nKeysDeleted + " nTotalMaps = " + nTotalMaps + " ratio = " + deleteRatio, null);
                    long startCompact2=System.nanoTime();
                    shouldCloseStore = store.applyFilter(2, 0f);
                    long endCompact2=System.nanoTime();

                    logger.debug("compactDataStore: compact delete time = " +((endCompact2-startCompact2)/1000000) + " compacted = "+ shouldCloseStore, null);
                } else {
                    logger.debug("compactDataStore:Not compacting threshold not met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDeleted +
                            " nTotalMaps = " + nTotalMaps + " ratio = " + deleteRatio, null);
                }
            }

        } catch (Throwable ex) {
            logger.error("compactDataStore:compact", ex);
            ErrorReporter.report(ex);
        }

        // only close the store if it was compacted
        if (shouldCloseStore) {
            try {
                store.close();
            } catch (Throwable ex) {
                logger.error("compactDataStore:close", ex);
                ErrorReporter.report(ex);
            }
            stores.remove(account.getUserId());
        } else {
            logger.debug("compactDataStore: not closing since not compacted", null);
        }
    }

    /**
     * Ensures that the directory for the mapdb exists
     * @param userId for which account to ensure directory exists
     * @return if the directory exists or could be created
     */
    private static boolean ensureDirectory(int userId){
        //Make sure the thumbnail directory exists
        File f = null;
        // Returns false only when resolving or creating the directory throws.
        try {
            f = getThumbnailDir(userId);
            if(!f.isDirectory()){
                logger.info("Making thumbnail directory " + f, null);
                f.mkdirs();
            }
        }catch (Throwable t){
            logger.error("Exception wile creating dir="+f,t);
            return false;
        }
        return true;
    }

    public static File getThumbnailDir(int userId) throws FileNotFoundException {
        //Make the directory based on the absolute path of the data directory
        //Local storage is determined by a setting
        Context context = Evernote.getAppContext();
        // The preference is read on every call, so changing it moves the path. A store already
        // open under the old path stays cached until it is closed.
        boolean isCachedOnInternal = AppPreferences.getAppPreferences(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

        if(isCachedOnInternal){
            String path = context.getFilesDir() +
                    "/user-" +
                    String.valueOf(userId) +
                    "/mapthumbdb";
            return new File(path);
        }

        String path =
                AppServices.file()
                        .getThumbPath(userId, false) +
                        "/mapthumbdb";
        return new File(path);
    }

    /**
     * Returns the thumbnail store for the user, opening it if it isn't open yet.
     * @throws Exception if the thumbnail directory can't be resolved
     */
    public static ImageCodec getStore(int userId) throws Exception{
        synchronized (UserDirectoryResolver.class) {
            // A store is opened only when none is cached and the directory step succeeded. If that
            // step fails, nothing is opened and null is returned.
            if ((stores.get(userId) == null) && ensureDirectory(userId)) {
                MappedDiskCache.CacheOptions cacheOptions = new MappedDiskCache.CacheOptions();

                cacheOptions.maxMemoryMaps = 3;

                cacheOptions.directory = getThumbnailDir(userId).getAbsolutePath();
                // A 1 MiB index; each data file is 20 * 1024 * 1024 bytes, i.e. 20 MiB.
                cacheOptions.indexSize = 1024 * 1024;
                cacheOptions.dataSize = 20971520;
                cacheOptions.name = "thumbnails";
                boolean storeInternal = AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

                // Internal storage keeps at most 2 data maps open instead of 3.
                if (storeInternal) {
                    cacheOptions.maxMemoryMaps = 2;
                }

                long start_time = System.nanoTime();
                logger.debug("opening thumbstore", null);
                stores.put(userId,new MappedDiskCache(cacheOptions));
                long end_time = System.nanoTime();
                logger.debug("opened thumbstore time = " + ((end_time - start_time) / 1000000), null);

            }
            return stores.get(userId);
        }
    }

    /**
     * Closes the user's store and moves its directory away
     * @param userId of the current account
     * @param filesToCopy passed on to the move of the directory
     * @return false if the directory didn't exist or couldn't be moved
     */
    public static boolean moveStore(int userId, List<File> filesToCopy) {
        synchronized (UserDirectoryResolver.class) {
            boolean retVal = true;
            try {
                ImageCodec store = stores.get(userId);
                //If we have a store open close it first
                if (store != null) {
                    store.close();
                    stores.remove(userId);
                }

                File directory = getThumbnailDir(userId);

                if (directory.exists()) {
                    logger.debug("directory=" + directory + " exists", null);
                    retVal = ProviderCacheUtils.moveFileToTrash(directory, filesToCopy);
                    logger.debug("Rename thumbs dir: " + retVal, null);
                } else {
                    //Return false if the directory didn't exist
                    retVal = false;
                }

            } catch (Throwable ex) {
                logger.debug("calling deleteDataStore", ex);
                ErrorReporter.report(ex);
                retVal = false;
            }
            return retVal;
        }
    }
}
