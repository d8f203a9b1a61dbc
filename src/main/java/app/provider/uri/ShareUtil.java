/*
 * Keeps the local cache of who a notebook is shared with in step with the sharing data on the
 * service, using the user_info table for people and the shared_nb table to link notebook guids to
 * user_info rows. Callers get an instance from forAccount: active accounts get a database-backed
 * instance and inactive ones get a shared instance that only logs warnings. In the database-backed
 * path, updateSharingInfo opens a session and fetches the notebook, then hands its share list to
 * updateSharedUsers. updateSharedUsers upserts one user_info row per recipient, links each to the
 * notebook and drops links that no longer appear.
 */
package app.provider.uri;

import account.SharedNotebook;
import app.account.LinkedNotebook;
import app.account.SyncedNotebook;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import app.sharing.model.SharePrivilege;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

import java.util.HashSet;
import java.util.List;

/**
 * Helper class that you can use to update shared notebook info in cache
 * and to perform other sharing operations.
 */
public abstract class ShareUtil {
    protected static final Logger2 logger = new Logger2(TagUtil.class.getSimpleName(), null);

    // Instance used when share util is a no-op
    private static final ShareUtil noOp = new ShareUtil() {
        @Override
        public long findUserRowId(SQLiteDatabase db, int userId) {
            // Each method of this instance only logs a warning, so calls for an inactive account
            // never reach a database or the service.
            logger.warn("Called on no-op share util", null);
            return 0;
        }

        @Override
        public void updateNotebookSharing(SyncedNotebook notebook) throws Exception {
            logger.warn("Called on no-op share util", null);
        }

        @Override
        public void updateLinkedSharing(SharedNotebookRecord info, ItemPayload authResult) throws Exception {
            logger.warn("Called on no-op share util", null);
        }

        @Override
        public void updateSharingInfo(String notebookGuid, boolean linked, boolean isBusinessNotebook) {
            logger.warn("Called on no-op share util", null);
        }
    };

    /**
     * Returns a database-backed ShareUtil for an active account, otherwise a no-op instance.
     */
    public static ShareUtil forAccount(@NonNull Account account) {
        // A new database-backed instance is built on every call, holding nothing but the account;
        // the no-op instance is one shared singleton.
        return account.isActive() ? new DbShareUtil(account) : noOp;
    }

    /**
     * Find rowid of a user_info record by numeric id of a user.
     * @param userId numeric user id to query by
     * @return rowid of the first row having user_id that matches the requested one
     * or -1 if nothing found or there has been an error
     */
    public abstract long findUserRowId(SQLiteDatabase db, int userId);

    /**
     * Update shared users for a regular notebook
     */
    public abstract void updateNotebookSharing(SyncedNotebook notebook) throws Exception;

    /**
     * Update shared users for a linked notebook
     */
    public abstract void updateLinkedSharing(SharedNotebookRecord linkedNotebookInfo,
                                             ItemPayload authenticationResult) throws Exception;

    /**
     * Looks up the current sharing of one notebook and rewrites its cached recipients; linked and
     * isBusinessNotebook decide which session and lookup path are used.
     */
    public abstract void updateSharingInfo(String notebookGuid, boolean linked, boolean isBusinessNotebook);

    /**
     * Reads and writes the account's own database; its methods run on the caller's thread.
     */
    private static class DbShareUtil extends ShareUtil {
        Account account;

        public DbShareUtil(@NonNull Account account) {
            this.account = account;
        }

