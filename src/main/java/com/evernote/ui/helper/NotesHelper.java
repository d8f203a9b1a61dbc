/*
 * Reads and writes per-note records in an account's local SQLite database and content provider,
 * for personal notes in the notes table and linked notes in the linked_notes table, chosen by a
 * boolean argument or by whether linked_notes holds the guid. NotesHelperFactory hands out either
 * a database-backed NotesHelperImpl bound to one valid Account or a shared NO_OP object whose
 * methods return neutral values. Inside the implementation, deleteNote2, removeNote and
 * deleteNoteLocally all go through toggleDelete, which holds draft locks while it updates the row,
 * reminders, shortcuts, broadcasts and the app index in order. State-mask reads feed
 * updateNoteStateMask and isNoteCorrupted2, getNoteShares feeds getNoteSharees and
 * hasSharedWithOthers, and getTotalNoteSize2 feeds recheckNoteSizes. Many readers log and return a
 * default on failure, while others throw or wrap errors in RuntimeException.
 */
package com.evernote.ui.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.draft.DraftLockManager;
import app.util.flags.FlagBits;
import app.prilator.TaskNavigation;
import app.account.Contact2;
import app.account.ContactType;
import app.account.NoteRestrictions;
import app.account.SharedNote;
import app.ui.EnumConverter;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.FullScreenNoteActivity;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.provider.DataQueries;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.SqlWriteBuilder;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.ContentClassAppLaunchActivity;
import com.evernote.ui.EmailActivity;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity;
import com.evernote.util.AppIndexManager;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.TabletDetector;

import weltanix.NoteMerger;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import android.utils.ContextExtensionsKt;
import query.QueryResult;
import notes.NoteLinks;
import notes.SaveNoteDoneIntentBuilder;
import app.content.ContentClass;
import app.content.ShareHandler;
import errors.NotebookNotFoundException;
import io.reactivex.Single;
import notes.model.ExtraDataType;
import query.Converter;
import query.OptionalValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Callers get instances from NotesHelperFactory.create. Both implementations are nested in this
 * interface, so code holding a NotesHelper may receive either the database-backed one or the no-op
 * one, and must cope with the null and empty results the latter gives.
 */
public interface NotesHelper {

    /**
     * Chooses between the two nested implementations based only on Account.isValid().
     */
    final class NotesHelperFactory {
        /**
         * A valid account gets a new NotesHelperImpl on every call, so helpers share no state
         * beyond what Account itself holds. An invalid account gets the single static NO_OP
         * instance, so the result is never null.
         */
        public static NotesHelper create(@NonNull Account account) {
            return account.isValid() ? new NotesHelperImpl(account) : NotesHelperImpl.NO_OP;
        }
    }


    /**
     * Database-backed helper bound to a single Account. Every query goes through that account's
     * database helper, its content reader, writer or deleter, or DataQueries. userInfo supplies
     * the current user's id, web prefix, size limit and business membership.
     */
    final class NotesHelperImpl implements NotesHelper {
        /**
         * Static logger keyed to the interface type. It is shared by this class and by the NO_OP
         * instance, which uses it for its warnings.
         */
        protected static final Logger2 LOG = Logger2.forClass(NotesHelper.class);

        /**
         * Account info captured once in the constructor. Later reads of the user id, web prefix,
         * maximum note size and shortcuts timestamp all go through this reference rather than
         * asking the account again.
         */
        private final AccountInfo2 userInfo;
        private final Account account;

        /**
         * Package-private, so instances come from NotesHelperFactory.create, which calls it only
         * for a valid account.
         */
        NotesHelperImpl(Account account) {
            this.account = account;
            this.userInfo = account.getAccountInfo();
        }

        /**
         * Reads state_mask from the first row whose guid matches, in linked_notes or notes. A
         * missing row and a failed query both give an empty OptionalValue, and the failure is
         * logged. The empty value lets updateNoteStateMask skip writing for an unknown note, while
         * getNoteStateMask turns both cases into 0.
         */
        private OptionalValue<Integer> queryNoteStateMask(String guid, boolean linked) {
            try {
                return DataQueries.fromTable(linked ? "linked_notes" : "notes")
                        .columns("state_mask")
                        .whereEquals("guid", guid)
                        .query(account)
                        .convertFirst(Converter.INT);
            } catch (Exception e) {
                LOG.error("getNoteStateMaskInternal()", e);
            }
            return OptionalValue.empty();
        }

        /**
         * Each call asks the account's database helper again, and any exception reaches the
         * caller. hasPublicLink, getNoteType, isInSpace, isNoteInSharedNotebook,
         * getNoteContentLength and getNotebookUsn pass it on; getNoteShares and getNoteSource
         * catch it and return a default.
         */
        private SQLiteDatabase getReadableDatabase() throws Exception {
            return account.getDatabaseHelper().getReadableDatabase();
        }

        /**
         * Several read-only lookups use this as well as the writes, among them getUserName2,
         * getContentClass and getCurrentUsn2. Exceptions propagate into the caller's try block.
         */
        private SQLiteDatabase getWritableDatabase() throws Exception {
            return account.getDatabaseHelper().getWritableDatabase();
        }

        /**
         * Looks up the stored snippet through the snippets content URI, keyed by note_guid, and
         * takes the first row. It returns null when there is no row, when the column is null, or
         * when the query throws (logged). getSnippet2 calls it once up front and again after
         * trying to produce a snippet.
         */
        private String queryForSnippet(String guid) {
            String snippet = null;
            try {
                snippet = DataQueries.fromUri(ProviderUris.SnippetUris.CONTENT_URI)
                        .columns("snippet")
                        .where("note_guid=?")
                        .whereArgs(guid)
                        .query(account)
                        .convertFirst(Converter.STRING)
                        .orNull();
            } catch (Exception e) {
                LOG.error("queryForSnippet()", e);
            }
            return snippet;
        }

        /**
         * Overwrites state_mask with the given value as a whole and does not merge bits;
         * updateNoteStateMask merges before calling. It returns the number of rows updated, or 0
         * after a logged failure. With broadcast set, a save-done intent of note type 2 carrying
         * the guid is sent after the update. setNoteStateMask2 passes false and
         * updateNoteStateMask passes true.
         */
        private int writeNoteStateMask(String guid, boolean linked, int noteStateMask, boolean broadcast) {
            int ret = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("state_mask", noteStateMask);

                String tableName = (linked ? "linked_notes" : "notes");

                // The guid is bound as a selection argument, and the table follows the linked
                // flag, so a linked note's guid never updates the notes table.
                ret = getWritableDatabase().update(tableName, values, "guid =?", new String[]{guid});

                if (broadcast) {
                    Context ctx = Evernote.getAppContext();
                    SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();
                    builder.withNoteType(2);
                    builder.withNoteGuid(guid);
                    ContextExtensionsKt.sendEvernoteBroadcast(ctx, builder.build());
                }
            } catch (Exception e) {
                LOG.error("setNoteStateMask()", e);
            }

            return ret;
        }

        /**
         * Shared body of deleteNote2 and removeNote (delete true) and of deleteNoteLocally (delete
         * false). It returns the updated row count. It returns 0 when the user is logged out, the
         * guid is unknown, a linked notebook is not writable, no row matched, or anything throws.
         * Draft locks are held for the whole run and released in the finally block.
         */
        private int toggleDelete(final boolean delete, final String guid, final Uri uri, final boolean doInvoice,
                                 final boolean deleteImagesFolder) {
            LOG.info("toggleDelete()::guid=" + guid + " delete:" + delete, null);
            int resourceCount = 0;

            Context ctx = Evernote.getAppContext();
            ContentClass contentClass = ContentClass.EMPTY;
            // Event code given to the share handler (onDraftSaved, logAction) and used as the note
            // type of the save-done broadcast: 3 when deleting, 2 when restoring.
            int evt = delete ? 3 : 2;

            // Starts as the caller's guid and may be replaced by the resolved guid. Every query
            // and update below uses currentGuid, while the finally block unlocks both guids.
            String currentGuid = guid;
            ShareHandler shareHdIter = null;
            NoteMetaInfo metaInfo = null;
            // Set only after a second lock on a resolved guid has been taken, so the finally block
            // never unlocks a guid that was not locked here.
            boolean unlockDraftManager = false;
            // result code reported to the share handler after unlocking; 0 means nothing is reported
            int shareResultCode = 0;

            try {
                // The lock is the first step inside the try, so the finally block releases it on
                // every exit, including the early return for a logged-out user.
                DraftLockManager.getInstance().lock(guid);

                if (!Global2.accountManager().isLoggedIn()) {
                    LOG.error("toggleDelete()::No account found", null);
                    return 0;
                }

                // Maps the guid to the one the note is currently stored under. An empty result or
                // the same guid keeps the original; only a different, non-empty guid switches
                // currentGuid and takes a second lock.
                String newGuid = EvernoteService.resolveNoteGuid(account, guid, 0);
                if (!TextUtils.isEmpty(newGuid) && !TextUtils.equals(guid, newGuid)) {
                    // the note is known under another guid now, lock that one as well
                    currentGuid = newGuid;
                    DraftLockManager.getInstance().lock(currentGuid);
                    unlockDraftManager = true;
                }

                try {
                    // Reads content_class from the given URI for currentGuid. A missing row or a
                    // failed query returns 0 before anything changes. shareHdIter is still null at
                    // that point, so nothing is logged to a share handler on these exits.
                    OptionalValue<ContentClass> queryResult = DataQueries.fromUri(uri)
                            .columns("content_class")
                            .whereEquals("guid", currentGuid)
                            .query(account)
                            .convertFirst(ContentClass.CURSOR_CONVERTER);
                    if (!queryResult.isPresent()) {
                        LOG.error("toggleDelete()::Guid not found", null);
                        return 0;
                    }
                    contentClass = queryResult.get();
                } catch (Exception e) {
                    LOG.error("couldn't query content class on toggleDelete::", e);
                    return 0;
                }

                // Only some content classes have a share handler. When one exists, metaInfo
                // carries the guid, the content class and the note's app data, so the handler can
                // later be told about the change or its failure. getNoteAppData returns null when
                // the note has no app data, hence the check.
                shareHdIter = contentClass.getShareHandler();
                // The URI, not a database lookup, decides whether the note is treated as linked.
                // That flag then picks the app data, reminder, notebook and index paths below.
                boolean isLinkedNote = isNoteContentUri(uri);
                if (shareHdIter != null) {
                    NoteMetaInfo n = new NoteMetaInfo();
                    n.setGuid2(currentGuid);
                    metaInfo = n.setContentClass(contentClass);
                    Map<String, String> appData = getNoteAppData(currentGuid, isLinkedNote);
                    if (appData != null) {
                        metaInfo.putAllAppData(appData);
                    }
                }

                // A linked note needs write access to its linked notebook. A notebook that is not
                // writable records result code 8, and a missing one records code 7; both return 0.
                // The finally block reports the code to the share handler when there is one.
                if (isLinkedNote) {
                    String linkedNbGuid = getLinkedNotebookGuidForNote2(currentGuid);
                    try {
                        if (!account.getNotebookHelper().isWritableNotebook(linkedNbGuid)) {
                            LOG.error("No write permission on note -- cannot toggleDelete.", null);
                            shareResultCode = 8;
                            return 0;
                        }
                    } catch (NotebookNotFoundException e) {
                        LOG.error("Notebook guid not found", null);
                        shareResultCode = 7;
                        return 0;
                    }
                }

                // Reminder state is read before the row changes. ReminderUtil fills the three
                // slots, which are read back as the first, second and third flag. Slot 0 decides
                // whether reminders are refreshed and notifications cancelled, and any of the
                // three marks the broadcast as a reminder change.
                boolean[] hadReminders = new boolean[3];
                ReminderUtil.fillReminderStates(account, hadReminders, currentGuid, isLinkedNote);
                final boolean hadPlumbing = hadReminders[0];
                final boolean hadAdvisory = hadReminders[1];
                final boolean hadNotification = hadReminders[2];

                ContentValues values = new ContentValues();
                // Deleting writes the current time in milliseconds to deleted and sets is_active
                // to false. Restoring sets deleted to 0 and is_active to true. dirty is set in
                // both cases, which puts the note among those counted by getUnsyncedNoteCount and
                // scanned by recheckNoteSizes.
                final long deleted = delete ? System.currentTimeMillis() : 0;

                values.put("deleted", deleted);
                values.put("is_active", !delete);
                values.put("dirty", true);

                // The merge base is written before the row changes.
                NoteMerger.writeNoteJson(account, currentGuid, isLinkedNote);

                // The guid is embedded as an escaped SQL literal rather than a bound argument. A
                // count of 0 means no row matched; the method then returns 0 without touching
                // counts, reminders, shortcuts, broadcasts or the index.
                resourceCount = account.getContentWriter().update(uri, values,
                        "guid = " + DatabaseUtils.sqlEscapeString(currentGuid), null);
                if (resourceCount > 0) {

                    // The notebook guid is looked up after the update, in the table that matches
                    // the linked flag. refreshNoteCount runs only when deleteImagesFolder is true.
                    String notebookGuid = getNotebookGuidForNote2(currentGuid, isLinkedNote);
                    if (deleteImagesFolder) {
                        account.getNotebookHelper().refreshNoteCount(notebookGuid, isLinkedNote);
                    }
                    // Runs only when the first reminder flag was set. Reminders are refreshed for
                    // both delete and restore, but a shown reminder notification for the note is
                    // cancelled only on delete.
                    if (hadPlumbing) {
                        ReminderUtil.refreshReminders();
                        if (delete) {
                            NotificationUtil.INSTANCE.cancelReminderShow(account, currentGuid, null, null);
                        }
                    }

                    // Remove the note from the shortcuts table
                    if (delete && account.getContentDeleter().delete(
                            ProviderUris.ShortcutUris.shortcutsUri,
                            "shortcut_type=? AND identifier=?",
                            new String[]{ItemType.NOTE.getValue(), currentGuid}) > 0) {
                        // These follow-ups run only on delete, and only when at least one shortcut
                        // row for this note was removed. They update the shortcuts timestamp,
                        // clear the thumbnail helper and send a shortcuts-updated broadcast.
                        userInfo.setShortcutsLastUpdated(System.currentTimeMillis());
                        account.getThumbnailHelper().clear();
                        Intent update = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
                        ContextExtensionsKt.sendEvernoteBroadcast(ctx, update);
                    }

                    // A content class with a share handler is notified through onDraftSaved with
                    // the event code. Any other note gets a save-done broadcast instead, and never
                    // both.
                    if (shareHdIter != null) {
                        shareHdIter.onDraftSaved(metaInfo, evt);
                    } else {
                        // broadcast message that the note has been saved
                        SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();
                        builder.withNoteGuid(currentGuid);
                        builder.withNoteType(evt);
                        // The reminder-changed flag is true if any of the three reminder flags
                        // read before the update was set.
                        builder.withReminderChanged(hadPlumbing || hadAdvisory || hadNotification);

                        Intent intent = builder.build();
                        if (Global2.features().isDebugLoggingEnabled()) {
                            LOG.info("toggleDelete:: broadcast = " + intent, null);
                        }
                        ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                    }

                    // Keeps the app index in step with the row: a restored note is added back and
                    // a deleted one is removed, using the same linked flag as the update.
                    if (!delete) {
                        AppIndexManager.getIndexer().addNote(account, currentGuid, isLinkedNote);
                    } else {
                        AppIndexManager.getIndexer().deleteNote(account, currentGuid, isLinkedNote);
                    }
                    // Success path returns the row count from the update. The finally block still
                    // runs, and with shareResultCode at 0 it logs nothing to the share handler.
                    return resourceCount;
                }
                return 0;
            } catch (Exception e) {
                // Any exception thrown after the locks are taken lands here. It is logged, result
                // code 4 is recorded for the share handler, and 0 is returned.
                LOG.error("delete()::error=", e);
                shareResultCode = 4;
                return 0;
            } finally {
                try {
                    // The caller's guid is always unlocked, and the resolved guid only if it was
                    // locked. An IllegalMonitorStateException or IOException from unlocking is
                    // logged and does not change the return value.
                    DraftLockManager.getInstance().unlock(guid);

                    if (unlockDraftManager) {
                        DraftLockManager.getInstance().unlock(currentGuid);
                    }
                } catch (IllegalMonitorStateException | IOException e) {
                    LOG.error("Failed to unlock note " + currentGuid + "!", e);
                }

                // A failure is reported only when a share handler was found and a result code was
                // set. The JSON passed along is the app data entry whose key is the content class
                // value, or null when no metaInfo was built.
                if (shareHdIter != null && shareResultCode != 0) {
                    String contentClassJson = (metaInfo == null) ? null : metaInfo.getAppDataValue(contentClass.getValue());
                    shareHdIter.logAction(currentGuid, contentClass, contentClassJson, evt, shareResultCode);
                }
            }
        }


