/*
 * Provides write-only access to per-account SQLite tables addressed by content URIs. A factory
 * returns either a database-backed writer for a logged-in account or a shared no-op writer that
 * logs a warning and returns 0, null or an already-completed Completable. The database writer
 * resolves each URI through the shared URI matcher to a table name, and in update() sometimes to a
 * WHERE clause and an argument taken from the path. It then runs inserts, replaces or updates on
 * the account's writable database, several of them inside transactions. Last-viewed updates run on
 * the io scheduler and then broadcast a recent-notes change.
 */
package com.evernote.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import android.utils.ContextExtensionsKt;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.AppIndexManager;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.IdGenerator;

import database.DisplayUtils;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import logging.Logger2;
import app.provider.uri.ProviderUriCodes;
import io.reactivex.Completable;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import app.util2.Clock;

import java.io.IOException;
import java.util.Arrays;

/**
 * Write (only) wrappers for Android ContentProvider API.
 */
public abstract class ContentWriter {

  /**
   * One logger shared by the anonymous no-op writer and the database writer.
   */
  protected static final Logger2 log = Logger2.forClass(ContentWriter.class);


  /** Creates a real content writer or a no-op if the account is not capable of writing. */
  public static ContentWriter create(@NonNull Account account, Clock clock) {
    // The choice is made once, at creation: the no-op instance holds no account, so a writer
    // created while logged out stays a no-op even if the account logs in later.
    return account.isLoggedIn() ? new DatabaseWriter(account, clock) : noOp;
  }