        @Override
        public long findUserRowId(SQLiteDatabase db, int userId) {
            // Stays -1 unless a row is found, so "not found" and "query failed" give the same
            // result.
            long rowId = -1;
            Cursor cursor = null;
            try {
                cursor = db.query("user_info", new String[] {"rowid"}, "user_id=?",
                        new String[] {String.valueOf(userId)}, null, null, null);
                // Only the first matching row is read; if several rows share a user_id, the rest
                // are ignored.
                if (cursor != null && cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                }
            } catch (Exception ex) {
                // Query errors are logged and swallowed rather than thrown, so callers can only
                // see them as a -1 result.
                logger.error(ex.toString(), null);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rowId;
        }

        @Override
        public void updateNotebookSharing(SyncedNotebook notebook) throws Exception {
            List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
            // The notebook's own guid keys the shared_nb rows here.
            updateSharedUsers(notebook.getGuid(), sharedNotebooks);
        }

        @Override
        public void updateLinkedSharing(SharedNotebookRecord info, ItemPayload authenticationResult) throws Exception {
            SyncedNotebook notebook = info.notebook;
            // A record with no notebook leaves the cache untouched.
            if (notebook != null) {
                List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
                // Links are keyed by the linked notebook's guid, not the guid of the notebook it
                // points to.
                updateSharedUsers(info.linkedNotebook.getGuid(), sharedNotebooks);
            }
        }

        @Override
        public void updateSharingInfo(String notebookGuid, boolean linked, boolean isBusinessNotebook) {
            logger.debug("updateSharingInfo", null);
            ClientHolder holder = null;
            try {
                BaseSession session = null;
                EvernoteSession primarySession;
                Context context = Evernote.getAppContext();
                // The primary session is resolved on every path because the linked-notebook info
                // lookup below goes through it, even when another session is used for the note
                // store.
                primarySession = EvernoteService.getSession2(context, account.getSession());
                // The business flag is checked first, so a notebook marked both business and
                // linked takes the business session.
                if (isBusinessNotebook) {
                    session = EvernoteService.getSession2(context, account.getSession()).getBusinessSession(context);
                } else if (linked) {
                    // For a linked notebook, the caller's guid is mapped through the UI helper
                    // before a linked-notebook session can be opened; a null result ends the call
                    // with only a log line.
                    String sharedNotebookGuid=account.getUiHelper().getLinkedNotebookGuid(notebookGuid);
                    if (sharedNotebookGuid == null) {
                        logger.error("updateSharingInfo:linked notebook guid is null", null);
                        return;
                    }
                    session = EvernoteService.getSession2(context, account.getSession())
                            .getLinkedNotebookSession(sharedNotebookGuid);
                } else {
                    session = primarySession;
                }
                if (session == null) {
                    logger.error("updateSharingInfo:session is null", null);
                    return;
                }

                SyncedNotebook notebook = null;
                long ownerRowId = -1;
                // The connection holder is opened here and closed in the outer finally, whichever
                // return or exception ends the method.
                holder = session.getSyncConnection();
                NoteStoreClient client = (NoteStoreClient) holder.getClient();
                // A linked notebook's local row guid maps to its notebook guid; other guids are notebook guids already.
                String notebookGuidLocal = linked ? account.getUiHelper().getLinkedNotebookGuid(notebookGuid) : notebookGuid;
                if (notebookGuidLocal == null) {
                    logger.error("updateSharingInfo:notebook guid is null", null);
                    return;
                }
                // Only a plain personal notebook is fetched straight from the note store; business
                // and linked notebooks go through the locally stored linked notebook record and
                // the primary session.
                if(!isBusinessNotebook && !linked) {
                    notebook = client.getNotebook(session.getAuthenticationToken(), notebookGuidLocal);
                } else {
                    SQLiteDatabase db = null;
                    Cursor cr = null;
                    LinkedNotebook linkedNotebook = null;
                    SharedNotebookRecord binfo = null;

                    try {
                        // The writable database is opened before the query because the same handle
                        // is reused below to write the owner's user_info and shared_nb rows.
                        db = account.getDatabaseHelperInstance().getWritableDatabase();
                        // Rows whose sync_mode equals the REVOKED privilege value are excluded,
                        // and only the first remaining match is read.
                        cr = account.getDataProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                                SyncService.LINKED_NOTEBOOK_PROJECTION,"sync_mode!=? AND notebook_guid =?",
                                new String[]{String.valueOf(SharePrivilege.REVOKED.getValue()), notebookGuidLocal},null);
                        if (cr != null && cr.moveToFirst()) {
                            linkedNotebook = SyncService.readLinkedNotebook(cr);
                        }
                    } finally {
                        if(cr != null) {
                            try {
                                cr.close();
                            } catch (Throwable ex) {
                                logger.error(ex, null);
                            }
                        }
                    }
                    if (linkedNotebook != null) {
                        // The shard id and shared notebook global id from the local row identify
                        // the notebook to the service; its notebook and owner details come back in
                        // the returned record.
                        binfo = primarySession.getLinkedNotebookInfo(linkedNotebook.getShardId(), linkedNotebook.getSharedNotebookGlobalId());
                        notebook = binfo.notebook;

                        // The owner is only cached when the record carries both a nonzero owner id
                        // and a username.
                        if (binfo.ownerUserId != 0 && binfo.username != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("user_id", binfo.ownerUserId);
                            cv.put("name", binfo.username);
                            // An owner already known by user_id has its row updated in place;
                            // otherwise a new row is inserted and its rowid becomes the link
                            // target.
                            long userId = findUserRowId(db, binfo.ownerUserId);
                            if (userId >= 0) {
                                db.update("user_info", cv, "rowid=?",
                                        new String[]{String.valueOf(userId)});
                            } else {
                                userId = db.insertWithOnConflict("user_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                            }
                            cv.clear();
                            cv.put("notebook_guid", notebook.getGuid());
                            cv.put("user_row_id", userId);
                            db.insertWithOnConflict("shared_nb", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            // Kept so the owner link can be written again after updateSharedUsers,
                            // which deletes every link whose row is not among the recipients.
                            ownerRowId = userId;
                        }
                    } else {
                        logger.error("updateSharingInfo:linkedNotebook is null", null);
                        return;
                    }
                }
                if (notebook != null) {
                    List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
                    updateSharedUsers(notebook.getGuid(), sharedNotebooks);
                    if (ownerRowId >= 0) {
                        // The owner is not among the recipients, so link it again after reconciling them.
                        ContentValues cv = new ContentValues();
                        cv.put("notebook_guid", notebook.getGuid());
                        cv.put("user_row_id", ownerRowId);
                        account.getDatabaseHelperInstance().getWritableDatabase()
                                .insertWithOnConflict("shared_nb", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } else {
                    logger.error("updateSharingInfo:notebook is null", null);
                }
            } catch (Throwable ex) {
                logger.error("updateSharingInfo", ex);
            } finally {
                if (holder != null) {
                    try {
                        // A failure while closing is logged separately so it cannot replace an
                        // earlier outcome.
                        holder.close();
                    } catch (Throwable ex) {
                        logger.error(ex, null);
                    }
                }
            }
        }

        /**
         * Works in three steps: collect the user_row_ids already linked to the guid, upsert and
         * link each recipient while removing matched ids from that set, then delete the links
         * still left in it.
         */
        public void updateSharedUsers(String notebookGuid, List<SharedNotebook> list) throws Exception {
            SQLiteDatabase db = account.getDatabaseHelperInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            // get all shared profiles for the notebook we have in cache
            HashSet<Long> oldProfiles = new HashSet<Long>();
            Cursor cur = null;
            try {
                cur = db.query("shared_nb", new String[] {"user_row_id" },
                        "notebook_guid=?", new String[]{notebookGuid}, null, null,null);
                if (cur != null && cur.moveToFirst()) {
                    do {
                        oldProfiles.add(cur.getLong(0));
                    } while (cur.moveToNext());
                }
            } catch (Exception ex) {
                logger.error(ex.toString(), null);
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
            // A null or empty list skips the loop, so every existing link for the notebook is
            // deleted below.
            if (list != null && list.size() > 0) {
                for (SharedNotebook share : list) {
                    // -1 marks an unset recipient user id, and null marks an unset username or
                    // email.
                    int uid = share.isSetRecipientUserId()?share.getRecipientUserId():-1;
                    String name = share.isSetRecipientUsername()?share.getRecipientUsername():null;
                    String email = share.isSetEmail()?share.getEmail():null;
                    // we usually don't have _id in the provided object,
                    // still we can try to recognize from user_id or email (even by email -- why not?)
                    long rowId = -1;
                    // The account's own user id is never looked up, so its own row is not matched
                    // by id.
                    if (uid != -1 && account.getUserId() != uid) {
                        rowId = findUserRowId(db, uid);
                    }
                    // Email is only a fallback when the id lookup found nothing, and the account's
                    // own email is skipped. For example, a share carrying only an email address is
                    // matched to an existing row by that address.
                    if (rowId == -1 && email != null && !email.equals(account.getSession().getEmail())) {
                        Cursor cursor = null;
                        try {
                            cursor = db.query("user_info", new String[]{"rowid"},
                                    "email=?", new String[]{email},
                                    null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                rowId = cursor.getLong(0);
                            }
                        } catch (Exception ex) {
                            logger.error(ex.toString(), null);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // One ContentValues object is reused for every row, so it is cleared before
                    // each recipient.
                    cv.clear();
                    cv.put("user_id", uid);
                    cv.put("name", name);
                    cv.put("email", email);
                    // An update writes all three columns, so an unset field is stored as -1 or
                    // null over any earlier value.
                    if (rowId >= 0) {
                        db.update("user_info", cv, "rowid=?", new String[]{String.valueOf(rowId)});
                        oldProfiles.remove(rowId);
                    } else if (uid != account.getUserId()
                            && (email != null ? !email.equals(account.getSession().getEmail()) : uid != -1)) {
                        // let's try not to index own user profile in case it has been shared to self via share link
                        rowId = db.insertWithOnConflict("user_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // Covers both a matched row and a newly inserted one; the REPLACE conflict
                    // mode means relinking an existing pair does not fail. A share with neither a
                    // user id nor an email gets no row and no link.
                    if (rowId >= 0) {
                        cv.clear();
                        cv.put("notebook_guid", notebookGuid);
                        cv.put("user_row_id", rowId);
                        db.insertWithOnConflict("shared_nb", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // now let's clean up revoked shared profiles
            for (Long userId : oldProfiles) {
                try {
                    // Each delete is wrapped by itself, so one failure is logged and the remaining
                    // revoked links are still removed.
                    db.delete("shared_nb", "notebook_guid=? AND user_row_id=?",
                            new String[]{notebookGuid, String.valueOf(userId)});
                } catch (Exception ex) {
                    logger.error("Failed to remove revoked notebook sharing: " + ex.toString(), null);
                }
            }
        }
    }
}