        /**
         * A missing note and a failed query both give 0, the same value as a note with no bits
         * set. updateNoteStateMask tells these cases apart because it reads the mask through the
         * OptionalValue.
         */
        @Override
        public int getNoteStateMask(String guid, boolean linked) {
            return queryNoteStateMask(guid, linked).orElse(0);
        }

        /**
         * Returns the linked_notebook_guid of the linked_notes row. It returns null when the guid
         * is not a linked note or the query throws (logged). isLinkedNote, isPersonalNote,
         * swapGuids2 and setNoteUsn treat a non-empty result as meaning linked, and
         * getNoteLinkSingle passes the result on as the notebook guid.
         */
        @Override
        public String getLinkedNotebookGuidForNote2(String noteGuid) {
            try {
                return DataQueries.fromTable("linked_notes")
                        .columns("linked_notebook_guid")
                        .whereEquals("guid", noteGuid)
                        .query(account)
                        .convertFirst(Converter.STRING)
                        .orNull();
            } catch (Throwable e) {
                LOG.error("getLinkedNotebookGuidForNote()", e);
                return null;
            }
        }

        /**
         * Whether the personal note has a public link: sharing it publicly stores its share key in
         * notes.note_share_key (ShareUtils), and unsharing clears it.
         */
        private boolean hasPublicLink(String guid) throws Exception {
            // try-with-resources closes the cursor. Database errors are not caught here and reach
            // getNoteType's caller.
            try (Cursor cursor = getReadableDatabase().query("notes", new String[]{"note_share_key"},
                    "guid=?", new String[]{guid}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0));
            }
        }

        /**
         * Classifies a note by checking linked_notes first, then notes. A linked note is BUSINESS
         * when its remote notebook's business id belongs to the user, otherwise LINKED. A personal
         * note is SINGLE when its restrictions enable sharing, PUBLIC_SHARE when it has a share
         * key, otherwise PERSONAL. A guid in neither table is UNKNOWN. Database errors propagate.
         */
        @NonNull
        @Override
        public NoteCursorList.NoteListType getNoteType(String guid) throws Exception {
            NoteCursorList.NoteListType type;

            Cursor cursor = null;
            try {
                String[] columns = new String[]{"notebooks.business_id"};
                String[] selectionArgs = new String[]{guid};
                cursor = getReadableDatabase().query(
                        "linked_notes AS notes " +
                                " LEFT JOIN remote_notebooks AS notebooks " +
                                " ON notes.linked_notebook_guid=notebooks.guid",
                        columns,
                        "notes.guid=?",
                        selectionArgs,
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // If the LEFT JOIN finds no remote notebook, business_id reads as 0, and
                    // isUserBusinessId decides from that value.
                    int businessId = cursor.getInt(0);
                    type = userInfo.isUserBusinessId(businessId) ?
                            NoteCursorList.NoteListType.BUSINESS :
                            NoteCursorList.NoteListType.LINKED;
                    return type;
                }

                // The first cursor is closed before the variable is reused, because the finally
                // block closes only whichever cursor the variable holds last.
                if (cursor != null) {
                    cursor.close();
                }

                cursor = getReadableDatabase().query(
                        "notes",
                        new String[]{"note_restrictions"},
                        "guid=?",
                        new String[]{guid},
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int restrictions = cursor.getInt(0);
                    // EnumConverter decides from the raw note_restrictions integer whether sharing
                    // is enabled, and that check takes priority over the public link.
                    final boolean isSingle = EnumConverter.isSharingEnabled(restrictions);
                    if (isSingle) {
                        return NoteCursorList.NoteListType.SINGLE;
                    } else if (hasPublicLink(guid)) {
                        return NoteCursorList.NoteListType.PUBLIC_SHARE;
                    } else {
                        return NoteCursorList.NoteListType.PERSONAL;
                    }
                }

                return NoteCursorList.NoteListType.UNKNOWN;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Looks up user_info by user_id and prefers the name, falling back to the email only when
         * the name is empty. It returns null when both are empty, when no row exists, or when
         * anything throws (logged).
         */
        @Override
        public String getUserName2(int userId) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query(
                            "user_info",
                            new String[]{"name", "email"},
                            "user_id=?",
                            new String[]{String.valueOf(userId)},
                            null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String fullName = cursor.getString(0);
                        if (TextUtils.isEmpty(fullName)) {
                            String email = cursor.getString(1);
                            if (!TextUtils.isEmpty(email)) {
                                return email;
                            }
                        } else {
                            return fullName;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOG.error("getUserName()", e);
            }
            return null;
        }

        /**
         * Returns the stored snippet when there is one. Otherwise it reads cached, content_length
         * and is_active from notes, or from linked_notes if notes has no row, and picks a source.
         * A cached note yields its ENML content from the local store. An uncached note on a
         * low-memory device, or with content_length of at least 4096, gets snippets fetched. Any
         * other uncached note only has its content downloaded. If the result is still null, the
         * snippets table is read again.
         */
        @Override
        public String getSnippet2(String noteGuid) {
            String snippet = queryForSnippet(noteGuid);

            if (snippet == null) {
                try {
                    CacheInfo redirect = DataQueries.fromTable("notes")
                            .columns("cached", "content_length", "is_active")
                            .where("guid=?")
                            .whereArgs(noteGuid)
                            .query(account)
                            .convertFirst(NOTE_INFO_CONVERTER)
                            .orNull();

                    if (redirect != null) {
                        if (redirect.cached) {
                            snippet = account.getLocalStore().getEnmlContent(noteGuid, false);
                        } else if (MemoryUtils.isLowDeviceMemory() || redirect.contentLength >= 4096) {
                            // Worked example: an uncached note with content_length 5000 takes this
                            // fetchSnippets branch even on a device with plenty of memory. One
                            // with 1000 takes the download branch unless isLowDeviceMemory reports
                            // low memory.
                            Map<String, String> map = account.getLocalStore()
                                    .fetchSnippets(Collections.singletonList(noteGuid));
                            snippet = map.get(noteGuid);
                        } else {
                            try {
                                // The download result is not read here. A failure is logged at
                                // info level and snippet stays null, so the second queryForSnippet
                                // call decides the result.
                                account.getLocalStore().downloadNoteContent(noteGuid, false);
                            } catch (Exception e) {
                                LOG.info("Download note failed", e);
                            }
                        }
                    } else { //check linked note cache
                        // The linked table is read only when notes has no row for this guid. A
                        // guid in neither table leaves snippet null.
                        redirect = DataQueries.fromTable("linked_notes")
                                .columns("cached", "content_length", "is_active")
                                .where("guid=?")
                                .whereArgs(noteGuid)
                                .query(account)
                                .convertFirst(LINKED_NOTE_INFO_CONVERTER)
                                .orNull();
                        if (redirect != null) {
                            if (redirect.cached) {
                                snippet = account.getLocalStore().getEnmlContent(noteGuid, true);
                            } else if (MemoryUtils.isLowDeviceMemory() || redirect.contentLength >= 4096) {
                                // Linked snippets need the linked notebook that holds the note,
                                // which is found through the account's provider.
                                Map<String, String> map = account.getLocalStore().fetchLinkedSnippets(
                                        account.getProvider().findLinkedNotebookForNote(noteGuid),
                                        Collections.singletonList(noteGuid));
                                snippet = map.get(noteGuid);
                            } else {
                                try {
                                    account.getLocalStore().downloadLinkedNote(noteGuid);
                                } catch (Exception e) {
                                    LOG.info("Download note failed", e);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    LOG.error("getSnippet()", e);
                    // A failure in any branch above resets snippet to null, so the stored snippet
                    // is read again below.
                    snippet = null;
                }

                if (snippet == null) {
                    snippet = queryForSnippet(noteGuid);
                }
            }
            return snippet;
        }

        /**
         * Deletes every shared_notes row for the note regardless of recipient. Database errors
         * propagate.
         */
        @Override
        public void removeSharedNotes(String guid) throws Exception {
            SQLiteDatabase db = getWritableDatabase();
            final String[] args = {guid};
            final String where = "note_guid=?";
            db.delete("shared_notes", where, args);
        }

        /**
         * Collects share types in an EnumSet. A linked note is always NOTEBOOK_SHARE_RECIPIENT.
         * For a personal note, the notebook guid is looked up when null, and a non-empty
         * shared_notebook_ids on that notebook adds NOTEBOOK_SHARE_OWNER. Single-note sharing is
         * checked next. Any failure is logged and the types found so far are returned.
         */
        @Override
        public Set<NoteCursorList.ShareType> getNoteShareTypes2(String noteGuid, String notebookGuid, boolean isLinkedNote) {
            Set<NoteCursorList.ShareType> resultSet = EnumSet.noneOf(NoteCursorList.ShareType.class);
            try {
                //check if it belongs to a shared notebook
                if (isLinkedNote) {
                    resultSet.add(NoteCursorList.ShareType.NOTEBOOK_SHARE_RECIPIENT);
                } else {
                    if (null == notebookGuid) {
                        if (isLinkedNote) {
                            notebookGuid = getLinkedNotebookGuidForNote2(noteGuid);
                        } else {
                            notebookGuid = getNotebookGuidForNote2(noteGuid, false);
                        }
                    }
                    String sharedNotebookIds = DataQueries.fromTable("notebooks")
                            .columns("shared_notebook_ids")
                            .whereEquals("guid", notebookGuid)
                            .query(account)
                            .convertFirst(Converter.STRING)
                            .orNull();
                    if (!TextUtils.isEmpty(sharedNotebookIds)) {
                        resultSet.add(NoteCursorList.ShareType.NOTEBOOK_SHARE_OWNER);
                    }
                }

                //check if it is a single note
                if (isPersonalNote(noteGuid)) {
                    resultSet.add(NoteCursorList.ShareType.SINGLE_SHARE_RECIPIENT);
                } else if (noteGuid != null) {
                    // shared_notes is read only when isPersonalNote returns false and the guid is
                    // non-null. An exception from isPersonalNote ends the checks, and the set
                    // built so far is returned.
                    final OptionalValue<Integer> cursor = DataQueries.fromTable("shared_notes")
                            .columns("user_id")
                            .whereEquals("note_guid", noteGuid)
                            .query(account)
                            .convertFirst(Converter.INT);

                    // Only the first shared_notes row is compared. If its user_id equals the
                    // current user the note is SINGLE_SHARE_OWNER, otherwise
                    // SINGLE_SHARE_RECIPIENT; with no row, neither is added.
                    if (cursor.isPresent()) {
                        if (cursor.get() == userInfo.getUserId()) {
                            resultSet.add(NoteCursorList.ShareType.SINGLE_SHARE_OWNER);
                        } else {
                            resultSet.add(NoteCursorList.ShareType.SINGLE_SHARE_RECIPIENT);
                        }
                    }
                }
            } catch (Throwable e) {
                LOG.error("getNoteShareTypes()", e);
            }
            return resultSet;
        }

        /**
         * Reads the note's tags through the notes or linked-notes URI with the guid and a tags
         * segment appended. It appends each tag name followed by the divider, then removes the
         * last divider. Failures are logged and whatever was appended is returned, so this
         * implementation always returns a non-null builder, possibly empty.
         */
        @Override
        @Nullable
        public StringBuilder getTagNamesString(String mGuid, String divider, boolean isLinkedNote) {
            Uri tagNamesUri;
            if (isLinkedNote) {
                tagNamesUri = ProviderUris.LinkedNoteUris.CONTENT_URI;
            } else {
                tagNamesUri = ProviderUris.NoteUris.notesUri;
            }

            // appendEncodedPath inserts the guid as it is, while appendPath encodes the literal
            // tags segment.
            tagNamesUri = tagNamesUri.buildUpon().appendEncodedPath(mGuid).appendPath("tags").build();

            StringBuilder tags = new StringBuilder("");
            Cursor cursor = null;
            try {
                cursor = account.getContentReader().query(tagNamesUri, null,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The name column is located by name on each row. Tags come in
                            // whatever order the provider returns, since no sort order is
                            // requested.
                            tags.append(cursor.getString(cursor.getColumnIndex("name")));
                            tags.append(divider);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                LOG.error("getTags()::error=" + e.toString(), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Worked example: names 'a' and 'b' with divider ', ' build 'a, b, ' (length 6). 6 is
            // more than the divider length 2, so the last 2 characters are dropped and 'a, b'
            // remains. With an empty divider nothing is stripped.
            if (!TextUtils.isEmpty(tags) && !TextUtils.isEmpty(divider)) {
                int delim = divider.length();
                if (tags.length() > delim) {
                    tags = new StringBuilder(tags.substring(0, tags.length() - delim));
                }
            }
            return tags;
        }

        /**
         * Writes the merge JSON for the note first, then sets conflict_guid to null and dirty to 1
         * on the matching row in notes or linked_notes. Errors are logged and swallowed, so
         * callers cannot tell whether the row changed.
         */
        @Override
        public void setConflictNoteGuid2(String noteGuid, boolean isLinkedNote, String dupGuid, boolean removeFromDB) {
            try {
                ContentValues values = new ContentValues();
                NoteMerger.writeNoteJson(account, noteGuid, isLinkedNote);
                if (!isLinkedNote) {

                    values.put("conflict_guid", (String) null);
                    values.put("dirty", 1);
                    getWritableDatabase().update("notes",
                            values,
                            "guid=?",
                            new String[]{noteGuid});
                } else {
                    values.put("conflict_guid", (String) null);
                    values.put("dirty", 1);
                    getWritableDatabase().update("linked_notes",
                            values,
                            "guid=?",
                            new String[]{noteGuid});
                }
            } catch (Throwable e) {
                LOG.error("setConflictNoteGuid()", e);
            }

        }

        /**
         * Deletes the note's shared_notes rows whose recipient_identity equals the given number as
         * text. Database errors propagate.
         */
        @Override
        public void removeSharedNoteForRecipient(String noteGuid, int userId) throws Exception {

            SQLiteDatabase db = getWritableDatabase();
            final String whereClause = "note_guid=? and recipient_identity=?";

            final String[] args = new String[]{noteGuid, Integer.toString(userId)};

            db.delete("shared_notes", whereClause, args);
        }

        /**
         * Returns the guids of active notes whose state_mask equals 8 exactly. This is an equality
         * test, not a bit test: a mask of 8 matches, while 12 (8 with 4 also set) does not. Query
         * errors are not caught here.
         */
        @Override
        public List<String> getDirtyNoteGuids(boolean linked) {
            if (linked) {
                return DataQueries.fromTable("linked_notes")
                        .columns("guid")
                        .where("state_mask = ? AND is_active = 1")
                        .whereArgs(String.valueOf(8))
                        .query(account)
                        .convertAll(Converter.STRING);
            } else {
                return DataQueries.fromTable("notes")
                        .columns("guid")
                        .where("state_mask = ? AND is_active = 1")
                        .whereArgs(String.valueOf(8))
                        .query(account)
                        .convertAll(Converter.STRING);
            }

        }

        /**
         * Permanently removes a personal note and its local data. The reminder, notebook guid,
         * active flag and size are captured first, because the row is deleted next. After deleting
         * through the allnotes URI, it adjusts notebook counters when a row was removed. It then
         * removes attribute data, reminder notifications, cached resource files and resource app
         * data, resources, tag links, snippets, and finally the note folder on disk.
         */
        @Override
        public void expungeNote2(final String guid) {
            LOG.info("expungeNote()::" + guid, null);
            Reminder oldReminder = ReminderUtil.getReminder(account, guid, false);

            String notebookGuid = getNotebookGuidForNote2(guid, false);
            boolean mIsNoteInActivityActive = isNoteActive(guid, false);

            long noteSize = getNoteSize(guid);

            int resourceCount = account.getContentDeleter().delete(
                    Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes"),
                    "guid=?",
                    new String[]{guid});
            // Counters change only when the provider reports a deleted row. The note count is
            // adjusted by one only for a note that was active and had a notebook, and the notebook
            // size is reduced by the size read before the delete.
            if (resourceCount > 0) {
                if (mIsNoteInActivityActive && notebookGuid != null) {
                    account.getNotebookHelper().adjustNoteCount(notebookGuid,
                            false, false, 1);
                }
                account.getNotebookHelper().adjustNotebookSize(notebookGuid, -noteSize);
            }

            account.getContentDeleter().delete(ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                    "guid=?", new String[]{guid});

            // An undone reminder marks active reminders dirty and cancels its notification. A done
            // reminder (non-null done time) marks done reminders dirty instead.
            if (oldReminder != null) {
                if (oldReminder.isUndone()) {
                    SyncService.setActiveRemindersDirty(true);
                    NotificationUtil.INSTANCE.cancelReminderShow(account, guid, null, null);
                } else if (oldReminder.getDoneMillis() != null) {
                    SyncService.setDoneRemindersDirty(true);
                }
            }

            // Resource guids must be read before the resources are deleted a few steps later,
            // because they key both the cached files and the resource app data.
            List<String> resourceGuids = getRelatedNoteGuids(guid, false);

            //clean up cached files and app data of the note's resources
            if (!resourceGuids.isEmpty()) {
                // Builds an IN list of escaped literals while clearing each resource's cached
                // files. For guids r1 and r2 the selection becomes guid IN ('r1' , 'r2' ).
                StringBuilder guidSql = new StringBuilder(" IN (");
                boolean first = true;
                for (String rguid : resourceGuids) {
                    ProviderCacheUtils.clearCachedFiles(rguid, false, account);
                    if (first) {
                        first = false;
                    } else {
                        guidSql.append(" , ");
                    }
                    guidSql.append(DatabaseUtils.sqlEscapeString(rguid));
                }
                guidSql.append(" )");
                account.getContentDeleter().delete(ProviderUris.ResourceAppDataUris.resourceAppDataUri,
                        "guid" + guidSql.toString(), null);
            }

            // The remaining per-note rows are removed by note_guid: resources, tag links, then
            // snippets.
            account.getContentDeleter().delete(ProviderUris.ResourceUris.resourcesUri, "note_guid=?",
                    new String[]{guid});
            account.getContentDeleter().delete(ProviderUris.NoteTagUris.noteTagsUri, "note_guid=?",
                    new String[]{guid});

            account.getContentDeleter().delete(ProviderUris.SnippetUris.CONTENT_URI,
                    "note_guid=?",
                    new String[]{guid});

            try {
                try {
                    // The guid's draft lock is held while the note folder from the local store is
                    // deleted recursively. The inner finally block releases the lock and ignores
                    // an IOException from unlocking. The outer catch logs any other failure
                    // without rethrowing.
                    DraftLockManager.getInstance().lock(guid);

                    File noteFolder = new File(account.getLocalStore().getNotePath2(guid, false, false));
                    FileUtils.deleteRecursively(noteFolder);
                } finally {
                    try {
                        DraftLockManager.getInstance().unlock(guid);
                    } catch (IOException e) {
                        // unlock failures are ignored
                    }
                }
            } catch (Exception e) {
                LOG.error("deleteNote()::removing note folder", e);
            }
        }


        /**
         * Returns true when the URI's first path segment equals the first path segment of any URI
         * in TagCursorAdapter.tagUris. A null URI, or one with no segments, gives false.
         * toggleDelete uses the result as its linked-note flag.
         */
        @Override
        public boolean isNoteContentUri(final Uri uri) {
            if (null != uri) {
                List<String> segments = uri.getPathSegments();
                if (segments.size() < 1) {
                    return false;
                }

                for (Uri tagUri : TagCursorAdapter.tagUris) {
                    List<String> tagSeg = tagUri.getPathSegments();
                    if (tagSeg.size() >= 1 && tagSeg.get(0).equals(segments.get(0))) {
                        return true;
                    }
                }
            }
            return false;

        }

        /**
         * Starting an upload replaces any note_upload_state row for the note with one whose
         * edited_during_upload is false, so a flag left from an earlier upload is reset. Ending it
         * deletes the row. isSyncInProgress tests for the row and isNoteEditedDuringUpload reads
         * the flag.
         */
        @Override
        public void setUploading(String guid, boolean uploading) throws IOException {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            if (uploading) {
                final ContentValues row = new ContentValues();
                row.put("note_guid", guid);
                row.put("edited_during_upload", false);
                db.replace("note_upload_state", null, row);
            } else {
                db.delete("note_upload_state",
                        "note_guid=?",
                        new String[]{guid});
            }
            LOG.info("Set note with " + guid + " as isUploading = " + uploading, null);
        }

        @Override
        public boolean isNoteOffline(final String guid) {
            return false;
        }

        /**
         * For a personal note (null notebook guid), the link is built from the current user's id
         * and web prefix. For a linked note, fetchLinkedNotebookInfo is called directly on the
         * calling thread, and the link uses the notebook owner's id and the linked notebook's web
         * prefix. It returns null after an exception, missing info or an owner id of 0, each of
         * which is logged.
         */
        @Override
        public String getNoteLinkUrl(String noteGuid, @Nullable String notebookGuid) {
            int userId = userInfo.getUserId();
            String webApiUrlPrefix = userInfo.getWebPrefixUrl();
            String url = null;
            if (notebookGuid == null) {
                url = NoteLinks.buildPublicUrl(noteGuid, "" + userId, webApiUrlPrefix);
            } else {
                NoteLinkAsyncTask task = new NoteLinkAsyncTask(account, notebookGuid, null);
                task.fetchLinkedNotebookInfo();
                Exception exception = task.getException();
                SharedNotebookRecord info = task.getLinkedNotebookInfo();
                if (exception != null) {
                    LOG.error("doInBackground - exception thrown by NoteLinkAsyncTask: nGuid:" + noteGuid
                            + " linkedNBGuid:" + notebookGuid + " userId:" + userId, exception);
                } else if (info == null) {
                    LOG.error("doInBackground - notebook info is null; note guid = " + noteGuid
                            + "; linked notebook guid = " + notebookGuid, null);
                } else {
                    int ownerId = info.ownerUserId;
                    if (ownerId == 0) {
                        LOG.error("doInBackground - could not get owner id; note guid = " + noteGuid
                                + "; linked notebook guid = " + notebookGuid, null);
                    } else {
                        url = NoteLinks.buildPublicUrl(noteGuid, "" + ownerId, info.linkedNotebook.getWebApiUrlPrefix());
                    }
                }
            }
            return url;
        }

        /**
         * Reads created from notes or linked_notes. It returns 0 for a null guid, for no row, or
         * after any Throwable.
         */
        @Override
        public long getNoteCreationDate(String guid, boolean linked) {
            if (guid == null) {
                return 0L;
            }
            try {
                DataQueries.TableQuery query = new DataQueries.TableQuery();
                if (!linked) {
                    query.from("notes").columns("created").whereEquals("guid", guid);
                } else {
                    query.from("linked_notes").columns("created").whereEquals("guid", guid);
                }
                return query.query(account).convertFirst(Converter.LONG).orElse(0L);
            } catch (Throwable e) {
                LOG.error("Failed to get note creation date", e);
                return 0L;
            }
        }

        /**
         * A null guid, or any guid with a linked notebook, is not personal. Otherwise the answer
         * is the negation of isNoteInSharedNotebook, whose database errors propagate.
         */
        @Override
        public boolean isPersonalNote(String guid) throws Exception {
            if (guid == null) {
                return false;
            }
            if (!TextUtils.isEmpty(getLinkedNotebookGuidForNote2(guid))) {
                return false;
            }
            return !isNoteInSharedNotebook(guid);
        }

        /**
         * Reads note_restrictions through the single-note URI of the matching kind and converts
         * the integer with EnumConverter. It returns null for a null guid or a missing row. Query
         * errors propagate after the cursor is closed.
         */
        @Override
        public NoteRestrictions getNoteRestrictions(String guid, boolean isLinkedNote) throws Exception {
            if (guid == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                if (!isLinkedNote) {
                    cursor = account.getContentReader().query(ProviderUris.NoteUris.buildNoteUri(guid),
                            new String[]{"note_restrictions"}, null, null, null);
                } else {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteUris.buildLinkedNoteUri(guid),
                            new String[]{"note_restrictions"}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return EnumConverter.toNoteRestrictions(cursor.getInt(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Replaces a note's local guid with the server guid in the note table and its dependent
         * tables. These are resources, tags and thumbnails of the matching kind, plus search_index
         * and snippets_table. It then inserts a guid_updates row with usn 0. Linkedness is read
         * from linked_notes using the local guid. The work runs between beginTransaction and
         * endTransaction on the writable database, and setTransactionSuccessful is reached only if
         * every builder call returns normally.
         */
        @Override
        public void swapGuids2(String localGuid, String serverGuid) throws Exception {
            boolean isLinkedNote = !TextUtils.isEmpty(getLinkedNotebookGuidForNote2(localGuid));
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                SqlWriteBuilder builder = SqlWriteBuilder.create(account);
                if (!isLinkedNote) {
                    builder.table("notes");
                    builder.updateByColumn("guid", localGuid, serverGuid);
                    builder.table("resources");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                    builder.table("note_tag");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                    builder.table("note_thumbnails");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                } else {
                    builder.table("linked_notes");
                    builder.updateByColumn("guid", localGuid, serverGuid);
                    builder.table("linked_resources");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                    builder.table("linked_note_tag");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                    builder.table("linked_note_thumbnails");
                    builder.updateByColumn("note_guid", localGuid, serverGuid);
                }
                // search_index and snippets_table are keyed by note_guid for both note kinds, so
                // they are updated outside the branch.
                builder.table("search_index");
                builder.updateByColumn("note_guid", localGuid, serverGuid);
                builder.table("snippets_table");
                builder.updateByColumn("note_guid", localGuid, serverGuid);
                // record the guid change
                builder.table("guid_updates");
                // guid_updates records the old and new guid as a pair, and insert2 writes it with
                // usn 0.
                builder.putString("old_guid", localGuid);
                builder.putString("new_guid", serverGuid);
                builder.putInt("usn", 0);
                builder.insert2();
                db.setTransactionSuccessful();
                LOG.info("swapGuids(): " + localGuid + " -> " + serverGuid, null);
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Uses the same test as swapGuids2 and setNoteUsn: a non-empty linked_notebook_guid in
         * linked_notes.
         */
        @Override
        public boolean isLinkedNote(String guid) throws Exception {
            return !TextUtils.isEmpty(getLinkedNotebookGuidForNote2(guid));
        }

        /**
         * Collects the note's key/value rows with map type APP_DATA from the matching
         * attribute-data URI. It returns null, not an empty map, when no row exists, and query
         * errors propagate. toggleDelete and getClassificationValue check for null.
         */
        @Override
        public Map<String, String> getNoteAppData(String guid, boolean linked) {
            HashMap<String, String> appData = null;
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteAttrDataUris.CONTENT_URI,
                            new String[]{"key", "value"}, "guid =? AND map_type=?",
                            new String[]{guid, ExtraDataType.APP_DATA.getValue()}, null);
                } else {
                    cursor = account.getContentReader().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            new String[]{"key", "value"}, "guid =? AND map_type=?",
                            new String[]{guid, ExtraDataType.APP_DATA.getValue()}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    appData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        appData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return appData;
        }

        /**
         * Reads the cached column of the first matching row. A missing row gives false, and any
         * query error is rethrown wrapped in RuntimeException.
         */
        @Override
        public boolean isNoteCached(String guid, boolean linked) {
            try {
                DataQueries.TableQuery query = new DataQueries.TableQuery();
                if (!linked) {
                    query.from("notes").columns("cached").whereEquals("guid", guid);
                } else {
                    query.from("linked_notes").columns("cached").whereEquals("guid", guid);
                }
                return query.query(account).convertFirst(Converter.BOOLEAN).orElse(Boolean.FALSE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns the raw content_class text of the note, or null when no row exists. Errors from
         * opening or querying the database propagate.
         */
        @Override
        public String getContentClass(String guid, boolean linked) throws Exception {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = db.query("linked_notes", new String[]{"content_class"}, "guid=?",
                            new String[]{guid}, null, null, null);
                } else {
                    cursor = db.query("notes", new String[]{"content_class"}, "guid=?",
                            new String[]{guid}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Same shape as getNoteAppData but for CLASSIFICATION_DATA rows: null when there are none,
         * and errors propagate.
         */
        @Override
        public Map<String, String> getClassificationData(String guid, boolean linked) {
            HashMap<String, String> classificationData = null;
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteAttrDataUris.CONTENT_URI,
                            new String[]{"key", "value"}, "guid =? AND map_type=?",
                            new String[]{guid, ExtraDataType.CLASSIFICATION_DATA.getValue()}, null);
                } else {
                    cursor = account.getContentReader().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            new String[]{"key", "value"}, "guid =? AND map_type=?",
                            new String[]{guid, ExtraDataType.CLASSIFICATION_DATA.getValue()}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    classificationData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        classificationData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return classificationData;
        }

        /**
         * Builds a selection fragment, not a full query. Creator id 42 gives
         * linked_notes.creator_id=42, which only works inside a query that includes linked_notes.
         */
        @Override
        public String getLinkedCreatorSelection(int linkedCreatorId) {
            return String.format("%s.%s=%d", "linked_notes", "creator_id", Integer.valueOf(linkedCreatorId));
        }

        /**
         * Writes one shared_notes row per recipient through updateOrInsertByKeys, with note_guid
         * and recipient_identity as the keys. Nothing happens for an empty guid or for a null or
         * empty list. A failure for one recipient is logged and reported, and the loop moves on to
         * the next.
         */
        @Override
        public void insertSharedNotes(String noteGuid, List<SharedNote> shareToList) {
            if (!TextUtils.isEmpty(noteGuid) && shareToList != null && !shareToList.isEmpty()) {
                ContentValues values = new ContentValues();
                for (SharedNote sharedNote : shareToList) {
                    // A single ContentValues is reused, so it is cleared before each recipient to
                    // drop the previous recipient's values.
                    values.clear();
                    values.put("note_guid", noteGuid);
                    values.put("user_id", sharedNote.getSharerUserID());
                    values.put("recipient_identity", sharedNote.getRecipientIdentity().getId());
                    values.put("privilege", sharedNote.getPrivilege().getValue());
                    try {
                        account.getContentWriter().updateOrInsertByKeys(values, ProviderUris.SharedNotesUris.sharedNotesUri,
                                "note_guid", "recipient_identity");
                    } catch (Exception e) {
                        LOG.error("failed to insert SharedNotes for " + noteGuid, e);
                        ErrorReporter.reportException(e);
                    }
                }
            }
        }

        /**
         * For linked notes it reads tag_guid from the linked note-tag table by note_guid. For
         * personal notes it reads the guid column from the note's tags sub-URI. It returns null
         * when there are no tags, and query errors propagate.
         */
        @Override
        public List<String> getTagGuids(String guid, boolean linked) {
            ArrayList<String> tagGuids = null;
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                            new String[]{"tag_guid"}, "note_guid=?", new String[]{guid}, null);
                } else {
                    cursor = account.getContentReader().query(
                            Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, guid + "/tags"),
                            new String[]{"guid"}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    tagGuids = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        tagGuids.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tagGuids;
        }

        /**
         * Flattens getNoteShares into one list, resolved recipients first and unresolved ones
         * after, with the capacity sized to the exact total.
         */
        @Override
        public List<NoteCursorList.ShareRecipient> getNoteSharees(String noteGuid) {
            GetRecipientsOfNoteResult result = getNoteShares(noteGuid);
            int resolvedCount = result.getRecipientsResolvedByUserId().size();
            int capacity = result.getUnresolvedRecipients().size() + resolvedCount;
            ArrayList<NoteCursorList.ShareRecipient> recipients = new ArrayList<>(capacity);
            recipients.addAll(result.getRecipientsResolvedByUserId().values());
            recipients.addAll(result.getUnresolvedRecipients().values());
            return recipients;
        }

        /**
         * Builds a NoteFilter for personal or linked notes and opens a NoteCursorList over it. The
         * list's count is returned only when allSatisfyFilter(1) is true, otherwise 0, and the
         * list is closed before returning.
         */
        @Override
        public int getNoteCount(boolean isLinked) {
            NoteFilter query = new NoteFilter(account);
            query.setTypeGuid(isLinked ? 15 : 14, null, null);
            NoteCursorList noteList = new NoteCursorList(account, 1, NoteCursorList.SortCriteria.BY_DATE_CREATED_19,
                    query, true);
            int count = noteList.allSatisfyFilter(1) ? noteList.getCount() : 0;
            noteList.close();
            return count;
        }

        /**
         * True when the note's notebook belongs to a space. For a linked note, this checks the
         * remote notebook's notebook. The link is a row in workspaces_to_notebook.
         */
        @Override
        public boolean isInSpace(String guid) throws Exception {
            if (guid == null) {
                // a new note, not saved yet
                return false;
            }
            Cursor cursor = null;
            try {
                // Both placeholders take the same guid, so the query succeeds through whichever
                // table holds the note. The method only tests whether any row came back, and
                // database errors propagate.
                cursor = getReadableDatabase().rawQuery(
                        "SELECT 1 FROM notes n JOIN workspaces_to_notebook w ON w.notebook_guid=n.notebook_guid WHERE n.guid=?"
                                + " UNION SELECT 1 FROM linked_notes ln JOIN remote_notebooks lnb ON lnb.guid=ln.linked_notebook_guid"
                                + " JOIN workspaces_to_notebook w ON w.notebook_guid=lnb.notebook_guid WHERE ln.guid=?",
                        new String[]{guid, guid});
                return cursor != null && cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The space quota flags (see space.SpaceQuota) of the note's space. The tree stores no such
         * flags: the workspaces table's workspace_restrictions and notebook_restrictions columns
         * hold NotebookRestrictions permission bits (PrivilegeConverter), not quota. So no flag is
         * known, and this returns 0.
         */
        @Override
        public int getSpaceRestrictions(String guid, boolean linked) {
            return 0;
        }

        /**
         * Returns true when the personal note's row joins a notebooks row and its
         * note_restrictions equals 0. A linked-only guid, a note whose notebook row is missing, or
         * one with non-zero restrictions gives false. Database errors propagate.
         */
        @Override
        public boolean isNoteInSharedNotebook(String noteGuid) throws Exception {
            Cursor cursor = null;
            boolean found;
            try {
                SQLiteDatabase db = getReadableDatabase();
                String[] args = new String[2];
                found = false;
                args[0] = noteGuid;
                args[1] = String.valueOf(0);
                cursor = db.rawQuery("SELECT notes.guid FROM notes JOIN notebooks ON notebook_guid=notebooks.guid WHERE notes.guid=? AND (note_restrictions=? AND notebooks.guid IS NOT NULL)",
                        args);
                if (cursor != null && cursor.moveToFirst()) {
                    found = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return found;
        }

        /**
         * Lists the note's resources oldest first by timestamp and turns each hash blob into a hex
         * string. From that it builds a resource-hash URI with the user id, the linked flag and
         * the resolved guid. Failures are logged and the URIs built so far are returned, and the
         * elapsed time is always logged.
         */
        @Override
        public ArrayList<Uri> getImageHashUris2(String guid, boolean isLinkedNote) {
            int userId = userInfo.getUserId();
            // Resources are looked up under the resolved guid, and the resolved guid also goes
            // into each URI.
            String newGuid = EvernoteService.resolveNoteGuid(account, guid, 0);
            if (!TextUtils.equals(newGuid, guid)) {
                LOG.info("taking newGuid=" + newGuid, null);
            }
            Uri uri = isLinkedNote ? ProviderUris.LinkedResourceUris.CONTENT_URI : ProviderUris.ResourceUris.resourcesUri;
            ArrayList<Uri> uris = new ArrayList<>();
            long startTime = System.currentTimeMillis();
            Cursor cursor = null;
            try {
                cursor = account.getContentReader().query(uri, new String[]{"hash", "mime"},
                        "note_guid=" + DatabaseUtils.sqlEscapeString(newGuid), null, "timestamp ASC ");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            uris.add(ProviderUris.ResourceHashUris.build(userId, isLinkedNote, newGuid,
                                    NoteStoreClientFactory.bytesToHex(cursor.getBlob(0))));
                            cursor.moveToNext();
                        }
                    } else {
                        LOG.error("getImageHashUris()::res not found:" + newGuid, null);
                    }
                }
            } catch (Exception e) {
                LOG.error("getImageHashUris()::error=", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                LOG.info("getImageHashUris()::took" + (System.currentTimeMillis() - startTime) + "ms", null);
            }
            return uris;
        }

        /**
         * Turns a comma-separated list of tag guids into EXISTS subqueries joined by AND, so a
         * note must carry every listed tag. For t1,t2 on personal notes the result is EXISTS
         * (SELECT * FROM note_tag AS nt WHERE nt.note_guid=notes.guid AND nt.tag_guid='t1'), then
         * AND, then the same clause for 't2'. The enclosing query must expose the notes or
         * linked_notes table under that name.
         */
        @Override
        public String buildTagFilterClause(String tagGuids, boolean isLinkedNote) {
            StringBuilder builder = new StringBuilder();
            String noteTable = isLinkedNote ? "linked_notes" : "notes";
            String noteTagTable = isLinkedNote ? "linked_note_tag" : "note_tag";
            String[] guids = tagGuids.split(",");
            if (guids.length > 0) {
                boolean first = true;
                for (String tagGuid : guids) {
                    if (!first) {
                        builder.append(" AND ");
                    }
                    builder.append("EXISTS (SELECT * FROM ").append(noteTagTable).append(" AS nt WHERE nt.")
                            .append("note_guid");
                    builder.append("=").append(noteTable).append(".").append("guid");
                    // Tag guids are inserted as escaped SQL literals, not bound arguments.
                    builder.append(" AND nt.").append("tag_guid").append("=")
                            .append(DatabaseUtils.sqlEscapeString(tagGuid));
                    builder.append(")");
                    first = false;
                }
            }
            return builder.toString();
        }

        /**
         * Reads usn for the note from the chosen table. It returns -1 when no row exists or
         * anything fails (logged), and getNoteUsn relies on that -1 to fall back to linked notes.
         */
        @Override
        public int getCurrentUsn2(String noteGuid, boolean isLinkedNote) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor;
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[]{"usn"}, "guid=?", new String[]{noteGuid},
                            null, null, null);
                } else {
                    cursor = db.query("linked_notes", new String[]{"usn"}, "guid=?", new String[]{noteGuid},
                            null, null, null);
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOG.error("getCurrentUsn()", e);
            }
            return -1;
        }

        /**
         * Reads highest_service_level through the content provider. It returns null when no row
         * exists, when the column is NULL, or when the query throws; the exception is swallowed.
         */
        @Override
        public Integer getHighestServiceLevel(String noteGuid, boolean isLinkedNote) {
            Cursor cursor = null;
            Integer serviceLevel = null;
            try {
                if (isLinkedNote) {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteUris.CONTENT_URI,
                            new String[]{"highest_service_level"}, "linked_notes.guid=?",
                            new String[]{noteGuid}, null);
                } else {
                    cursor = account.getContentReader().query(ProviderUris.NoteUris.notesUri,
                            new String[]{"highest_service_level"}, "notes.guid=?",
                            new String[]{noteGuid}, null);
                }
                if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                    serviceLevel = cursor.getInt(0);
                }
            } catch (Exception e) {
                // a failed lookup leaves the service level unknown
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return serviceLevel;
        }

        /**
         * Chains getContentClass and getNoteAppData: the value is the app data entry keyed by the
         * note's content class, or null when either is missing.
         */
        @Override
        public String getClassificationValue(String guid, boolean isLinkedNote) throws Exception {
            String contentClass = getContentClass(guid, isLinkedNote);
            if (TextUtils.isEmpty(contentClass)) {
                return null;
            }
            Map<String, String> appData = getNoteAppData(guid, isLinkedNote);
            if (appData == null) {
                return null;
            }
            return appData.get(contentClass);
        }

        /**
         * Targets EmailActivity with NOTE_TITLE and GUID extras. The LINKED extra carries the
         * linked notebook guid and is set only for linked notes.
         */
        @Override
        public Intent createEmailIntent(Context ctx, String noteTitle, String guid, boolean isLinked, String linkedNbGuid) {
            Intent intent = new Intent(ctx, EmailActivity.class);
            if (isLinked) {
                intent.putExtra("LINKED", linkedNbGuid);
            }
            intent.putExtra("NOTE_TITLE", noteTitle);
            intent.putExtra("GUID", guid);
            return intent;
        }

        /**
         * Adds every resource length to the note's content_length. A null notebookGuid selects
         * resources and notes; any non-null value selects linked_resources and linked_notes, and
         * the value itself is not otherwise used. Example: resources of 1000 and 2500 plus
         * content_length 500 give 4000. Any failure returns 0 (logged).
         */
        @Override
        public long getTotalNoteSize2(String noteGuid, String notebookGuid) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                long totalSize = 0L;
                Cursor resourceCursor = null;
                try {
                    resourceCursor = notebookGuid == null
                            ? db.query("resources", new String[]{"length"}, "note_guid=?", new String[]{noteGuid},
                            null, null, null)
                            : db.query("linked_resources", new String[]{"length"}, "note_guid=?",
                            new String[]{noteGuid}, null, null, null);
                    if (resourceCursor != null && resourceCursor.moveToFirst()) {
                        do {
                            totalSize += (long) resourceCursor.getInt(0);
                        } while (resourceCursor.moveToNext());
                    }
                } finally {
                    if (resourceCursor != null) {
                        resourceCursor.close();
                    }
                }
                Cursor noteCursor = null;
                try {
                    noteCursor = notebookGuid == null
                            ? db.query("notes", new String[]{"content_length"}, "guid=?", new String[]{noteGuid},
                            null, null, null)
                            : db.query("linked_notes", new String[]{"content_length"}, "guid=?",
                            new String[]{noteGuid}, null, null, null);
                    if (noteCursor != null && noteCursor.moveToFirst()) {
                        totalSize += (long) noteCursor.getInt(0);
                    }
                } finally {
                    if (noteCursor != null) {
                        noteCursor.close();
                    }
                }
                return totalSize;
            } catch (Exception e) {
                LOG.error("getTotalNoteSize()", e);
                return 0L;
            }
        }

        /**
         * Tries the personal table first and the linked table only when that returns -1. A final
         * -1 therefore means neither table has the guid, or both lookups failed.
         */
        @Override
        public int getNoteUsn(String noteGuid) {
            int usn = getCurrentUsn2(noteGuid, false);
            if (usn == -1) {
                return getCurrentUsn2(noteGuid, true);
            }
            return usn;
        }

        /**
         * Removes one linked note from one linked notebook. Reminder state, the local notebook
         * guid and the active flag are read before the delete. The row is deleted only where both
         * the guid and the linked notebook guid match. Attribute data, resource app data,
         * resources and tag links of that linked notebook follow. Local files are removed only
         * when no linked_notes row with the guid remains.
         */
        @Override
        public void deleteLinkedNote(String noteGuid, String linkedNotebookGuid) {
            boolean hadActiveReminder = ReminderUtil.hasActiveReminder(account, noteGuid, true);
            // The done-reminder check is skipped when an active reminder exists, so at most one of
            // the two dirty flags is set below.
            boolean hadDoneReminder = !hadActiveReminder ? ReminderUtil.hasDoneReminder(account, noteGuid, true) : false;
            String notebookGuid = account.getNotebookHelper().getLinkedGuid(linkedNotebookGuid);
            boolean isActive = isNoteActive(noteGuid, true);
            if (account.getContentDeleter().delete(
                    Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes"),
                    "guid=? AND linked_notebook_guid=?", new String[]{noteGuid, linkedNotebookGuid}) > 0 && isActive) {
                account.getNotebookHelper().adjustNoteCount(notebookGuid, true, false, 1);
            }
            Cursor cursor = null;
            boolean noteGone;
            try {
                cursor = account.getContentReader().query(ProviderUris.LinkedNoteUris.CONTENT_URI, null, "guid=?",
                        new String[]{noteGuid}, null);
                // Checked after the delete. Any linked_notes row still holding this guid keeps
                // noteGone false, and the cached files, snippets and folder are then left in
                // place.
                noteGone = !(cursor != null && cursor.moveToFirst());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            account.getContentDeleter().delete(ProviderUris.LinkedNoteAttrDataUris.CONTENT_URI,
                    "guid=? AND linked_notebook_guid=?", new String[]{noteGuid, linkedNotebookGuid});
            // Resource guids are collected for the note across all linked notebooks. The app data
            // delete below limits itself to this linked notebook through its own condition.
            List<String> resourceGuids = getRelatedNoteGuids(noteGuid, true);
            if (resourceGuids.size() > 0) {
                // The IN list is built from escaped literals, for example IN ('r1' , 'r2' ), and
                // the linked notebook guid is bound separately.
                StringBuilder guidSql = new StringBuilder(" IN (");
                boolean first = true;
                for (String rguid : resourceGuids) {
                    if (first) {
                        first = false;
                    } else {
                        guidSql.append(" , ");
                    }
                    guidSql.append(DatabaseUtils.sqlEscapeString(rguid));
                }
                guidSql.append(" )");
                account.getContentDeleter().delete(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                        "guid" + guidSql.toString() + " AND " + "linked_notebook_guid" + "=?",
                        new String[]{linkedNotebookGuid});
            }
            account.getContentDeleter().delete(ProviderUris.LinkedResourceUris.CONTENT_URI,
                    "note_guid=? AND linked_notebook_guid=?", new String[]{noteGuid, linkedNotebookGuid});
            account.getContentDeleter().delete(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                    "note_guid=? AND linked_notebook_guid=?", new String[]{noteGuid, linkedNotebookGuid});
            if (hadActiveReminder) {
                SyncService.setActiveRemindersDirty(true);
                NotificationUtil.INSTANCE.cancelReminderShow(account, noteGuid, linkedNotebookGuid, null);
            } else if (hadDoneReminder) {
                SyncService.setDoneRemindersDirty(true);
            }
            // the note is no longer present in any linked notebook, drop its local files
            if (noteGone) {
                ProviderCacheUtils.clearCachedFiles(noteGuid, true, account);
                account.getContentDeleter().delete(ProviderUris.SnippetUris.CONTENT_URI, "note_guid=?",
                        new String[]{noteGuid});
                try {
                    // The folder is deleted under the note's draft lock. A failure is logged, the
                    // unlock still runs, and an IOException from unlocking is ignored.
                    DraftLockManager.getInstance().lock(noteGuid);
                    FileUtils.deleteRecursively(new File(account.getLocalStore()
                            .getNotePath2(noteGuid, true, false)));
                } catch (Exception e) {
                    LOG.error("deleteNote()", e);
                } finally {
                    try {
                        DraftLockManager.getInstance().unlock(noteGuid);
                    } catch (IOException e) {
                        // unlock failures are ignored
                    }
                }
            }
        }

        /**
         * Returns the guids that are shared in any of four ways, checked in order: linked notes,
         * notes in notebooks with shared_notebook_ids, notes with non-zero note_restrictions, and
         * notes with shared_notes rows. The caller's list is changed: each match is removed from
         * it, so later queries see only the rest. The list must support removeAll. Empty input
         * returns null. On failure the matches found so far are returned, in no fixed order.
         */
        @Override
        public List<String> filterSharedNotes2(List<String> noteGuids) {
            if (noteGuids.isEmpty()) {
                return null;
            }
            String query = null;
            Set<String> sharedGuids = new HashSet<>();
            try {
                SQLiteDatabase db = getWritableDatabase();
                query = "SELECT guid FROM linked_notes WHERE guid IN " + NetworkUtils.toInClause(noteGuids);
                List<String> linkedGuids = QueryResult.of(db.rawQuery(query, null)).toList(Converter.STRING);
                // Example: for [a, b, c] where a is linked and c has a shared_notes row, a is
                // removed here and c after the last query. The result holds a and c, and the
                // caller's list is left as [b].
                noteGuids.removeAll(linkedGuids);
                sharedGuids.addAll(linkedGuids);
                query = "SELECT nt.guid FROM notes nt, notebooks nbt WHERE nt.guid IN " + NetworkUtils.toInClause(noteGuids)
                        + " AND nbt.guid = nt.notebook_guid AND nbt.shared_notebook_ids IS NOT NULL";
                List<String> sharedNotebookGuids = QueryResult.of(db.rawQuery(query, null)).toList(Converter.STRING);
                noteGuids.removeAll(sharedNotebookGuids);
                sharedGuids.addAll(sharedNotebookGuids);
                query = "SELECT guid FROM notes WHERE guid IN " + NetworkUtils.toInClause(noteGuids)
                        + " AND note_restrictions <> ?";
                List<String> restrictedGuids = QueryResult.of(db.rawQuery(query,
                        new String[]{String.valueOf(0)})).toList(Converter.STRING);
                noteGuids.removeAll(restrictedGuids);
                sharedGuids.addAll(restrictedGuids);
                query = "SELECT note_guid FROM shared_notes WHERE note_guid IN " + NetworkUtils.toInClause(noteGuids);
                List<String> singleSharedGuids = QueryResult.of(db.rawQuery(query, null)).toList(Converter.STRING);
                noteGuids.removeAll(singleSharedGuids);
                sharedGuids.addAll(singleSharedGuids);
            } catch (Throwable e) {
                LOG.error("filterSharedNotes(): Failed query: " + query, e);
            }
            ArrayList<String> result = new ArrayList<>();
            result.addAll(sharedGuids);
            return result;
        }

        /**
         * Linked resources are read through DataQueries, whose errors propagate. Personal
         * resources are read with a cursor, and an error there returns the guids collected so far.
         */
        @Override
        public List<String> getRelatedNoteGuids(String noteGuid, boolean isLinkedNote) {
            if (isLinkedNote) {
                return DataQueries.fromUri(ProviderUris.LinkedResourceUris.CONTENT_URI)
                        .columns("guid")
                        .whereEquals("note_guid", noteGuid)
                        .query(account)
                        .convertAll(Converter.STRING);
            }
            Cursor cursor = null;
            ArrayList<String> resourceGuids = new ArrayList<>();
            try {
                cursor = account.getContentReader().query(ProviderUris.ResourceUris.resourcesUri,
                        new String[]{"guid"}, "note_guid=?", new String[]{noteGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        resourceGuids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // return the guids read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return resourceGuids;
        }

        /**
         * The lookup waits until someone subscribes, and each subscriber runs
         * getLinkedNotebookGuidForNote2 and getNoteLinkUrl again on whatever thread it subscribes
         * on. A null URL reaches the subscriber as an error, because RxJava 2 Singles cannot emit
         * null.
         */
        @Override
        public Single<String> getNoteLinkSingle(final String noteGuid) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return getNoteLinkUrl(noteGuid, getLinkedNotebookGuidForNote2(noteGuid));
                }
            };
            // onAssembly passes the new Single through any global RxJavaPlugins assembly hook, as
            // Single.fromCallable would.
            return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
        }

        /**
         * Starts a MoveNotePreCheckAsyncTask on the shared thread-pool executor and returns at
         * once. This method returns nothing, so any progress reaches the caller through the
         * ProgressCallback handed to the task, along with the calling context's class name.
         */
        @Override
        public void moveNote(final Context context, String noteGuid, String currentNotebookGuid,
                             final boolean wasInBusinessNb, String nbGuid, boolean toBusiness,
                             ProgressCallback callback, String senseTagId, String lcmGuid, Account destAcct) {
            MoveNotePreCheckAsyncTask task = new MoveNotePreCheckAsyncTask(context, account, destAcct, noteGuid,
                    currentNotebookGuid, wasInBusinessNb, nbGuid, toBusiness, callback, senseTagId, lcmGuid,
                    context.getClass().getName());
            task.runInLegacyMode(true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Reports corruption when FlagBits finds any flag set in the note's state mask. A
         * Throwable is logged and treated as not corrupted.
         */
        @Override
        public boolean isNoteCorrupted2(String guid, boolean isLinked) {
            try {
                return FlagBits.hasAnyFlagSet(getNoteStateMask(guid, isLinked));
            } catch (Throwable e) {
                LOG.error("isNoteCorrupted()", e);
                return false;
            }
        }

        /**
         * Walks the dirty rows of notes, then of linked_notes, and compares each note's total size
         * from getTotalNoteSize2 with the account's maximum note size. A note over the limit gets
         * the state flag with value 4 set if it lacks it; one at or under the limit has that flag
         * cleared if present. Only a changed row is written and announced with a save-done
         * broadcast for the account. Any failure ends the walk and is logged.
         */
        @Override
        public void recheckNoteSizes() {
            Cursor cursor = null;
            try {
                long maxNoteSize = userInfo.getNoteSizeMax();
                ContentValues values = new ContentValues();
                Context ctx = Evernote.getAppContext();
                cursor = getWritableDatabase().query("notes", new String[]{"guid", "state_mask"}, "dirty= 1",
                        null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int stateMask = cursor.getInt(1);
                        String guid = cursor.getString(0);
                        int newStateMask = 0;
                        boolean changed = false;
                        // flag notes above the size limit, unflag the ones below it
                        if (getTotalNoteSize2(guid, null) > maxNoteSize) {
                            // Example: with a limit of 1000, a note totalling 1200 whose mask
                            // lacks the flag gets combineFlags(mask, 4, 0). If it later totals
                            // 900, combineFlags(mask, 0, 4) removes the flag. A note already in
                            // the right state is skipped and not broadcast.
                            if (!FlagBits.isBit4Set(stateMask)) {
                                newStateMask = FlagBits.combineFlags(stateMask, 4, 0);
                                changed = true;
                            }
                        } else if (FlagBits.isBit4Set(stateMask)) {
                            newStateMask = FlagBits.combineFlags(stateMask, 0, 4);
                            changed = true;
                        }
                        if (changed) {
                            values.clear();
                            values.put("state_mask", newStateMask);
                            getWritableDatabase().update("notes", values, "guid =?", new String[]{guid});
                            SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();
                            builder.withNoteType(2);
                            builder.withNoteGuid(guid);
                            builder.withAccount(account);
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, builder.build());
                        }
                    } while (cursor.moveToNext());
                }
                // The personal cursor is closed and the variable set to null before reuse, so the
                // finally block closes only the linked cursor.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                cursor = getWritableDatabase().query("linked_notes",
                        new String[]{"guid", "state_mask", "linked_notebook_guid"}, "dirty= 1",
                        null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String guid = cursor.getString(0);
                        int stateMask = cursor.getInt(1);
                        int newStateMask = 0;
                        boolean changed = false;
                        // The linked_notebook_guid column is passed as the notebook guid; when it
                        // is non-null, getTotalNoteSize2 reads the linked resource and note
                        // tables.
                        if (getTotalNoteSize2(guid, cursor.getString(2)) > maxNoteSize) {
                            if (!FlagBits.isBit4Set(stateMask)) {
                                newStateMask = FlagBits.combineFlags(stateMask, 4, 0);
                                changed = true;
                            }
                        } else if (FlagBits.isBit4Set(stateMask)) {
                            newStateMask = FlagBits.combineFlags(stateMask, 0, 4);
                            changed = true;
                        }
                        if (changed) {
                            values.clear();
                            values.put("state_mask", newStateMask);
                            getWritableDatabase().update("linked_notes", values, "guid =?", new String[]{guid});
                            SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();
                            builder.withNoteType(2);
                            builder.withNoteGuid(guid);
                            builder.withAccount(account);
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, builder.build());
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                LOG.error("reCheckNoteSize()", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        LOG.error("reCheckNoteSize()", e);
                    }
                }
            }
        }

        /**
         * Tag names joined by single spaces, with the trailing space removed.
         */
        @Nullable
        @Override
        public StringBuilder getNoteTagNames(String noteGuid, boolean isLinkedNote) {
            return getTagNamesString(noteGuid, " ", isLinkedNote);
        }

        /**
         * True only when NotePrivilegeQuery reports the note as unrestricted and getNoteSharees
         * finds at least one recipient. The share query is skipped for restricted notes.
         */
        @Override
        public boolean hasSharedRecipients(String noteGuid) throws Exception {
            return !NotePrivilegeQuery.get(account, noteGuid).restricted && !getNoteSharees(noteGuid).isEmpty();
        }

        /**
         * Read-modify-write of state_mask. The current mask is read, merged through
         * FlagBits.combineFlags with the bits to set and to clear, and written back with a
         * broadcast. A note without a row returns 0 without writing or broadcasting.
         */
        @Override
        public int updateNoteStateMask(final String noteGuid, final boolean isLinkedNote,
                                       final int maskToSet, final int maskToClear) {
            try {
                OptionalValue<Integer> stateMask = queryNoteStateMask(noteGuid, isLinkedNote);
                if (stateMask.isPresent()) {
                    return writeNoteStateMask(noteGuid, isLinkedNote,
                            FlagBits.combineFlags(stateMask.get().intValue(), maskToSet, maskToClear), true);
                }
            } catch (Exception e) {
                LOG.error("setNoteStateMask()", e);
            }
            return 0;
        }

        /**
         * Maps a remote_notebooks guid to that row's notebook_guid. It returns null when no row
         * matches or the query fails (logged).
         */
        @Override
        public String getLinkedNotebookGuid(String linkedNotebookGuid) {
            try {
                return DataQueries.fromTable("remote_notebooks")
                        .columns("notebook_guid")
                        .whereEquals("guid", linkedNotebookGuid)
                        .query(account)
                        .convertFirst(Converter.STRING)
                        .orNull();
            } catch (Throwable e) {
                LOG.error("getLinkedNotebookGuidForNotebook()", e);
                return null;
            }
        }

        /**
         * Counts dirty personal notes and, only if there are none, dirty linked notes; the two
         * counts are never added together. Example: 3 dirty personal and 2 dirty linked notes give
         * 3, while 0 personal and 2 linked give 2. Failures are logged and the count so far is
         * returned.
         */
        @Override
        public int getUnsyncedNoteCount() {
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = account.getContentReader().query(ProviderUris.NoteUris.notesUri, null, "dirty = 1",
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                // only look at linked notes when no personal note is dirty
                if (count == 0) {
                    cursor = account.getContentReader().query(ProviderUris.LinkedNoteUris.CONTENT_URI, null,
                            "dirty = 1", null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                }
            } catch (Exception e) {
                LOG.error("getUnSyncedNoteCount::error" + e.toString(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }

        /**
         * Joins the personal note with its resources on the given database and converts each row
         * with Resource.CURSOR_CONVERTER. sumResourceSizes then adds their positive lengths to
         * totalSize.
         */
        @Override
        public long computeResourcesSize(String noteGuid, long totalSize, SQLiteDatabase readableDatabase) {
            return sumResourceSizes(totalSize,
                    DataQueries.fromTable("notes n JOIN resources r ON n.guid=r.note_guid")
                            .whereEquals("n.guid", noteGuid).query(readableDatabase)
                            .convertAll(Resource.CURSOR_CONVERTER));
        }

        /**
         * Personal notes only: starts from content_length read through the note URI and adds the
         * resource sizes. An empty guid reports a warning and returns 0. A missing content_length,
         * read as -1, reports a warning and counts as 0. Example: content_length 800 with
         * resources of 200 and 0 gives 1000, the zero-length resource being skipped.
         */
        @Override
        public long getNoteContentLength(String noteGuid) throws Exception {
            long totalSize = 0L;
            if (TextUtils.isEmpty(noteGuid)) {
                ErrorReporter.reportWarning(new IllegalArgumentException("guid is null"));
                return 0L;
            }
            long contentLength = DataQueries.fromUri(ProviderUris.NoteUris.buildNoteUri(noteGuid))
                    .columns("content_length")
                    .query(account)
                    .convertFirst(Converter.LONG)
                    .orElse(-1L);
            if (contentLength == -1L) {
                ErrorReporter.reportWarning(new IllegalArgumentException("content length not found"));
            } else {
                totalSize = contentLength;
            }
            return computeResourcesSize(noteGuid, totalSize, getReadableDatabase());
        }

        /**
         * Sets privilege on the shared_notes row that matches the note and has the given number as
         * recipient_identity. Database errors propagate.
         */
        @Override
        public void updateSharedNotePrivilege(String guid, int shareeUserId, int privilege) throws Exception {
            ContentValues values = new ContentValues();
            values.put("privilege", privilege);
            getWritableDatabase().update("shared_notes", values, "note_guid=? and recipient_identity=?",
                    new String[]{guid, Integer.toString(shareeUserId)});
        }

        /**
         * Inner-joins the linked note with its remote notebook and reads business_id; only a value
         * above 0 counts as business. No row, a missing remote notebook or a failure leaves -1,
         * which gives false.
         */
        @Override
        public boolean isBusinessLinkedNote(String guid) {
            int businessId = -1;
            try {
                int id = DataQueries.fromTable("linked_notes join remote_notebooks on remote_notebooks.guid=linked_notes.linked_notebook_guid")
                        .columns("remote_notebooks.business_id")
                        .whereEquals("linked_notes.guid", guid)
                        .query(account)
                        .convertFirst(Converter.INT)
                        .orElse(-1);
                LOG.info("getBusinessId for guid " + guid + " = " + id, null);
                businessId = id;
            } catch (Exception e) {
                LOG.error("Failed to fetch business id for " + guid, e);
            }
            return businessId > 0;
        }

        /**
         * Marks the note deleted through toggleDelete. The result is the number of rows updated,
         * or 0 on any failure.
         */
        @Override
        public int deleteNote2(String noteGuid, Uri contentUri, boolean forUpdate, boolean needFSCleanup) {
            return toggleDelete(true, noteGuid, contentUri, forUpdate, needFSCleanup);
        }

        /**
         * Reads the title from the table of the given kind. It returns null when no row matches or
         * anything fails (logged).
         */
        @Override
        public String getNoteTitle(String guid, boolean isLinked) {
            try {
                if (isLinked) {
                    return DataQueries.fromTable("linked_notes")
                            .columns("title")
                            .whereEquals("guid", guid)
                            .query(account)
                            .convertFirst(Converter.STRING)
                            .orNull();
                }
                return DataQueries.fromTable("notes")
                        .columns("title")
                        .whereEquals("guid", guid)
                        .query(account)
                        .convertFirst(Converter.STRING)
                        .orNull();
            } catch (Throwable e) {
                LOG.error("getLinkedNotebookGuidForNotebook()", e);
                return null;
            }
        }

        /**
         * Linked notes count as shared without a query. Personal notes are shared when
         * getNoteShareTypes2 finds any type; that method looks up the notebook guid itself.
         */
        @Override
        public boolean isNoteShared(String guid, boolean isLinkedNote) {
            return isLinkedNote || !getNoteShareTypes2(guid, null, isLinkedNote).isEmpty();
        }

        /**
         * Writes usn to the note's row, using linked_notes when the guid has a linked notebook and
         * notes otherwise. Errors propagate.
         */
        @Override
        public void setNoteUsn(String guid, int usn) throws Exception {
            boolean isLinkedNote = !TextUtils.isEmpty(getLinkedNotebookGuidForNote2(guid));

            SqlWriteBuilder builder = SqlWriteBuilder.create(account);
            builder.table(isLinkedNote ? "linked_notes" : "notes");
            builder.putInt("usn", usn);
            builder.where("guid=?", guid);
            builder.update3();
        }

        /**
         * Unlike getNoteStateMask or isNoteCached, this treats a missing note as an error. No row
         * throws a RuntimeException naming the guid, and query failures are rethrown wrapped.
         */
        @Override
        public boolean isNoteDirty(String guid, boolean isLinked) {
            try {
                DataQueries.TableQuery query = new DataQueries.TableQuery();
                if (!isLinked) {
                    query.from("notes").columns("dirty").whereEquals("guid", guid);
                } else {
                    query.from("linked_notes").columns("dirty").whereEquals("guid", guid);
                }
                final OptionalValue<Boolean> dirty = query.query(account).convertFirst(Converter.BOOLEAN);
                if (dirty.isPresent()) {
                    return dirty.get();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            throw new RuntimeException("note guid not found:" + guid);
        }

        @Override
        public boolean hasLocalChanges(String guid) {
            return false;
        }

        /**
         * Delegates to deleteNote2 with both flags true, so toggleDelete also refreshes the
         * notebook's note count.
         */
        @Override
        public int removeNote(String guid, Uri uri) {
            return deleteNote2(guid, uri, true, true);
        }

        /**
         * Reads conflict_guid from the matching table. It returns null for a null guid, no row, a
         * NULL column or a failure.
         */
        @Override
        public String getConflictNoteGuid2(String guid, boolean isLinkedNote) {
            if (guid == null) {
                return null;
            }

            try {
                DataQueries.TableQuery query = new DataQueries.TableQuery();
                if (!isLinkedNote) {
                    query.from("notes").columns("conflict_guid").whereEquals("guid", guid);
                } else {
                    query.from("linked_notes").columns("conflict_guid").whereEquals("guid", guid);
                }
                return query.query(account).convertFirst(Converter.STRING).orNull();
            } catch (Throwable e) {
                LOG.error("getConflictNoteGuid()", e);
                return null;
            }
        }

        /**
         * Reads the note's shares as distinct rows of shared_notes left-joined to identities. A
         * row whose identity has a user id above 0 is resolved and keyed by that id, and duplicate
         * users are reduced to the preferred contact channel. Any other row is unresolved and
         * keyed by identity id. A failure is logged and the maps filled so far are returned; they
         * are empty when the database could not be opened.
         */
        @SuppressLint("UseSparseArrays")
        @NonNull
        @Override
        public GetRecipientsOfNoteResult getNoteShares(String noteGuid) {

            final ShareUtils shareUtils = new ShareUtils();
            final Map<Integer, NoteCursorList.ShareRecipient> resolvedRecipients = new HashMap<>();
            final Map<Long, NoteCursorList.ShareRecipient> unResolvedRecipients = new HashMap<>();

            SQLiteDatabase db;
            try {
                db = getReadableDatabase();
            } catch (Exception e) {
                LOG.error("Failed to get database", e);
                return new GetRecipientsOfNoteResult(resolvedRecipients, unResolvedRecipients);
            }

            // The first argument, true, makes the query SELECT DISTINCT. The projection order
            // fixes the cursor indexes read below: 0 sharer user_id, 1 contact_type, 2 contact_id,
            // 3 identity user_id, 4 photo_url, 5 name, 6 same_business, 7 privilege, 8
            // identity_id, 9 recipient_identity.
            String queryStr = SQLiteQueryBuilder.buildQueryString(
                    true,
                    "shared_notes LEFT JOIN identities ON " +
                            "shared_notes.recipient_identity=" +
                            "identities.identity_id",
                    new String[]{
                            "shared_notes.user_id",
                            "contact_type",
                            "contact_id",
                            "identities.user_id",
                            "photo_url",
                            "name",
                            "same_business",
                            "privilege",
                            "identity_id",
                            "recipient_identity"
                    },
                    "shared_notes.note_guid=? ",
                    null,
                    null,
                    null,
                    null
            );

            Cursor c = null;
            try {
                c = db.rawQuery(queryStr, new String[]{noteGuid});

                LOG.info("ANDROID-1356,get note share db:" + c.getCount(), null);

                if (c.moveToFirst()) {
                    do {
                        // Index 3 is identities.user_id, and only a value above 0 makes the
                        // recipient resolved.
                        int userId = c.getInt(3);
                        ContactType contactType = ContactType.findByValue(c.getInt(1));

                        Contact2 recipient = new Contact2();
                        recipient.setType(contactType);
                        recipient.setId(c.getString(2));
                        recipient.setPhotoUrl(c.getString(4));
                        recipient.setName(c.getString(5));

                        NoteCursorList.ShareRecipient r = new NoteCursorList.ShareRecipient(recipient);
                        r.inSameBusiness = c.getInt(6) > 0;
                        r.userId = userId;
                        r.privilege = c.getInt(7);
                        r.identityId = c.getInt(8);

                        // fall back to the recipient identity when no identity row was joined
                        if (r.identityId == 0) {
                            r.identityId = c.getInt(9);
                        }

                        if (userId > 0) {
                            // For duplicated entries of the same user, keep the one
                            // with the higher priority contact channel
                            NoteCursorList.ShareRecipient nr = resolvedRecipients.get(userId);
                            if (null == nr) {
                                resolvedRecipients.put(userId, r);
                            } else {
                                // Example: a user already stored with one contact type shows up
                                // again with another. If getPreferredContactType returns the
                                // stored type, continue skips the new row; inside a do-while it
                                // jumps to the moveToNext condition. Otherwise the new row
                                // replaces the stored one.
                                ContactType best = shareUtils.getPreferredContactType(
                                        nr.contact.getType(), recipient.getType());
                                if (best == nr.contact.getType()) {
                                    continue;
                                } else {
                                    resolvedRecipients.put(userId, r);
                                }
                            }
                        } else {
                            // Unresolved recipients that share an identity id collapse to the last
                            // row read.
                            unResolvedRecipients.put(r.identityId, r);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                LOG.error("error getting single shared note shared with", e);
            } finally {
                if (null != c) {
                    c.close();
                }
            }

            LOG.info("ANDROID-1356,get note share db,resolved count is:" + resolvedRecipients.size()
                    + " unresolved count is:" + unResolvedRecipients.size(), null);

            return new GetRecipientsOfNoteResult(resolvedRecipients, unResolvedRecipients);
        }

        /**
         * Reads updated from the matching table. It returns 0 when no row matches or anything
         * fails (logged).
         */
        @Override
        public long getNoteUpdatedTime(String guid, boolean isLinkedNote) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                if (!isLinkedNote) {
                    cursor = db.query(
                            "notes",
                            new String[]{"updated"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                } else {
                    cursor = db.query(
                            "linked_notes",
                            new String[]{"updated"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                }

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOG.error("getUpdated()", e);
            }
            return 0;
        }

        /**
         * Asks the content provider for the note's text snippet at the note URI followed by the
         * guid and the snippet and text segments. It returns the first column of the first row,
         * trimmed, or null when there is no row or the query throws (logged).
         */
        @Override
        public String generateSnippet2(String noteGuid, boolean isLinkedNote) {
            Uri snippetRequestUri;
            if (isLinkedNote) {
                snippetRequestUri = ProviderUris.LinkedNoteUris.CONTENT_URI;
            } else {
                snippetRequestUri = ProviderUris.NoteUris.notesUri;
            }

            // Only the plain-text snippet is requested below.
            LOG.info("generateSnippet()::guid=" + noteGuid + "::snippetOnly=" + true, null);

            snippetRequestUri = snippetRequestUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .appendPath("snippet")
                    .appendPath("text")
                    .build();

            Cursor c = null;
            try {
                c = account.getContentReader().query(snippetRequestUri, null, null, null, null);

                String textOut = null;
                if ((c != null) && c.moveToFirst() && (c.getCount() > 0)) {
                    textOut = c.getString(0);
                    if (!TextUtils.isEmpty(textOut)) {
                        textOut = textOut.trim();
                    }
                }

                return textOut;
            } catch (Exception e) {
                LOG.error("Exception trying to look for note text", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        /**
         * Reads notebook_guid from notes or linked_notes; for linked notes this is linked_notes'
         * own notebook_guid column, not linked_notebook_guid. It returns null for a null guid, no
         * row or any failure (logged).
         */
        @Override
        public String getNotebookGuidForNote2(String guid, boolean linked) {
            SQLiteDatabase db;
            try {
                db = getWritableDatabase();
            } catch (Throwable e) {
                LOG.error("getNotebookGuidForNote()", e);
                return null;
            }

            if (guid == null) {
                return null;
            }
            try {
                Cursor cursor = null;
                if (!linked) {
                    cursor = db.query("notes",
                            new String[]{"notebook_guid"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                } else {
                    cursor = db.query("linked_notes",
                            new String[]{"notebook_guid"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                }

                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOG.error("getNotebookGuidForNote()", e);
            }
            return null;
        }

        /**
         * Adds only positive lengths, so zero or negative resource lengths are ignored, and a null
         * list returns totalSize unchanged. Example: 100 with lengths 50, -1, 0 and 25 gives 175.
         */
        @Override
        public <T extends Resource> long sumResourceSizes(long totalSize, List<T> resources) {
            if (resources != null) {
                for (T resource : resources) {
                    long length = resource.length;
                    if (length > 0) {
                        totalSize += length;
                    }
                }
            }
            return totalSize;
        }

        /**
         * Restores a deleted note through toggleDelete: deleted becomes 0, is_active becomes true,
         * and the note is added back to the app index.
         */
        @Override
        public int deleteNoteLocally(final String guid, final Uri uri, final boolean doInvoice,
                                     final boolean deleteImagesFolder) {
            return toggleDelete(false, guid, uri, doInvoice, deleteImagesFolder);
        }

        /**
         * Only an unrestricted note whose privilege from NotePrivilegeQuery is 0 or 1 is checked
         * further, with shares read through account.getNotesHelper(). The resolved recipients are
         * copied before the current user's id is removed, so the result's own map is left
         * unchanged. Example: resolved ids {current user, 7} with no unresolved recipients leave
         * one other recipient, giving true; the current user alone gives false.
         */
        @Override
        public boolean hasSharedWithOthers(String noteGuid) throws Exception {
            NotePrivilegeInfo privilegeInfo = NotePrivilegeQuery.get(account, noteGuid);
            boolean sharedWithOthers = false;
            if (!privilegeInfo.restricted) {
                int privilege = privilegeInfo.privilege;
                if (privilege == 0 || privilege == 1) {
                    GetRecipientsOfNoteResult result = account.getNotesHelper().getNoteShares(noteGuid);
                    HashMap<Integer, NoteCursorList.ShareRecipient> others = new HashMap<>(result.getRecipientsResolvedByUserId());
                    // the current user does not count as a recipient
                    others.remove(Integer.valueOf(account.getUserId()));
                    int othersCount = others.size();
                    if (result.getUnresolvedRecipients().size() + othersCount > 0) {
                        sharedWithOthers = true;
                    }
                }
            }
            return sharedWithOthers;
        }

        /**
         * Reads is_active; any positive value counts as active, and a missing row counts as
         * inactive. Query failures are rethrown as RuntimeException, which also escapes
         * expungeNote2 and deleteLinkedNote when they call this.
         */
        @Override
        public boolean isNoteActive(String guid, boolean isLinkedNote) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                if (!isLinkedNote) {
                    cursor = db.query("notes",
                            new String[]{"is_active"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                } else {
                    cursor = db.query("linked_notes",
                            new String[]{"is_active"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                }

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int isActive = cursor.getInt(0);
                        return isActive > 0 ? true : false;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return false;
        }

        /**
         * Unlike removeSharedNoteForRecipient, this matches through identities. Every shared_notes
         * row of the note whose recipient identity belongs to the given user id is deleted, so all
         * of that user's identities are removed at once.
         */
        @Override
        public void removeSharedNotesForUser(String noteGuid, int userId) throws Exception {
            getWritableDatabase().execSQL("DELETE FROM shared_notes WHERE recipient_identity IN (SELECT identity_id FROM identities WHERE user_id = ?) AND note_guid = ?",
                    new String[]{Integer.toString(userId), noteGuid});
        }

        /**
         * Returns the newest created value among personal and linked notes with this content
         * class, compared by the class's string form. Failures are logged and give 0.
         */
        @Override
        public long getLastCreationDate(@NonNull ContentClass contentClass) {
            long lastCreationDate = 0L;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                cursor = db.rawQuery("SELECT max(created_new) from(SELECT created AS created_new FROM notes WHERE content_class = ? UNION ALL SELECT created AS created_new FROM linked_notes WHERE content_class = ? )",
                        new String[]{contentClass.toString(), contentClass.toString()});

                if (cursor.moveToFirst()) {
                    lastCreationDate = cursor.getLong(0);
                }
            } catch (Exception e) {
                LOG.error("Failed to get last creation date for a content class", null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return lastCreationDate;
        }

        /**
         * Reads size through the allnotes URI. It returns -1 for an empty guid or when no row
         * matches.
         */
        @Override
        public long getNoteSize(String noteGuid) {
            if (TextUtils.isEmpty(noteGuid)) {
                return -1;
            }

            return DataQueries.fromUri(Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes"))
                    .columns("size")
                    .whereEquals("guid", noteGuid)
                    .query(account)
                    .convertFirst(Converter.LONG)
                    .orElse(-1L);
        }

        /**
         * Overwrites the whole mask without merging and without a broadcast.
         */
        @Override
        public int setNoteStateMask2(final String guid, final boolean linked,
                                     final int noteStateMask) {
            return writeNoteStateMask(guid, linked, noteStateMask, false);
        }

        /**
         * Builds the intent that opens a note. The guid is resolved first. An active linked note
         * is sought, joined to its remote notebook by notebook_guid, and only if that finds no
         * title is an active personal note sought. A standalone note whose content class has a
         * share handler opens ContentClassAppLaunchActivity. Every other note gets GUID, NAME,
         * NOTE_RESTRICTIONS, content class and optional extras, plus an activity chosen by the
         * fullScreen flag. It returns null when no title is found or anything throws.
         */
        @Override
        public Intent getViewNoteIntent(String guid, boolean fullScreen) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                Context context = Evernote.getAppContext();
                String noteTitle = null;
                int noteRestrictions = 0;
                int notebookRestrictions = 0;
                ContentClass noteContentClass = ContentClass.EMPTY;
                String linkedNotebookGuid = null;
                boolean isStandalone = true;
                String source = null;

                // Get from Linked notes first
                guid = EvernoteService.resolveNoteGuid(account, guid, 0);
                // The fifth column holds the linked notebook's permissions from
                // NotebookQuery.permissionsFor. The placeholders take 1 for is_active and the
                // resolved guid.
                String query = "SELECT  notesTable.title, notesTable.content_class, notesTable.linked_notebook_guid, notesTable.note_restrictions, "
                        + NotebookQuery.permissionsFor("notebooksTable")
                        + " AS permissions FROM linked_notes notesTable INNER JOIN remote_notebooks notebooksTable ON notesTable.notebook_guid = notebooksTable.notebook_guid WHERE notesTable.is_active=? AND notesTable.guid=?";

                LOG.info(query, null);
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(1), guid});

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            noteTitle = cursor.getString(0);
                            noteContentClass = ContentClass.forName(cursor.getString(1));
                            linkedNotebookGuid = cursor.getString(2);
                            noteRestrictions = cursor.getInt(3);
                            notebookRestrictions = cursor.getInt(4);
                            LOG.info("found matching linked note for: " + guid, null);
                            isStandalone = false;
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Trying to read from the personal notes if not found
                if (TextUtils.isEmpty(noteTitle)) {
                    cursor = db.query("notes",
                            new String[]{"title", "content_class", "note_restrictions", "source"},
                            "is_active=? AND guid=?",
                            new String[]{String.valueOf(1), guid},
                            null, null, null);

                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                noteTitle = cursor.getString(0);
                                noteContentClass = ContentClass.forName(cursor.getString(1));
                                noteRestrictions = cursor.getInt(2);
                                // A linked match sets isStandalone to false. A personal note is
                                // standalone only when its note_restrictions is 0, and that
                                // decides whether the content-class launcher may take over below.
                                isStandalone = noteRestrictions == 0;
                                source = cursor.getString(3);
                                LOG.info("found matching personal note for: " + guid, null);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }

                if (TextUtils.isEmpty(noteTitle)) {
                    LOG.error("Note not found!", null);
                    return null;
                }

                ContentClass cc = ContentClass.EMPTY;
                // a note with no content class keeps EMPTY
                if (!ContentClass.EMPTY.equals(noteContentClass)) {
                    cc = noteContentClass;
                }

                // All three must hold: a non-empty content class, a share handler for it, and a
                // standalone note.
                if (!cc.isEmpty() && (null != cc.getShareHandler()) && isStandalone) {
                    Intent intent = new Intent(context, ContentClassAppLaunchActivity.class);
                    intent.putExtra("NOTE_GUID", guid);
                    if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                        intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
                    }
                    cc.putIntoIntent(intent);
                    return intent;
                }

                Intent intent = new Intent();
                intent.putExtra("GUID", guid);
                intent.putExtra("NAME", noteTitle);
                intent.putExtra("NOTE_RESTRICTIONS", noteRestrictions);
                cc.putIntoIntent(intent);

                // SOURCE is added only when the stored source still has characters after trimming
                // whitespace.
                if (source != null && TextUtils.getTrimmedLength(source) > 0) {
                    intent.putExtra("SOURCE", source);
                }

                // Add linked notebook info (optional)
                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                    intent.putExtra("LINKED_NB", linkedNotebookGuid);
                    intent.putExtra("LINKED_NB_RESTRICTIONS", notebookRestrictions);
                }

                LOG.info("getViewNoteIntent - isStandAlone = false; fullscreen = " + fullScreen, null);

                // Decide which activity to start
                if (fullScreen) {
                    // In full screen, the activity depends on whether the device is a tablet and
                    // on TaskNavigation.isCeAccount().
                    intent.setClass(context,
                            TabletDetector.isTablet()
                                    ? (TaskNavigation.INSTANCE.isCeAccount()
                                    ? FullScreenNoteActivity.class
                                    : DrawerTabletNoteViewFullScreenActivity.class)
                                    : (TaskNavigation.INSTANCE.isCeAccount()
                                    ? FullScreenNoteActivity.class
                                    : DrawerNoteViewActivity.class));
                } else {
                    // Outside full screen, the note activity comes from TaskNavigation's router
                    // rather than from the tablet check.
                    intent.setClass(context, TaskNavigation.NoteRouter.INSTANCE.noteActivityClass());
                }
                return intent;
            } catch (Exception e) {
                LOG.error("viewNote - error", e);
                return null;
            }
        }

        /**
         * Reads source from notes or linked_notes. It returns null for a null guid, no row or any
         * failure (logged).
         */
        @Override
        public String getNoteSource(String guid, boolean isLinkedNote) {
            SQLiteDatabase db;
            try {
                db = getReadableDatabase();
            } catch (Throwable e) {
                LOG.error("getNotebookGuidForNote()", e);
                return null;
            }

            if (guid == null) {
                return null;
            }
            try {
                Cursor cursor = null;
                if (!isLinkedNote) {
                    cursor = db.query("notes",
                            new String[]{"source"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                } else {
                    cursor = db.query("linked_notes",
                            new String[]{"source"},
                            "guid=?",
                            new String[]{guid},
                            null, null, null);
                }

                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOG.error("getNotebookGuidForNote()", e);
            }
            return null;
        }

        /**
         * Only the presence of a note_upload_state row is checked; the edited flag is not read.
         */
        @Override
        public boolean isSyncInProgress(String guid) {
            return DataQueries.fromTable("note_upload_state")
                    .columns("note_guid")
                    .whereEquals("note_guid", guid)
                    .query(account)
                    .convertFirst(Converter.STRING)
                    .isPresent();
        }

        /**
         * Reads edited_during_upload from note_upload_state, giving false when no upload row
         * exists. setUploading writes it as false when it creates the row.
         */
        @Override
        public boolean isNoteEditedDuringUpload(String guid) throws IOException {
            return DataQueries.fromTable("note_upload_state")
                    .columns("edited_during_upload")
                    .whereEquals("note_guid", guid)
                    .query(account)
                    .convertFirst(Converter.BOOLEAN)
                    .orElse(Boolean.FALSE);
        }

        /**
         * Reads the usn of the notebook that holds the note. For linked notes that is the
         * remote_notebooks row joined on linked_notebook_guid; for personal notes, the notebooks
         * row joined on notebook_guid. A guid with no note row throws IllegalStateException
         * instead of returning a default, and database errors propagate.
         */
        @Override
        public int getNotebookUsn(String noteGuid, boolean isLinkedNote) throws Exception {
            Cursor cursor = null;
            if (isLinkedNote) {
                try {
                    String[] columns = new String[]{"notebooks.usn"};
                    String[] selectionArgs = new String[]{noteGuid};
                    cursor = getReadableDatabase().query(
                            "linked_notes AS notes " +
                                    " LEFT JOIN remote_notebooks AS notebooks " +
                                    " ON notes.linked_notebook_guid=notebooks.guid",
                            columns,
                            "notes.guid=?",
                            selectionArgs,
                            null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } else {
                try {
                    String[] columns = new String[]{"notebooks.usn"};
                    String[] selectionArgs = new String[]{noteGuid};
                    cursor = getReadableDatabase().query(
                            "notes AS notes " +
                                    " LEFT JOIN notebooks AS notebooks " +
                                    " ON notes.notebook_guid=notebooks.guid",
                            columns,
                            "notes.guid=?",
                            selectionArgs,
                            null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            throw new IllegalStateException("not found");
        }

        /**
         * Snapshot of one note row's cached, content_length and is_active columns, produced by the
         * two converters below for getSnippet2.
         */
        private static final class CacheInfo {
            protected final boolean cached;
            protected final long contentLength;
            protected final boolean active;

            protected CacheInfo(final boolean cached, final long contentLength, final boolean active) {
                this.cached = cached;
                this.contentLength = contentLength;
                this.active = active;
            }
        }

        /**
         * Maps the current cursor row to CacheInfo by column name. cached and is_active count as
         * true only when they are exactly 1.
         */
        private static final Converter<CacheInfo> NOTE_INFO_CONVERTER = new Converter<CacheInfo>() {
            @Nullable
            @Override
            public CacheInfo convert(@NonNull Cursor cursor) {
                return new CacheInfo(cursor.getInt(cursor.getColumnIndex("cached")) == 1,
                                     cursor.getLong(cursor.getColumnIndex("content_length")),
                                     cursor.getInt(cursor.getColumnIndex("is_active")) == 1);
            }
        };

        /**
         * Same mapping for linked_notes rows; the two converters differ only in the table the
         * query reads.
         */
        private static final Converter<CacheInfo> LINKED_NOTE_INFO_CONVERTER = new Converter<CacheInfo>() {
            @Nullable
            @Override
            public CacheInfo convert(@NonNull Cursor cursor) {
                return new CacheInfo(cursor.getInt(cursor.getColumnIndex("cached")) == 1,
                                     cursor.getLong(cursor.getColumnIndex("content_length")),
                                     cursor.getInt(cursor.getColumnIndex("is_active")) == 1);
            }
        };

        /**
         * Shared instance returned for invalid accounts. Its methods do no database work and
         * return neutral values (false, 0, null or empty collections), and most log a warning
         * first. Some results differ from NotesHelperImpl's: getTagNamesString and
         * getDirtyNoteGuids return null, sumResourceSizes returns 0 instead of totalSize, and
         * getNoteLinkSingle returns a failing Single.
         */
        private static final NotesHelper NO_OP = new NotesHelper() {

            @Override
            public int getNoteStateMask(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getLinkedNotebookGuidForNote2(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @NonNull
            @Override
            public NoteCursorList.NoteListType getNoteType(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return NoteCursorList.NoteListType.UNKNOWN;
            }

            @Override
            public String getUserName2(int userId) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getSnippet2(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void removeSharedNotes(String guid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public Set<NoteCursorList.ShareType> getNoteShareTypes2(String guid, String notebookGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                // Collections.emptySet() is immutable, so callers cannot add to the returned set.
                return Collections.emptySet();
            }

            @Nullable
            @Override
            public StringBuilder getTagNamesString(String guid, String delim, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void setConflictNoteGuid2(String noteGuid, boolean isLinkedNote, String dupGuid, boolean removeFromDB) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public void removeSharedNoteForRecipient(String noteGuid, int userId) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public List<String> getDirtyNoteGuids(boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void expungeNote2(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isNoteContentUri(Uri uri) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public void setUploading(String guid, boolean uploading) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isSyncInProgress(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public boolean isNoteOffline(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getNoteLinkUrl(String noteGuid, @Nullable String notebookGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public long getNoteCreationDate(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isPersonalNote(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public NoteRestrictions getNoteRestrictions(String guid, boolean isLinkedNote) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void swapGuids2(String localGuid, String serverGuid) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isLinkedNote(String guid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public Map<String, String> getNoteAppData(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                // The empty map is immutable, whereas NotesHelperImpl returns a new HashMap or
                // null.
                return Collections.emptyMap();
            }

            @Override
            public boolean isNoteCached(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getContentClass(String guid, boolean linked) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public Map<String, String> getClassificationData(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return Collections.emptyMap();
            }

            @Override
            public String getLinkedCreatorSelection(int linkedCreatorId) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void insertSharedNotes(String noteGuid, List<SharedNote> shareToList) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public List<String> getTagGuids(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public List<NoteCursorList.ShareRecipient> getNoteSharees(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public int getNoteCount(boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isInSpace(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public int getSpaceRestrictions(String guid, boolean linked) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isNoteInSharedNotebook(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public ArrayList<Uri> getImageHashUris2(String guid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                // A new mutable list, so callers may add to it.
                return new ArrayList<>(Collections.<Uri>emptyList());
            }

            @Override
            public String buildTagFilterClause(String tagGuids, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int getCurrentUsn2(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public Integer getHighestServiceLevel(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getClassificationValue(String guid, boolean isLinkedNote) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public Intent createEmailIntent(Context ctx, String noteTitle, String guid, boolean isLinked, String linkedNbGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public long getTotalNoteSize2(String noteGuid, String notebookGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public int getNoteUsn(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public void deleteLinkedNote(String noteGuid, String linkedNotebookGuid) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public List<String> filterSharedNotes2(List<String> noteGuids) {
                LOG.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public List<String> getRelatedNoteGuids(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public Single<String> getNoteLinkSingle(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                // Subscribers receive onError with an IllegalStateException instead of a URL.
                return Single.error(new IllegalStateException());
            }

            @Override
            public void moveNote(final Context context, String noteGuid, String currentNotebookGuid,
                                 final boolean wasInBusinessNb, String nbGuid, boolean toBusiness,
                                 ProgressCallback callback, String senseTagId, String lcmGuid, Account destAcct) {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isNoteCorrupted2(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public void recheckNoteSizes() {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Nullable
            @Override
            public StringBuilder getNoteTagNames(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public boolean hasSharedRecipients(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public int updateNoteStateMask(final String noteGuid, final boolean isLinkedNote,
                                           final int maskToSet, final int maskToClear) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getLinkedNotebookGuid(String linkedNotebookGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int getUnsyncedNoteCount() {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long computeResourcesSize(String noteGuid, long totalSize,
                                             SQLiteDatabase readableDatabase) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long getNoteContentLength(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public void updateSharedNotePrivilege(String guid, int shareeUserId, int privilege)
                    throws Exception {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isBusinessLinkedNote(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public int deleteNote2(String noteGuid, Uri contentUri, boolean forUpdate,
                                   boolean needFSCleanup) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getNoteTitle(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public boolean isNoteShared(String guid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public void setNoteUsn(String guid, int usn) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isNoteDirty(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public boolean hasLocalChanges(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public int removeNote(String guid, Uri uri) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getConflictNoteGuid2(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @NonNull
            @Override
            public GetRecipientsOfNoteResult getNoteShares(String guid) {
                LOG.warn("Called on no-op notes helper", null);
                // Both maps are immutable and empty. hasSharedWithOthers copies the resolved map
                // before removing from it.
                return new GetRecipientsOfNoteResult(Collections.emptyMap(), Collections.emptyMap());
            }

            @Override
            public long getNoteUpdatedTime(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String generateSnippet2(String guid, boolean isLinked) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getNotebookGuidForNote2(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public <T extends Resource> long sumResourceSizes(long totalSize, List<T> resourceList) {
                LOG.warn("Called on no-op notes helper", null);
                // Ignores totalSize and returns 0.
                return 0;
            }

            @Override
            public int deleteNoteLocally(String noteGuid, Uri contentUri, boolean forUpdate,
                                         boolean needFSCleanup) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean hasSharedWithOthers(String noteGuid) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public boolean isNoteActive(String noteGuid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public void removeSharedNotesForUser(String noteGuid, int userId) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
            }

            @Override
            public long getLastCreationDate(@NonNull ContentClass contentClass) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long getNoteSize(String noteGuid) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public int setNoteStateMask2(String guid, boolean linked, int noteStateMask) {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public Intent getViewNoteIntent(String guid, boolean fullScreen) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getNoteSource(String guid, boolean isLinkedNote) {
                LOG.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int getNotebookUsn(String noteGuid, boolean isLinkedNote) throws Exception {
                LOG.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isNoteEditedDuringUpload(String guid) throws IOException {
                // Returns false without logging a warning.
                return false;
            }
        };

    }


    int getNoteStateMask(String guid, boolean linked);

    String getLinkedNotebookGuidForNote2(String noteGuid);

    @NonNull
    NoteCursorList.NoteListType getNoteType(String noteGuid) throws Exception;

    String getUserName2(int userId);

    String getSnippet2(String noteGuid);

    void removeSharedNotes(String noteGuid) throws Exception;

    Set<NoteCursorList.ShareType> getNoteShareTypes2(String noteGuid, String notebookGuid, boolean isLinkedNote);

    @Nullable
    StringBuilder getTagNamesString(String currentNoteGuid_final, String divider, boolean linked);

    void setConflictNoteGuid2(String noteGuid, boolean isLinkedNote, String dupGuid, boolean removeFromDB);

    void removeSharedNoteForRecipient(String noteGuid, int userId) throws Exception;

    List<String> getDirtyNoteGuids(boolean linked);

    /**
     * Permanently removes a personal note, unlike deleteNote2, which only flags the row as
     * deleted.
     */
    void expungeNote2(String noteGuid);

    boolean isNoteContentUri(Uri uri);

    void setUploading(String guid, boolean uploading) throws IOException;

    @WorkerThread
    boolean isNoteOffline(String guid);

    @WorkerThread
    boolean isNoteShared(String guid, boolean linked);

    /**
     * A null notebookGuid selects the personal-note link built from the current user's id.
     */
    String getNoteLinkUrl(String noteGuid, @Nullable String notebookGuid);

    long getNoteCreationDate(String guid, boolean linked);

    boolean isPersonalNote(String guid) throws Exception;

    NoteRestrictions getNoteRestrictions(String guid, boolean linked) throws Exception;

    void swapGuids2(String localGuid, String serverGuid) throws Exception;

    boolean isLinkedNote(String guid) throws Exception;

    Map<String, String> getNoteAppData(String guid, boolean linked);

    boolean isNoteCached(String guid, boolean linked);

    String getContentClass(String guid, boolean linked) throws Exception;

    Map<String, String> getClassificationData(String guid, boolean linked);

    String getLinkedCreatorSelection(int linkedCreatorId);

    void insertSharedNotes(String noteGuid, List<SharedNote> shareToList);

    List<String> getTagGuids(String guid, boolean linked);

    List<NoteCursorList.ShareRecipient> getNoteSharees(String noteGuid);

    int getNoteCount(boolean isLinked);

    boolean isInSpace(String guid) throws Exception;

    int getSpaceRestrictions(String guid, boolean linked);

    boolean isNoteInSharedNotebook(String noteGuid) throws Exception;

    ArrayList<Uri> getImageHashUris2(String guid, boolean isLinkedNote);

    String buildTagFilterClause(String tagGuids, boolean isLinkedNote);

    /**
     * In NotesHelperImpl, -1 means not found; the no-op instance returns 0.
     */
    int getCurrentUsn2(String noteGuid, boolean isLinkedNote);

    Integer getHighestServiceLevel(String noteGuid, boolean isLinkedNote);

    String getClassificationValue(String guid, boolean isLinkedNote) throws Exception;

    Intent createEmailIntent(Context ctx, String noteTitle, String guid, boolean isLinked, String linkedNbGuid);

    long getTotalNoteSize2(String noteGuid, String notebookGuid);

    int getNoteUsn(String noteGuid);

    /**
     * Linked counterpart of expungeNote2, limited to one linked notebook.
     */
    void deleteLinkedNote(String noteGuid, String linkedNotebookGuid);

    List<String> filterSharedNotes2(List<String> noteGuids);

    /**
     * Returns the guids of the resources that belong to the given note.
     */
    List<String> getRelatedNoteGuids(String noteGuid, boolean isLinkedNote);

    Single<String> getNoteLinkSingle(String noteGuid);

    void moveNote(
            final Context context,
            String noteGuid,
            String currentNotebookGuid,
            final boolean wasInBusinessNb,
            String nbGuid,
            boolean toBusiness,
            ProgressCallback callback,
            String senseTagId,
            String lcmGuid,
            Account destAcct);

    boolean isNoteCorrupted2(String guid, boolean isLinked);

    void recheckNoteSizes();

    @Nullable
    StringBuilder getNoteTagNames(String noteGuid, boolean isLinkedNote);

    boolean hasSharedRecipients(String noteGuid) throws Exception;

    int updateNoteStateMask(final String noteGuid, final boolean isLinkedNote,
                            final int maskToSet, final int maskToClear);

    String getLinkedNotebookGuid(String linkedNotebookGuid);

    int getUnsyncedNoteCount();

    long computeResourcesSize(String noteGuid, long totalSize, SQLiteDatabase readableDatabase);

    long getNoteContentLength(String noteGuid) throws Exception;

    void updateSharedNotePrivilege(String guid, int shareeUserId, int privilege) throws Exception;

    boolean isBusinessLinkedNote(String guid);

    /**
     * Marks the note as deleted.
     */
    int deleteNote2(String noteGuid, Uri contentUri, boolean forUpdate, boolean needFSCleanup);

    String getNoteTitle(String guid, boolean isLinked);

    void setNoteUsn(String guid, int usn) throws Exception;

    /**
     * NotesHelperImpl throws RuntimeException for an unknown guid, while the no-op instance
     * returns false.
     */
    boolean isNoteDirty(String guid, boolean isLinked);

    @WorkerThread
    boolean hasLocalChanges(String guid);

    /**
     * Same as deleteNote2 with both booleans true.
     */
    int removeNote(String guid, Uri uri);

    String getConflictNoteGuid2(String guid, boolean isLinked);

    @NonNull
    GetRecipientsOfNoteResult getNoteShares(String guid);

    long getNoteUpdatedTime(String guid, boolean isLinked);

    String generateSnippet2(String guid, boolean isLinked);

    String getNotebookGuidForNote2(String noteGuid, boolean isLinkedNote);

    <T extends Resource> long sumResourceSizes(long totalSize, List<T> resourceList);

    /**
     * Marks a deleted note as active again.
     */
    int deleteNoteLocally(String noteGuid, Uri contentUri, boolean forUpdate,
                          boolean needFSCleanup);

    boolean hasSharedWithOthers(String noteGuid) throws Exception;

    boolean isNoteActive(String noteGuid, boolean isLinkedNote);

    void removeSharedNotesForUser(String noteGuid, int userId) throws Exception;

    long getLastCreationDate(@NonNull ContentClass contentClass);

    /**
     * NotesHelperImpl returns -1 for an unknown note, while the no-op instance returns 0.
     */
    long getNoteSize(String noteGuid);

    /**
     * Writes the mask as given. updateNoteStateMask sets or clears individual bits and broadcasts
     * the change.
     */
    int setNoteStateMask2(String guid, boolean linked, int noteStateMask);

    Intent getViewNoteIntent(String guid, boolean fullScreen);

    String getNoteSource(String guid, final boolean isLinkedNote);

    boolean isNoteEditedDuringUpload(String guid) throws IOException;

    /** Whether the note is being uploaded now (setUploading marked it). */
    boolean isSyncInProgress(String guid);

    /**
     * NotesHelperImpl throws rather than returning a default when the note is unknown.
     */
    int getNotebookUsn(String noteGuid, boolean isLinkedNote) throws Exception;
}