  /**
   * Returns how many rows were written; the database writer stores each row with replace
   * semantics, so a row whose unique key clashes overwrites the existing row.
   */
  public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray);

  /**
   * The database writer delegates to insertOrReplace with the flag set to true.
   */
  public abstract Uri insert(Uri uri, ContentValues values);

  /**
   * On success the result is the given URI with the row's guid, or else its row id, appended;
   * otherwise it is null.
   */
  public abstract Uri insertOrReplace(Uri uri, ContentValues values,
                                      boolean notifyChange);

  /**
   * Each key names a column whose value in values becomes part of the match condition for the
   * update.
   */
  public abstract void updateOrInsertByKeys(ContentValues values, Uri uri, String... keys) throws Exception;

  /**
   * Unlike insert and update, failures while getting the database helper are not caught here and
   * reach the caller.
   */
  public abstract void replace2(ContentValues values, Uri uri) throws Exception;

  public abstract int update(Uri uri, ContentValues values, String selection,
                             String[] selectionArgs) throws SQLException;

  /**
   * The returned Completable is cold: no work happens until it is subscribed.
   */
  public abstract Completable updateLastViewed2(String linkedNotebookGuid, String noteGuid);

  /**
   * Single shared instance: counts come back as 0, URIs as null and the Completable already
   * completed, and the void methods only log.
   */
  private static final ContentWriter noOp = new ContentWriter() {
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {
      log.warn("Called on no-op write helper", null);
      return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      log.warn("Called on no-op write helper", null);
      return null;
    }

    @Override
    public Uri insertOrReplace(Uri uri, ContentValues values,
                               boolean notifyChange) {
      log.warn("Called on no-op write helper", null);
      return null;
    }

    @Override
    public void updateOrInsertByKeys(ContentValues values, Uri uri, String... keys) throws Exception {
      log.warn("Called on no-op write helper", null);
    }

    @Override
    public void replace2(ContentValues values, Uri uri) throws Exception {
      log.warn("Called on no-op write helper", null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) throws SQLException {
      log.warn("Called on no-op write helper", null);
      return 0;
    }

    @Override
    public Completable updateLastViewed2(String linkedNotebookGuid, String noteGuid) {
      log.warn("Called on no-op write helper", null);
      return Completable.complete();
    }
  };

  /**
   * Writes go to the database of the account given at construction, whose helper is fetched again
   * on every call.
   */
  private static final class DatabaseWriter extends ContentWriter {

    private final Account account;
    /**
     * Used only by update() to merge the URI-derived WHERE fragment with the caller's selection.
     */
    private final DisplayUtils selectionBuilder;

    /**
     * Source of the timestamps written to sent_at and last_viewed.
     */
    private final Clock clock;

    DatabaseWriter(Account account, Clock clock) {
      this.account = account;
      selectionBuilder = new DisplayUtils();
      this.clock = clock;
    }

    /**
     * Maps the URI's matcher code to a table name and throws IllegalArgumentException for any code
     * not listed. Two codes also write a parent id taken from the URI path into values, so callers
     * that only want the name pass a throwaway ContentValues.
     */
    private String tableNameFor(Uri uri, ContentValues values) {
      final String tableName;
      switch (ProviderUriCodes.matcher.match(uri)) {
        case 1000:
        case 1012:
        case 1030:
          tableName = "notes";
          break;
        case 2000:
          tableName = "notebooks";
          break;
        case 3000:
          tableName = "tags_table";
          break;
        case 3007:
          tableName = "smart_tags_table";
          break;
        case 4000:
          tableName = "saved_searches";
          break;
        case 5000:
          tableName = "resources";
          break;
        case 14000:
          tableName = "linked_resources";
          break;
        case 5006:
          tableName = "resource_app_data";
          break;
        case 14005:
          tableName = "linked_resource_app_data";
          break;
        case 1017:
          tableName = "note_attribs_map_data";
          break;
        case 13023:
          tableName = "linked_note_attribs_map_data";
          break;
        case 6000:
          tableName = "error_log_table";
          break;
        case 8000:
          tableName = "snippets_table";
          break;
        case 9000:
          tableName = "note_tag";
          break;
        case 15000:
          tableName = "linked_note_tag";
          break;
        case 10001:
          tableName = "search_history";
          break;
        case 16006:
          tableName = "linked_search_history";
          break;
        case 10002:
          tableName = "search_definitions";
          break;
        case 10003:
          tableName = "search_results";
          break;
        case 13018:
          tableName = "linked_tags_table";
          break;
        case 13000:
        case 13028:
          tableName = "remote_notebooks";
          break;
        case 18000:
          tableName = "usn_state";
          break;
        case 18001:
          tableName = "sync_errors";
          break;
        case 19000:
          tableName = "search_index";
          break;
        case 11000:
          tableName = "guid_updates";
          break;
        case 13005:
          tableName = "linked_notes";
          break;
        case 21001:
          tableName = "shortcuts";
          break;
        case 21002:
          tableName = "shortcuts_log";
          break;
        case 22000:
          tableName = "message_threads";
          break;
        case 22001:
          tableName = "messages";
          break;
        case 22002:
          tableName = "message_attachments";
          break;
        case 22008:
          tableName = "outbound_message_attachments";
          // The second path segment is parsed as a base-10 long, so a path of [x, "42"] stores
          // outbound_message_id=42 and replaces any value the caller supplied. A non-numeric
          // segment throws NumberFormatException, and a path with fewer than two segments throws
          // IndexOutOfBoundsException.
          long rowId = Long.parseLong(uri.getPathSegments().get(1), 10);
          values.put("outbound_message_id", rowId);
          break;
        case 22007:
          tableName = "outbound_messages";
          break;
        case 22003:
          tableName = "message_thread_participants";
          break;
        case 22009:
          tableName = "outbound_thread_contacts";
          // Same path parsing as above, here setting outbound_thread_id on the row.
          rowId = Long.parseLong(uri.getPathSegments().get(1), 10);
          values.put("outbound_thread_id", rowId);
          break;
        case 22014:
          tableName = "outbound_message_threads";
          break;
        case 22005:
          tableName = "identities";
          break;
        case 22016:
          tableName = "user_profile";
          break;
        case 22017:
          tableName = "shared_notes";
          break;
        case 22019:
          tableName = "message_thread_changes";
          break;
        case 22020:
          tableName = "outbound_message_thread_changes";
          break;
        case 23000:
          tableName = "task";
          break;
        case 23001:
          tableName = "task_note";
          break;
        case 23003:
          tableName = "task_rule";
          break;
        case 23002:
          tableName = "websocket";
          break;
        case 27000:
          tableName = "everpen_data";
          break;
        case 27001:
          tableName = "everpen_notebook";
          break;
        case 27002:
          tableName = "everpen_notebook_page";
          break;
        case 27003:
          tableName = "everpen_dots";
          break;
        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }
      return tableName;
    }

    /**
     * Returns the new row id, or -1 when InsertHelper catches an SQL error; a fresh helper is
     * built for each call and closed in finally.
     */
    private long insertRow(SQLiteDatabase db, ContentValues values,
                           String tableName, boolean replace) {

      long rowId;
      DatabaseUtils.InsertHelper helper = null;

      try {
        helper = new DatabaseUtils.InsertHelper(db, tableName);
        if (replace) {
          rowId = helper.replace(values);
        } else {
          rowId = helper.insert(values);
        }

      } finally {
        // The null check covers the case where the InsertHelper constructor itself throws.
        if (helper != null) {
          helper.close();
        }
      }
      return rowId;
    }

    /**
     * Tries an update first and inserts only when no row matched. Both steps run in one
     * transaction, so they commit or roll back together, and observers are notified after the
     * transaction ends.
     */
    private void updateOrInsertRow(ContentValues values, Uri uri, String where,
                                   String[] selectionArgs, String tableName) throws IOException {

      final SQLiteOpenHelper dbHelper = account.getDatabaseHelper();
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        // Despite its name, this holds the count of updated rows. With a null where clause every
        // row is updated, so the insert only happens when the table is empty.
        int rowId = db.updateWithOnConflict(tableName, values, where,
                selectionArgs, SQLiteDatabase.CONFLICT_ABORT);
        if (rowId == 0) {
          rowId = (int) db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_ABORT);
        }

        // Without this call, endTransaction rolls back both the update and the insert.
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }

      // This is the active account so notify external listeners
      if (account.equals(Global2.accountManager().getAccount())) {
        Context ctx = Evernote.getAppContext();
        ContentResolver resolver = ctx.getContentResolver();

        // A null observer argument means every observer registered for this URI is notified.
        resolver.notifyChange(uri, null);
      }
    }

    /**
     * Returns 0 when the database helper cannot be obtained. All rows are written in one
     * transaction, and a row that fails makes replace return -1 instead of throwing. For three
     * rows with one failure, the method commits the other two and returns 2.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesArray) {

      final SQLiteOpenHelper dbHelper;
      try {
        dbHelper = account.getDatabaseHelper();
      } catch (Exception e) {
        log.error("bulkInsert couldn't get DB helper", e);
        return 0;
      }

      int numInserted = 0;

      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      // A throwaway ContentValues is passed so only the name is used here; an unknown URI
      // therefore throws before the transaction starts.
      final String tableName = tableNameFor(uri, new ContentValues());
      DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, tableName);
      db.beginTransaction();
      try {
        for (ContentValues values : valuesArray) {
          // The return value is ignored; the call only injects the parent id from the path into
          // each row for the two codes that need it.
          tableNameFor(uri, values);
          if (helper.replace(values) >= 0) ++numInserted;
        }
        // Marks the whole batch successful, so endTransaction in finally commits every row that
        // was written.
        db.setTransactionSuccessful();
      } finally {
        helper.close();
        db.endTransaction();
      }

      return numInserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return insertOrReplace(uri, values, true);
    }

    /**
     * Returns null when the database helper cannot be obtained or when the row id is not positive.
     * Two outbound codes get a generated id, an event id and a default sent time, and one retry
     * with a fresh id if the first write fails.
     */
    @Override
    public Uri insertOrReplace(Uri uri, ContentValues values,
                               boolean notifyChange) {

      final SQLiteOpenHelper dbHelper;
      try {
        dbHelper = account.getDatabaseHelper();
      } catch (Exception e) {
        log.error("insert couldn't get DB helper", e);
        return null;
      }

      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      // The guid is read before tableNameFor can modify values, and is only used to build the
      // returned URI.
      final String guid = values.getAsString("guid");
      final String tableName = tableNameFor(uri, values);

      final int uriCode = ProviderUriCodes.matcher.match(uri);
      long rowId = -1;

      switch (uriCode) {
        case 22007:
        case 22020:
          // Each of these rows gets a freshly generated id and the account's current maximum event
          // id.
          values.put("id", IdGenerator.nextId(account));
          // A sent_at value supplied by the caller is kept; only a missing one is filled with the
          // clock's current time.
          if (!values.keySet().contains("sent_at")) {
            values.put("sent_at", clock.now());
          }
          values.put("event_id", UsnStore.getMaxEventId(account));

          rowId = insertRow(db, values, tableName, notifyChange);

          if (rowId == -1) {
            // the generated id was already taken; retry once with a fresh id
            db.beginTransaction();
            try {
              // clear cache
              IdGenerator.resetCache();

              // save again with new id
              values.put("id", IdGenerator.nextId(account));
              // The retry runs inside its own transaction after clearing the id generator's cache,
              // so the next id is not served from that cache.
              rowId = insertRow(db, values, tableName, notifyChange);
              if (rowId != -1) {
                // A success on the second try keeps the row but reports an IllegalStateException.
                // A second failure leaves rowId at -1, so the method returns null without
                // reporting.
                ErrorReporter.report(new IllegalStateException("outbound msg / msg thread change may have been inserted outside of EvernoteProvider"));
              }
              db.setTransactionSuccessful();
            } finally {
              db.endTransaction();
            }
          }
          break;

        default:
          rowId = insertRow(db, values, tableName, notifyChange);
          break;
      }

      // For a URI ending in /notes, a guid of "abc" gives /notes/abc; with no guid and row id 17
      // it gives /notes/17. A row id of 0 or -1 gives null.
      if (rowId > 0 && guid != null) {
        final Uri newUri = Uri.parse(uri + "/" + guid);
        return newUri;
      } else if (rowId > 0) {
        final Uri newUri = Uri.parse(uri + "/" + rowId);
        return newUri;
      }

      return null;
    }

    /**
     * Builds one equality test per key, joined with AND, taking each argument from values. For
     * example, keys ("guid", "usn") give "guid=? AND usn=?". With no keys the where clause stays
     * null, so the update step matches every row.
     */
    @Override
    public void updateOrInsertByKeys(ContentValues values,
                                     Uri uri, String... keys) throws Exception {
      // Resolved first, so an unknown URI throws before any SQL is built.
      final String tableName = tableNameFor(uri, values);

      String where = null;
      String[] selectionArgs = null;
      StringBuilder whereBuilder = new StringBuilder();

      if (keys.length > 0) {
        selectionArgs = new String[keys.length];
        selectionArgs[0] = values.getAsString(keys[0]);
        whereBuilder.append(keys[0]).append("=?");

        for (int i = 1; i < keys.length; ++i) {
          whereBuilder.append(" AND ").append(keys[i]).append("=?");
          selectionArgs[i] = values.getAsString(keys[i]);
        }

        where = whereBuilder.toString();
      }

      updateOrInsertRow(values, uri, where, selectionArgs, tableName);
    }

    @Override
    public void replace2(ContentValues values, Uri uri) throws Exception {
      final String tableName = tableNameFor(uri, values);
      final SQLiteOpenHelper dbHelper = account.getDatabaseHelper();
      // Writes directly with SQLiteDatabase.replace, without a transaction; the notification below
      // follows the write.
      dbHelper.getWritableDatabase().replace(tableName, null, values);

      // This is the active account so notify external listeners
      if (account.equals(Global2.accountManager().getAccount())) {
        Context ctx = Evernote.getAppContext();
        ContentResolver resolver = ctx.getContentResolver();

        resolver.notifyChange(uri, null);
      }
    }

    /**
     * Resolves the table, and for some codes a WHERE clause plus an id from the path, then merges
     * them with the caller's selection and arguments. Codes 1028, 21005 and 21006 run their own
     * SQL and return early. Returns 0 when the database helper cannot be obtained; an SQLException
     * from the final update is logged and rethrown.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) throws SQLException {
      SQLiteOpenHelper dbHelper;
      try {
        dbHelper = account.getDatabaseHelper();
      } catch (Exception e) {
        log.error("update couldn't get DB helper", e);
        return 0;
      }

      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      String tableName = null;
      String where = null;
      final int uriCode = ProviderUriCodes.matcher.match(uri);
      String id = null;
      switch (uriCode) {
        case 1000:
        case 1016:
          tableName = "notes";
          break;
        case 1012:
          tableName = "notes";
          break;
        case 1001:
          tableName = "notes";
          // The second path segment is the id that is later bound to the guid=? placeholder.
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 1031:
          tableName = "notes";
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 1010:
          tableName = "resources";
          id = uri.getPathSegments().get(1);
          where = "note_guid=?";
          break;
        case 1013:
          tableName = "notes";
          id = uri.getPathSegments().get(1);
          where = "notes.guid=?";
          break;
        case 1028:
          // Skips the shared path below: the caller's selection is applied to both tables and the
          // counts are added, so 2 matched notes and 1 matched linked note return 3.
          return db.update("notes", values, selection, selectionArgs)
                  + db.update("linked_notes", values, selection, selectionArgs);
        case 2000:
          tableName = "notebooks";
          break;
        case 2001:
          tableName = "notebooks";
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 2003:
          tableName = "notes";
          id = uri.getPathSegments().get(1);
          where = "notebook_guid=?";
          break;
        case 3000:
          tableName = "tags_table";
          break;
        case 3007:
          tableName = "smart_tags_table";
          break;
        case 3001:
          tableName = "tags_table";
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 9000:
          tableName = "note_tag";
          break;
        case 15000:
          tableName = "linked_note_tag";
          break;
        case 1002:
          id = uri.getPathSegments().get(1);
          where = ProviderQueryHelper.tagsForNote(id);
          tableName = "tags_table";
          id = null;
          break;
        case 3003:
          id = uri.getPathSegments().get(1);
          where = ProviderQueryHelper.notesForTag(id);
          tableName = "notes";
          id = null;
          break;
        case 4000:
          tableName = "saved_searches";
          break;
        case 4001:
          tableName = "saved_searches";
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 5000:
          tableName = "resources";
          break;
        case 5001:
          tableName = "resources";
          // The path guid is first passed through getUpdatedGuid with the account and 0, and the
          // result is what gets bound.
          id = EvernoteService.getUpdatedGuid(account, uri.getPathSegments().get(1), 0);
          where = "guid=?";
          break;
        case 14000:
          tableName = "linked_resources";
          break;
        case 14001:
          tableName = "linked_resources";
          id = EvernoteService.getUpdatedGuid(account, uri.getPathSegments().get(1), 0);
          where = "guid=?";
          break;
        case 13016:
          tableName = "linked_resources";
          id = uri.getPathSegments().get(1);
          where = "note_guid=?";
          break;
        case 8000:
          tableName = "snippets_table";
          break;
        case 10001:
          tableName = "search_history";
          break;
        case 10002:
          tableName = "search_definitions";
          break;
        case 5006:
          tableName = "resource_app_data";
          break;
        case 14005:
          tableName = "linked_resource_app_data";
          break;
        case 11000:
          tableName = "guid_updates";
          break;
        case 13005:
        case 13020:
          tableName = "linked_notes";
          break;
        case 13012:
          tableName = "linked_notes";
          break;
        case 13013:
          id = uri.getPathSegments().get(1);
          where = "linked_notes.guid=?";
          tableName = "linked_notes";
          break;
        case 13006:
        case 16008:
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          tableName = "linked_notes";
          break;
        case 13018:
          tableName = "linked_tags_table";
          break;
        case 13019:
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          tableName = "linked_tags_table";
          break;

        case 16001: {
          // The note guid is escaped with sqlEscapeString and written into the SQL rather than
          // bound, so no id argument is added. A guid of a'b becomes the literal 'a''b'.
          String noteGuid = uri.getPathSegments().get(1);
          where = "guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid="
                  + DatabaseUtils.sqlEscapeString(noteGuid) + " )";
          tableName = "linked_tags_table";
          break;
        }
        case 22001:
          tableName = "messages";
          break;
        case 22007:
          tableName = "outbound_messages";
          break;
        case 22000:
          tableName = "message_threads";
          break;
        case 22003:
          tableName = "message_thread_participants";
          break;
        case 22005:
          tableName = "identities";
          break;
        case 22016:
          tableName = "user_profile";
          break;
        case 22017:
          tableName = "shared_notes";
          break;

        case 13000:
          tableName = "remote_notebooks";
          break;
        case 13002:
          tableName = "remote_notebooks";
          id = uri.getPathSegments().get(1);
          where = "guid=?";
          break;
        case 13028:
          // The where clause comes from the account info and the last path segment.
          // Boolean.valueOf yields true only for "true" in any letter case, and false for anything
          // else.
          tableName = "remote_notebooks";
          where = selectionBuilder.combineSelection(
                  selectionBuilder.buildSelection(account.getInfo(), Boolean.valueOf(uri.getLastPathSegment())),
                  null);
          break;
        case 22008:
          id = uri.getPathSegments().get(1);
          tableName = "outbound_message_attachments";
          where = "outbound_message_id=?";
          break;
        case 22015:
          id = uri.getPathSegments().get(1);
          tableName = "outbound_message_threads";
          where = "id=?";
          break;
        case 22020:
          tableName = "outbound_message_thread_changes";
          break;
        case 23000:
          tableName = "task";
          break;
        case 23003:
          tableName = "task_rule";
          break;
        case 23002:
          tableName = "websocket";
          break;
        case 27000:
          tableName = "everpen_data";
          break;
        case 27001:
          tableName = "everpen_notebook";
          break;
        case 27002:
          tableName = "everpen_notebook_page";
          break;
        case 27003:
          tableName = "everpen_dots";
          break;
        case 21001:
          tableName = "shortcuts";
          break;
        case 21005:
        case 21006: {
          // shifts the order of the selected shortcuts by one position
          final int delta = uriCode == 21006 ? -1 : 1;
          // With a delta of -1 the SQL reads shortcut_order=shortcut_order+-1, which SQLite
          // evaluates as subtracting one.
          String sql = "UPDATE shortcuts SET shortcut_order=shortcut_order+" + delta;
          // With an empty selection the UPDATE has no WHERE, so every shortcut is shifted.
          if (!TextUtils.isEmpty(selection)) {
            sql = sql + " WHERE " + selection;
          }
          // The UPDATE runs as a compiled statement, and the number of changed rows is returned
          // as the result.
          SQLiteStatement statement = db.compileStatement(sql);
          try {
            // A null selectionArgs array binds nothing, which fits a selection that has no
            // placeholders.
            statement.bindAllArgsAsStrings(selectionArgs);
            return statement.executeUpdateDelete();
          } finally {
            statement.close();
          }
        }
        case 21002:
          tableName = "shortcuts_log";
          break;
        case 10003:
          tableName = "search_results";
          break;
        case 6000:
          tableName = "error_log_table";
          break;
        case 18000:
          tableName = "usn_state";
          break;
        case 18001:
          tableName = "sync_errors";
          break;
        case 19000:
          tableName = "search_index";
          break;
        case 220010:
          tableName = "outbound_messages";
          id = uri.getPathSegments().get(1);
          where = "id=?";
          break;
        case 1017:
          tableName = "note_attribs_map_data";
          break;
        case 13023:
          tableName = "linked_note_attribs_map_data";
          break;
        case 22019:
          tableName = "message_thread_changes";
          break;

        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }

      where = selectionBuilder.combineSelection(where, selection);

      // Merges the path id with the caller's arguments for the final update.
      selectionArgs = DisplayUtils.combineArgs(id, selectionArgs);

      try {
        // Returns the number of rows changed.
        return db.update(tableName, values, where, selectionArgs);
      } catch (SQLException e) {
        // Non-public builds log the full values and arguments; public builds log only their sizes,
        // with -1 when they are null.
        if (!Evernote.isPublicBuild()) {
          log.error("Failed to update "
                          + "Table:" + tableName
                          + " Where: " + where + " Values:" + values
                          + " Args: " + (selectionArgs == null ? "null" : Arrays.asList(selectionArgs)),
                  e);
        } else {
          log.error("Failed to update "
                          + "Table:" + tableName
                          + " Where: " + where + " Values len:" + (values == null ? "-1" : values.size())
                          + " Args len: " + (selectionArgs == null ? "-1" : selectionArgs.length),
                  e);
        }
        throw e;
      }
    }

    @Override
    public Completable updateLastViewed2(String linkedNotebookGuid, String noteGuid) {
      // A null or empty note guid completes at once without scheduling any work.
      if (TextUtils.isEmpty(noteGuid)) {
        return Completable.complete();
      }

      Action action = new Action() {
        @Override
        public void run() throws Exception {
          // The timestamp is taken when the action runs, not when the Completable is built.
          updateNoteLastViewTimeV2(linkedNotebookGuid, noteGuid, clock.now());
          // Blocks the io thread for one second before the broadcast; an interruption throws and
          // is handled by the error predicate below.
          Thread.sleep(1000);

          // Broadcast that the recent notes changed.
          Context jobContext = Evernote.getAppContext();
          Intent intent = new Intent("com.obnevio.action.ACTION_RECENT_NOTES_CHANGED");
          ContextExtensionsKt.sendEvernoteBroadcast(jobContext, intent);

          // The view is logged as linked exactly when linkedNotebookGuid is non-null.
          AppIndexManager.getIndexer().logViewEnd(
                  account,
                  noteGuid,
                  linkedNotebookGuid != null);
        }
      };

      // Wraps the action in a Completable through the RxJava assembly hook, which is what
      // Completable.fromAction also does.
      return RxJavaPlugins.onAssembly(new CompletableFromAction(action))
              .subscribeOn(Schedulers.io())
              .onErrorComplete(new Predicate<Throwable>() {
                @Override
                public boolean test(Throwable throwable) throws Exception {

                  log.error("updateLastViewed() error:", throwable);
                  // Returning true turns every error into normal completion, so subscribers never
                  // see a failure; it is only logged.
                  return true;
                }
              });

    }


    /**
     * Only whether linkedNotebookGuid is null matters: it picks the linked-notes URI or the notes
     * URI. Both go through update() with a guid selection, where a failure to get the database
     * helper is logged and gives 0.
     */
    private void updateNoteLastViewTimeV2(String linkedNotebookGuid, String noteGuid, long time) {
      ContentValues values = new ContentValues();
      if (linkedNotebookGuid != null) {
        values.put("last_viewed", time);
        update(ProviderUris.LinkedNoteUris.daldaRoUri, values, "guid =? ", new String[]{noteGuid});
      } else {
        values.put("last_viewed", time);
        update(ProviderUris.NoteUris.notesUri, values, "guid =? ", new String[]{noteGuid});
      }

    }
  }

}
