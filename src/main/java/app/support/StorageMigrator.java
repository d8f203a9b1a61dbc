/*
 * Moves app data from a shared folder under the external storage root into the app-specific
 * external files directory. migrateToExternalStorage acts only when the first notebook's last
 * database path lies in that folder and storage is mounted. It copies the folder's contents,
 * rewrites each notebook's stored path, then deletes the old folder on a new thread. Exceptions
 * are logged, so the method never throws.
 */
package app.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountUtils;
import com.evernote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import logging.Logger2;

public class StorageMigrator {

	//---------------------------------------------
	//------------ static
	//---------------------------------------------

	protected static final Logger2 LOG 		= new Logger2(StorageMigrator.class.getSimpleName(), null);
    private static 	   StorageMigrator instance;


	public static synchronized StorageMigrator getInstance() {
		if( instance == null ) {
			instance = new StorageMigrator();
		}
		return instance;
	}

    /*
     * File path methods
     */

    public File getExternalFilesDirectory( final Context ctx ) {
        return ctx.getExternalFilesDir(null);
    }

    /**
     * Builds the app-specific path by hand from the storage root and package name, as
     * root/Android/data/package/files; nothing here checks that it exists.
     */
    public File getLegacyDataDir(final Context ctx) {
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + ctx.getPackageName() + "/files";
        return new File(path);

    }


    public void migrateToExternalStorage(final Context ctx, final Iterable<? extends Account> list) {
        long start = System.nanoTime();
        try {
            final String externalSharedStoragePath = Environment.getExternalStorageDirectory() + "/Evernote";
            final ArrayList<AccountInfo2> notebooks = (ArrayList<AccountInfo2>) AccountUtils.getNotebooksOf(list);
            if (notebooks.isEmpty()) {
                return;
            }

            AccountInfo2 notebook = notebooks.get(0);
            if (notebook == null) {
                return;
            }

            String dbPath = notebook.getLastDbFilePath();
            // Only the first notebook is checked. A null or empty path, or one outside the shared
            // folder, means there is nothing to migrate.
            if(TextUtils.isEmpty(dbPath) || !dbPath.startsWith(externalSharedStoragePath)) {
                return;
            }

            LOG.info("MOVING FILES", null);

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final File oldDir = new File(externalSharedStoragePath);

                FileUtils.copyDirContents(oldDir,  getExternalFilesDirectory(ctx));

                // Each timing is nanoseconds since the method started, so the logged values are
                // cumulative.
                LOG.info("MOVING FILES:: moveAllFiles took=" + (System.nanoTime() - start), null);

                // Swaps the shared-folder prefix in each path for the new directory's path, so a
                // file below the old folder keeps its relative location under the new one.
                for (AccountInfo2 nb : notebooks) {
                    String lastDbFilePath = nb.getLastDbFilePath();
                    final File externalFilesDir = ctx.getExternalFilesDir(null);
                    final String newPath = externalFilesDir != null ? externalFilesDir.getPath() : null;
                    nb.setLastDbFilePath(lastDbFilePath.replace(externalSharedStoragePath, newPath), true);
                }
                LOG.info("MOVING FILES:: setLastDbFilePath took=" + (System.nanoTime() - start), null);


                //delete the old dir in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteRecursively(oldDir);
                    }
                }).start();

                LOG.info("MOVING FILES:: delete took=" + (System.nanoTime() - start), null);
            }
        } catch (Exception e) {
            LOG.error("migrateToExternalStorePath()", e);
        }
    }
}
