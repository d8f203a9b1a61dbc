/*
 * SQLite helper for a database named recipient_cache at schema version 1, reached through a lazily
 * built singleton on the app context. RecipientCacheTableUpgrade creates the table and runs each
 * migration step. clearCache wipes the cache by deleting the database file itself.
 */
package recipient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.Evernote;
import com.evernote.provider.dbupgrade.RecipientCacheTableUpgrade;

import logging.Logger2;

import java.io.File;

public class RecipientCacheDatabase extends SQLiteOpenHelper {

  protected static final Logger2 logger = new Logger2(RecipientCacheDatabase.class.getSimpleName(), null);

  private static volatile RecipientCacheDatabase instance;

  private RecipientCacheDatabase(Context context) {
    super(context, "recipient_cache", null, 1);
  }

  public static RecipientCacheDatabase getInstance() {

    // Volatile plus the second check under the lock keeps construction to one thread.
    if (instance == null) {
      synchronized (RecipientCacheDatabase.class) {
        if (instance == null)
          instance = new RecipientCacheDatabase(Evernote.getContext());
      }
    }

    return instance;

  }

  public synchronized boolean clearCache() {

    SQLiteDatabase db = null;
    String path = null;

    try {

      db = this.getWritableDatabase();
      // The finally block still closes the database and deletes its file before true is returned.
      db.setVersion(0); // reset the schema version
      return true;
    } catch (Exception e) {
      logger.error("clear()::exception", e);
    } finally {
      // close the database and delete its file
      if (db != null) {
        path = db.getPath();
        db.close();
      }
      if (path != null) {
        File f = new File(path);
        if (f.exists()) {
          f.delete();
        }
      }
    }

    return false;

  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    RecipientCacheTableUpgrade.createTable(db);

  }

  // migrate from one version to another
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Runs each step after oldVersion in order: going from 1 to 3 applies upgrade 2, then upgrade
    // 3.
    for (int i = oldVersion + 1; i <= newVersion; ++i) {

      RecipientCacheTableUpgrade.upgrade(db, i);
    }

  }

}
