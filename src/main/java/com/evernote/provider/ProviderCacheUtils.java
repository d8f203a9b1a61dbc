/*
 * Maintains one account's on-device note cache: it clears cached note files and database flags,
 * manages the per-user thumbnail store, moves files into trash folders and deletes them, and
 * removes linked notebooks locally after their access is revoked or the user leaves them. Most
 * clearing runs through clearMatchingCache, which queries note guids, takes each note's
 * DraftLockManager lock, skips notes with unsynced changes, and then applies one numbered clear
 * mode. createClearFilter and DialogHandler turn modes 3, 4 and 5 into file filters. Thumbnail
 * reads and writes go through openThumbnailDb, which can rebuild a corrupted store once. Trash
 * handling renames files first and deletes them afterwards, often on a new background thread.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.account.LinkedNotebook;
import model.NotebookRecipientSettings;
import app.model.NotebookRestrictions;
import model.RecipientStatus;
import app.account.ServiceLevel;
import app.content.ContentClass;
import query.Converter;
import app.notebook2.PenKitUtils;
import app.search.NoteStoreClient;
import app.signature.PageSignature2;
import app.sharing.model.SharePrivilege;
import functions.NoteStoreCall;
import cynetix.ImageCodec;
import cynetix.MappedDiskCache;
import cache.bitmap.ThumbnailCache;
import app.draft.DraftLockManager;
import app.provider.uri.UserDirectoryResolver;
import app.sync.ManageRevokeResult;
import android.utils.ContextExtensionsKt;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.DuplicateRemoteNotebookHelper;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.MemoryUtils;

import logging.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helpers for the provider's note cache, thumbnails and linked notebook cleanup.
 */
public class ProviderCacheUtils {
    public static final int NO_FLAGS                     = 0x0;
    /**
     * Limits repeated reports about a store that failed again after it was already rebuilt:
     * openThumbnailDb sets this the first time it returns null for that reason and clears it after
     * each rebuild, so the next failure after a rebuild is reported once more.
     */
    private static boolean  thumbnailErrorLogged                                                                     = false;
    protected static final Logger2  logger               = new Logger2(ProviderCacheUtils.class.getSimpleName(), null);


    /**
     * Selects linked notes that are cached and not dirty, leaving out every note whose
     * notebook_guid belongs to a remote_notebooks row whose sync_mode equals SharePrivilege.ALL.
     * clearCacheOlderThan and clearCache add their own conditions to this shared fragment.
     */
    private static final String cachedNotebookSelection = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" + SharePrivilege.ALL.getValue() + ")";

    private ProviderCacheUtils() {
    }

    /**
     * Returns true only when the converted bitmap was written. A null input, a failed conversion,
     * a missing store, a full cache or any other store error gives false. An OutOfMemoryError is
     * reported first and then rethrown as a RuntimeException, so callers must expect that
     * unchecked exception as well as the declared one.
     */
    public static boolean storeThumbnailBitmap(String noteGuidToUse, Bitmap inputBitmap, Account account) throws Exception {
        if (inputBitmap == null) {
            logger.error("putThumbnailBitmap bitmap is null.", null);
            return false;
        }
        long currentTime = System.currentTimeMillis();

        // The store always receives an RGB_565 copy, which drops alpha and uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888. Bitmap.copy returns null when the conversion fails, which
        // the next check handles.
        final Bitmap bitmap2 = inputBitmap.copy(Bitmap.Config.RGB_565, false);
        if(bitmap2 == null){
            logger.error("Unable to create RGB_565 bitmap from thumbnail data.", null);
            return false;
        }

        // getThumbnailDb opens the personal store, so bitmaps written here never go to a separate
        // linked store.
        ImageCodec imageCodec = getThumbnailDb(account);
        if (imageCodec == null) {
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            // The key is the platform-default byte encoding of the guid string. Lookups in
            // getThumbnailBitmap and deleteThumbnail build the key the same way, so they find the
            // same entry.
            imageCodec.saveBitmap(noteGuidToUse.getBytes(), bitmap2);
            return true;
        } catch (Throwable e) {
            // A full cache is an expected outcome here: it returns false without a log entry or an
            // error report.
            if (e instanceof MappedDiskCache.CacheFullException) {
                return false;
            }

            // The flag is recorded before reporting, and the method rethrows only after logging,
            // so an out-of-memory failure is both reported and passed on to the caller.
            boolean ignoredOOM = e instanceof OutOfMemoryError;
            try {
                ErrorReporter.report(e);
            } catch (Exception localException2) {}

            logger.error("Unable to put bitmap into thumbnail data store", e);

            if (ignoredOOM) {
                throw new RuntimeException("out of memory error");
            }
        }
        return false;
    }

    /**
     * Writes encoded thumbnail bytes as they are, with no bitmap conversion. A null array gives
     * false. On success the in-memory ThumbnailCache entry for the same key is removed, so the
     * next read decodes the new bytes instead of showing the old bitmap.
     */
    public static boolean storeThumbnailBytes(String thumbnailDid, byte[] thumbnailBytes, Account account) throws Exception {
        if (thumbnailBytes == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        ImageCodec imageCodec = getThumbnailDb(account);
        if (imageCodec == null) {
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }

        try {
            // The same guid-to-bytes key scheme as storeThumbnailBitmap and deleteThumbnail, so
            // entries written here can be read and deleted by those methods.
            imageCodec.writeEntry(thumbnailDid.getBytes(), thumbnailBytes);
        } catch (Throwable e) {
            logger.error("Unable to put bitmap into thumbnail data store", e);

            // Unlike storeThumbnailBitmap, the failure is logged before this check, so a full
            // cache still leaves a log entry, but it is neither reported nor rethrown.
            if (e instanceof MappedDiskCache.CacheFullException) {
                return false;
            }
            boolean ignoredOOM = e instanceof OutOfMemoryError;
            try {
                ErrorReporter.report(e);
            } catch (Exception localException) {}

            if (ignoredOOM) {
                throw new RuntimeException("out of memory error");
            }

            return false;
        }

        // invalidate stale entry in cache
        ThumbnailCache.getInstance().remove(thumbnailDid);
        return true;
    }


    /**
     * Deletes each listed file or directory where it stands. A null or empty list does nothing,
     * and null entries and missing paths are skipped.
     */
    public static void deleteFiles(final List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        for (File file : files) {
            if (file != null) {
                // Each file has its own try block, so one failed deletion is logged and the loop
                // goes on with the remaining files.
                try {
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            FileUtils.deleteDirectory(file);
                        } else file.delete();
                    }
                } catch (Throwable e) {
                    logger.error("", e);
                }
            }
        }
    }

    /**
     * Deletes only the direct children of localFile that the filter accepts; it does not descend
     * into subfolders.
     */
    private static boolean deleteMatchingFiles(File localFile, FileFilter filter) {
        // listFiles returns null when localFile is missing or is not a directory, so a note folder
        // that was never created is simply skipped.
        File[] files = localFile.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Always returns true, whether or not any file was deleted. Callers cannot use the result
        // to learn the outcome.
        return true;
    }


    /**
     * Deletes the files on a background thread so the UI is not delayed.
     */
    public static void deleteFilesInBackground(final List<File> files) {
        // The list must not be null, and an empty list returns without starting a thread. The new
        // thread reads the list later, so callers must not change it after passing it in.
        if (files.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFiles(files);
            }
        }).start();
    }


    /**
     * Removes revoked linked notebooks from local storage and returns the linked notebook guids it
     * wiped. First it asks DuplicateRemoteNotebookHelper which notebooks to wipe. It then moves
     * their unsynced notes away, deletes related rows, note folders and thumbnails, optionally
     * unlinks or removes the notebook rows, and finally marks them REVOKED and broadcasts. If that
     * helper fails, all passed guids are wiped. allowMoves chooses whether the per-notebook unlink
     * step runs.
     */
    public static List<String> revokeLinkedNotebooks(@NonNull final Account account, EvernoteSession session, Context context, final List<String> linkedGuids, boolean allowMoves) throws FileNotFoundException {
        List<String> result = linkedGuids;
        List<String> nonLinkedNotebooks = Collections.emptyList();
        // For a business account whose business default notebook is among the revoked guids, the
        // default is set to the user's notebook before any moves happen. This keeps later code
        // from targeting a notebook that is about to disappear. The check only runs when the
        // account info is an AccountInfo3.
        if (account.accountInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
            String businessLinkedNotebookGuid = account.accountInfo().getBusinessDefaultNotebookGuid();
            for (String guid : linkedGuids) {
                if (guid.equals(businessLinkedNotebookGuid)) {
                    // The user's notebook stands in for the business default (as getDefaultBusinessNb reads it).
                    if (account.accountInfo() instanceof com.evernote.client.AccountInfo3) {
                        com.evernote.client.AccountInfo3 info = (com.evernote.client.AccountInfo3) account.accountInfo();
                        info.setDefaultBusinessNb(info.getUserNotebook());
                    }
                    break;
                }
            }
        }

        // result is cleared here so that a failure inside the helper is seen below as null and
        // replaced with the passed list. Only a successful call sets nonLinkedNotebooks, so after
        // a failure it stays the empty list.
        try {
            result = null;
            ManageRevokeResult manageRevokeResult = DuplicateRemoteNotebookHelper.expungeRevokedLinkedNotebooks(account, linkedGuids);
            result = manageRevokeResult.getRemoteNbsToWipe();
            nonLinkedNotebooks = manageRevokeResult.getNonLinkedNotebooks();
        } catch (Exception ex) {
            logger.error("Failed to manage revokes ", ex);
            ErrorReporter.report(ex);
        }
        // The fallback covers both a thrown exception and a helper result that is itself null.
        if (result == null) {
            result = linkedGuids;
        }
        // An empty wipe list returns at once. No rows are deleted, no unlink runs and nothing is
        // broadcast, even when allowMoves is true.
        if (result.isEmpty()) {
            return result;
        }

        /* Move unsynced notes of the revoked linked notebooks into the default
         * notebook, or into the business default notebook for business notebooks.
         */
        for (String linkedNotebookGuid : result) {
            try {
                String notebookGuid = account.getNotebookUtil().getLinkedGuid(linkedNotebookGuid);
                account.getNotebookUtil().updateWorkspaceAssociation(notebookGuid, null, false).blockingAwait();
                // Unsynced notes are those the server never assigned an update count to (usn=0) or
                // that were moved locally (was_moved=1). Deleting them with the notebook would
                // lose those changes, so they are moved first. The guid is placed in the SQL text
                // as it is.
                List unsyncedNotes = DataQueries.queryTable("linked_notes").columns("guid").where("linked_notebook_guid='" + linkedNotebookGuid + "' AND (usn=0 OR was_moved=1)").query(account).toList(Converter.STRING);
                if (unsyncedNotes.isEmpty()) {
                    continue;
                }
                // Business notebooks move their notes to the business default notebook and others
                // to the personal default. Example: for a business notebook,
                // hasUserDefaultNotebook is true without a lookup, and the label is the business
                // name instead of the username.
                Boolean isNotebookBusiness = account.getNotebookUtil().isBusinessNotebook(notebookGuid);
                String userDestinationNotebook = isNotebookBusiness ? account.accountInfo().getBusinessDefaultNotebookGuid() : account.accountInfo().getDefaultNotebookGuid();
                // For a personal target this asks whether the default notebook guid is known as a
                // linked notebook reference. That answer is passed both to the share-name lookup
                // and to moveNote.
                boolean hasUserDefaultNotebook = isNotebookBusiness ? true : account.getNotebookUtil().hasLinkedNotebookRef(userDestinationNotebook, false);
                MoveNotesAsyncTask.moveNote(account, account, unsyncedNotes, true, userDestinationNotebook, account.getNotebookUtil().getNotebookShareName(userDestinationNotebook, hasUserDefaultNotebook), hasUserDefaultNotebook, // The label names the account that holds the destination.
                        isNotebookBusiness ? account.accountInfo().getBusinessName() : account.accountInfo().getUsername());
            } catch (Exception ex) {
                logger.error("Couldn't move unsynced notes in " + linkedNotebookGuid, ex);
            }
        }

        // Builds a quoted SQL IN list shared by the deletes below. Example: guids a and b give IN
        // ("a","b"). result is never empty at this point, so the list always has at least one
        // entry.
        String inClause = " IN (\"" + TextUtils.join("\",\"", result) + "\")";
        logger.info("revokeLinkedNotebook()::" + inClause + "::unlink=" + allowMoves, null);
        account.deleter().delete(ProviderUris.LinkedResourceUris.linkedResourcesUri, "linked_notebook_guid" + inClause, null);
        account.deleter().delete(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, "linked_notebook_guid" + inClause, null);
        account.deleter().delete(ProviderUris.LinkedTagUris.linkedTagsUri, "linked_notebook_guid" + inClause, null);
        account.deleter().delete(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri, "linked_notebook_guid" + inClause, null);
        account.deleter().delete(ProviderUris.SnippetUris.snippetsForNotebookUri, "linked_notebook_guid" + inClause, null);
        account.deleter().delete(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, "linked_notebook_guid" + inClause, null);
        // Shortcuts are removed twice: shortcuts stored under one of the wiped notebooks, and
        // notebook-type shortcuts whose identifier is one of the wiped guids. The counts are added
        // together.
        int shortcutDeleteCount = account.deleter().delete(ProviderUris.ShortcutUris.shortcutsUri, "linked_notebook_guid" + inClause, null);
        shortcutDeleteCount += account.deleter().delete(ProviderUris.ShortcutUris.shortcutsUri, "identifier" + inClause + " AND " + "shortcut_type" + "=?", new String[] {ItemType.NOTEBOOK.getValue()});
        // Only a real change to shortcuts updates the shortcut timestamp, clears the thumbnail
        // helper and sends the shortcuts-updated broadcast.
        if (shortcutDeleteCount > 0) {
            account.accountInfo().setShortcutsLastUpdated(System.currentTimeMillis());
            account.getThumbnailHelper().clear();
            ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
        }

        Cursor cursor = null;
        try {
            // The linked note rows are read before they are deleted further down, because their
            // guids are needed to find each note's folder and thumbnail.
            cursor = account.querier().query(ProviderUris.LinkedNoteUris.allDaldaRoUri, new String[]{"guid"}, "linked_notebook_guid" + inClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // The draft lock keeps the folder from being deleted while an editor holds
                        // the note. The finally block below always releases it, even if the work
                        // in between fails.
                        DraftLockManager.getInstance().lock(cursor.getString(0));
                        // When hasSiblingNotes reports that another linked notebook entry shares
                        // the same notebook, the files are kept, since they may still be needed
                        // through that entry.
                        if (!hasSiblingNotes(account, cursor.getString(0))) {
                            try {
                                // The second argument is true, so the path is resolved in the
                                // linked notes area.
                                String path = account.getLocalStore().getNotePath2(cursor.getString(0), true, false);
                                File folderFD = new File(path);
                                if (folderFD.exists()) {
                                    if (folderFD.isDirectory()) {
                                        FileUtils.deleteDirectory(folderFD);
                                        File parent = folderFD.getParentFile(); // wipe the empty parent folder
                                        if (parent != null) {
                                            String[] files = parent.list();
                                            if (files != null && files.length <= 0) {
                                                parent.delete();
                                            }
                                        }
                                    }
                                }
                                // The thumbnail is deleted with the linked flag set, using the
                                // same key as the note guid.
                                deleteThumbnail(cursor.getString(0), true, account);
                            } catch (Exception e) {
                                logger.error("revokeLinkedNotebook()::", e);
                            }
                        }
                    } finally {
                        // An IOException from unlock is ignored, so the loop still moves on to the
                        // next note.
                        try {
                            DraftLockManager.getInstance().unlock(cursor.getString(0));
                        } catch (IOException ex) {
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The note rows are deleted only after the cursor loop, so the query above still sees
        // every note whose files had to be removed.
        account.deleter().delete(ProviderUris.LinkedNoteUris.allDaldaRoUri, "linked_notebook_guid" + inClause, null);
        // This loop walks the guids that were passed in, not the wipe list returned by the helper.
        if (allowMoves) {
            for (String linkedNotebookGuid : linkedGuids) {
                try {
                    // A linked notebook row that was never synced (usn 0) has nothing on the
                    // server, so only the local row is deleted.
                    if (account.getNotebookUtil().getNotebookUsn(linkedNotebookGuid, true) == 0) {
                        account.deleter().delete(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                    } else {
                        // Notebooks the helper reported as non-linked are first marked
                        // NOT_IN_MY_LIST on the service and then removed locally. The rest are
                        // unlinked, through the business session when the notebook's business id
                        // is the user's business, and otherwise through the personal session.
                        if (nonLinkedNotebooks.contains(linkedNotebookGuid)) {
                            setLinkedNotebookNotInMyList(account, session, linkedNotebookGuid);
                            account.deleter().delete(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                        } else {
                            SharedNotebookRecord sharedNotebookRecord = account.getNotebookUtil().getLinkedNotebookInfo(linkedNotebookGuid);
                            if (sharedNotebookRecord != null && account.accountInfo().isUserBusinessId(sharedNotebookRecord.linkedNotebook.getBusinessId())) {
                                session.getBusinessSession(context).unlinkLinkedNotebook(sharedNotebookRecord.linkedNotebook);
                            } else {
                                session.unlinkLinkedNotebook(linkedNotebookGuid);
                            }
                        }
                    }
                } catch (ClaimAlreadyLinkedException e) {
                    logger.error("revokeLinkedNotebook()::error", e);
                    // A conflict on the LinkedNotebook.guid identifier means the row is no longer
                    // valid on the service, so it is deleted and the loop continues. Any other
                    // failure returns the wipe list right away, which skips the REVOKED update and
                    // the broadcast below.
                    if ("LinkedNotebook.guid".equals(e.getIdentifier())) {
                            account.deleter().delete(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                            continue;
                    }

                    // An early return here leaves later notebooks in the loop neither unlinked nor
                    // marked revoked, although their notes and files were already removed above.
                    return result;
                } catch (Exception e) {
                    logger.error("revokeLinkedNotebook()::error", e);
                    return result;
                }
            }
        }
        // Any notebook rows that remain for the wiped guids are kept but marked REVOKED through
        // sync_mode.
        ContentValues values = new ContentValues();
        values.put("sync_mode", SharePrivilege.REVOKED.getValue());
        account.updater().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid" + inClause, null);

        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intent.putExtra("is_linked_flag", true);
        // The extra needs an ArrayList, so a result that is already one is passed as it is, and
        // any other List is copied.
        if (result instanceof ArrayList) {
            intent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) result);
        } else {
            intent.putStringArrayListExtra("notebook_guids", new ArrayList<String>(result));
        }
        ContextExtensionsKt.sendEvernoteBroadcast(context, intent);
        return result;
    }

    /**
     * Sets the recipient status of the linked notebook's notebook to NOT_IN_MY_LIST on the
     * service. Nothing happens when the linked guid has no notebook guid. A TException is logged
     * and rethrown, while any other failure is only logged.
     */
    private static void setLinkedNotebookNotInMyList(@NonNull final Account account, EvernoteSession session, String linkedNotebookGuid) throws TException {
        final String notebookGuid = account.getNotebookUtil().getLinkedGuid(linkedNotebookGuid);
        if (notebookGuid != null) {
            try {
                final NotebookRecipientSettings nb = new NotebookRecipientSettings();
                nb.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                // The linked notebook session calls the note store. Inside invoke, p is cast to
                // the client and a to the token string, which callNoteStore supplies from the
                // session's authentication token given as the last argument.
                session.getLinkedNotebookSession(linkedNotebookGuid).callNoteStore(new NoteStoreCall() {
                    @Override
                    public Object invoke(Object p, Object a) throws Exception {
                        return ((NoteStoreClient) p).setNotebookRecipientSettings((String) a, notebookGuid, nb);
                    }
                }, session.getAuthenticationToken());
            } catch (TException e) {
                // Network failures are passed on so that revokeLinkedNotebooks can stop; its
                // generic catch then returns early.
                logger.error("Network error, throwing ", null);
                throw e;
            } catch (Throwable e) {
                logger.error("Failed to set in my list false", e);
            }
        }
    }


    /**
     * Adds the page signature as JSON to values under ink_signature, read from the resolved ENML
     * and HTML files. values is left unchanged when no signature is found, when the content cannot
     * be shown, or when anything throws, since the exception is only logged.
     */
    public static void addInkSignature(final ContentValues values, final String guid, final String resolvedEnmlName, final String resolvedHtmlName,final boolean linked) {
        try {
            PageSignature2 sig = PageSignature2.fromFile(Evernote.getAppContext(), resolvedEnmlName, resolvedHtmlName);
            if (sig != null) {
                final String path = AppServices.accountManager().getAccount().noteHelper().getContentClass(guid, linked);
                final boolean isPenkitContent = ((path != null) && (path.equals(ContentClass.PENKIT_NOTE.getValue())) ? true : false);
                // The signature is stored unless the note needs PenKit while PenKit is
                // unavailable. Example: handwritten is true and PenKit is unavailable, so
                // !(false||true) || false is false and it is skipped. For a plain typed note,
                // !(false||false) is true and it is stored.
                if (!(isPenkitContent || sig.handwritten) || PenKitUtils.isAvailable() == true) {
                    final String jsonStr = sig.toJson().toString();
                    values.put("ink_signature", jsonStr);
                }

            }
        } catch (Exception e) {
            logger.error("addInkSignatureIfApplicable", e);
        }

    }



    /**
     * Removes old temporary files, but nothing at all while any draft is active, because the temp
     * folders may hold unsaved draft data. A failure is logged.
     */
    public static void cleanOldTempFiles(Account act) {
        try {
            // This check comes before anything else, so an active draft also protects the global
            // temp folder.
            if(DraftLockManager.getInstance().hasActiveDrafts()){
                logger.info("don't wipe temp directory if there could be critical data", null);
                return;
            }
            if (act != null) {
                // The per-user temp folder is only handled for a non-null account. The age passed
                // is 24·60·60·1000 = 86,400,000 ms, which is one day.
                File userTmp = new File(AppServices.file().getItemName(0));
                if (userTmp.exists()) {
                    FileUtils.deleteOldFiles(userTmp, 24L * 60L * 60L * 1000L, false);
                }
            }

            // The global temp folder uses a longer age: 7·24·60·60·1000 = 604,800,000 ms, which is
            // seven days.
            File globalTmp = new File(AppServices.file().getItemPath(0));
            if (globalTmp.exists()) {
                FileUtils.deleteOldFiles(globalTmp, 7L * 24L * 60L * 60L * 1000L, false);
            }

        } catch (Exception e) {
            logger.error("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * Collects the children of both trash folders and deletes them. The folders themselves stay.
     * allowStall true deletes on the calling thread; false hands the list to a new background
     * thread.
     */
    public static void cleanTrashes(final boolean allowStall) {
        final List<File> filesToDelete = new ArrayList<>();
        try {
            final File localFile = new File(AppServices.file().getUserPath(false));
            if (localFile.exists()) {
                // listFiles can return null for an unreadable folder. Arrays.asList then throws,
                // the catch logs it, and nothing is added from that folder.
                filesToDelete.addAll(Arrays.asList(localFile.listFiles()));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }
        try {
            final File otherFile = new File(AppServices.file().getExternalTrashPath(false));
            if (otherFile.exists()) {
                filesToDelete.addAll(Arrays.asList(otherFile.listFiles()));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }


        // clearSdCardCache passes true so that the trash is empty before it queues the trash
        // folders themselves for deletion.
        if (allowStall) {
            deleteFiles(filesToDelete);
        } else {
            deleteFilesInBackground(filesToDelete);
        }
    }


    /**
     * Deletes the rendered HTML files (mode 5) of all cached personal and linked notes. ENML and
     * resources stay, so the HTML can be rendered again. Every exception is swallowed.
     */
    public static void clearAllHtml(Account account) {
        try {
            clearMatchingCache(ProviderUris.NoteUris.notesUri, "cached=1", false, 5, null, account, null, "ProviderUtils.clearAllHtml");

            clearMatchingCache(ProviderUris.LinkedNoteUris.daldaRoUri, "cached=1", true, 5, null, account, null, "ProviderUtils.clearAllHtml");
        } catch (Exception ex) {
            // Ignored
        }
    }

    /**
     * Uncaches non-dirty notes last viewed before olderThan, in mode 2, personal first and then
     * linked. Personal notes in notebooks with offline=1 and linked notes excluded by
     * cachedNotebookSelection are kept. Returns true if either query matched at least one note,
     * even when every match was dirty and skipped.
     */
    public static boolean clearCacheOlderThan(long olderThan, Account account, ContentValues vSlateValues, FileUtils.InterruptFlag interruptFlag) throws FileUtils.FileInterruptedException {
        boolean result = false;
        String TIME_BASED_SELECTION_PERSONAL = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed>0 AND last_viewed<" + olderThan;
        // The interruptFlag parameter is not used by these calls; a null flag is passed to
        // clearMatchingCache, so these passes do not stop early.
        result = clearMatchingCache(ProviderUris.NoteUris.notesUri, TIME_BASED_SELECTION_PERSONAL, false, 2, vSlateValues, account, null, "ProviderUtils.clearCache");

        String TIME_BASED_SELECTION_LINKED = cachedNotebookSelection + " AND " + "last_viewed" + ">0 AND " + "last_viewed" + "<" + olderThan;

        // clearMatchingCache is placed before || result, so the linked pass runs even when the
        // personal pass already matched.
        result = clearMatchingCache(ProviderUris.LinkedNoteUris.daldaRoUri, TIME_BASED_SELECTION_LINKED, true, 2, vSlateValues, account, null, "ProviderUtils.clearCache") || result;

        // Notes never viewed (last_viewed=0) are cleared only when the time-based passes found
        // something, so they are dropped only when the cache is already being trimmed.
        if (result) {
            String ZERO_VIEW_SELECTION_PERSONAL = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed=0";
            clearMatchingCache(ProviderUris.NoteUris.notesUri, ZERO_VIEW_SELECTION_PERSONAL, false, 2, vSlateValues, account, null, "ProviderUtils.clearCache");

            String ZERO_VIEW_SELECTION_LINKED = cachedNotebookSelection + " AND " + "last_viewed" + "=0";
            clearMatchingCache(ProviderUris.LinkedNoteUris.daldaRoUri, ZERO_VIEW_SELECTION_LINKED, true, 2, vSlateValues, account, null, "ProviderUtils.clearCache");

        }

        return result;
    }

    /**
     * Clears cached note data. The interruptFlag is checked between the steps and
     * throws when the operation was interrupted; the thumbnail stores are only
     * handled when no interruptFlag is given.
     */
    public static void clearCache(Context context, Account account, boolean triggerSync, FileUtils.InterruptFlag interruptFlag) throws FileUtils.FileInterruptedException {
        // Passes run in a fixed order with interrupt checks between them: empty both trash
        // folders; drop resource .dat files (mode 3); drop rendered HTML; uncache rows already
        // marked uncached (mode 6); fully wipe inactive notes (mode 1). With a null interruptFlag
        // the thumbnail stores are also handled, and the search DB is cleaned in every case. A
        // LOG_IN broadcast with free and total storage is sent before and after.
        final ContentValues vSlateUpdateValues;

        Intent intent = new Intent("com.obnevio.action.LOG_IN");
        intent.putExtra("free_mem", MemoryUtils.getAvailableStorage());
        intent.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ContextExtensionsKt.sendEvernoteBroadcast(context, intent);

        // The whole trash folder is deleted, not just its children. A failure is logged, and the
        // interrupt check that follows still runs.
        try {
            FileUtils.deleteDirectory(new File(AppServices.file().getUserPath(false)));
        } catch (Exception ex) {
            logger.error("clearCache::", ex);
        }
        FileUtils.InterruptFlag.checkAndThrow(interruptFlag, "ProviderUtils.clearCache");

        try {
            FileUtils.deleteDirectory(new File(AppServices.file().getExternalTrashPath(false)));
        } catch (Exception ex) {
            logger.error("clearCache::", ex);
        }
        FileUtils.InterruptFlag.checkAndThrow(interruptFlag, "ProviderUtils.clearCache");

        vSlateUpdateValues = new ContentValues();
        Uri allnotesUri = Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes");
        String PERSONAL_SELECTION = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)";
        // The allnotes and alllinkednotes URIs are built under the provider root. Only the .dat
        // resource files matching the selection are deleted, and those resources are flagged
        // uncached.
        clearMatchingCache(allnotesUri, PERSONAL_SELECTION, false, 3, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");

        Uri alllinkednotesUri = Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes");

        clearMatchingCache(alllinkednotesUri, cachedNotebookSelection, true, 3, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");


        // clearAllHtml passes a null flag, so it cannot be interrupted. The check right after it
        // is the first chance to stop once it is done.
        clearAllHtml(account);
        FileUtils.InterruptFlag.checkAndThrow(interruptFlag, "ProviderUtils.clearCache");


        // Mode 6 sets cached=0 on the notesUri row and deletes the note's ENML file. The second
        // call passes true, so it resolves linked ENML paths while still reading and updating
        // through notesUri.
        clearMatchingCache(ProviderUris.NoteUris.notesUri, "cached=0 AND dirty=0", false, 6, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");

        clearMatchingCache(ProviderUris.NoteUris.notesUri, "cached=0 AND dirty=0", true, 6, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");

        // No selection is given; the inactive sub-URI decides the rows. Mode 1 marks notes
        // uncached and deletes their folders, snippets and thumbnails.
        clearMatchingCache(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, "inactive"), null, false, 1, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");

        clearMatchingCache(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, "inactive"), null, true, 1, vSlateUpdateValues, account, interruptFlag, "ProviderUtils.clearCache");


        // Thumbnail work is skipped whenever a flag is passed, since it runs on detached threads
        // that the flag cannot stop.
        if (interruptFlag == null) {
            new Thread(new Runnable(){ public void run() {
                logger.info("clearing krati if it exits", null);
                removeKratiStores(account.getUserId());
            }}).start();
            ThumbnailCache.getInstance().evictAll();
            if (triggerSync) {
                try {
                    logger.info("removing thumbnails", null);
                    // The store is closed and moved to trash while holding the
                    // UserDirectoryResolver.class monitor, so any code locking the same class
                    // object cannot reach it in between. Deleting the moved files happens after
                    // the monitor is released, because they no longer sit at the store's path.
                    new Thread(new Runnable() {
                        public void run() {
                            ArrayList<File> tmps = new ArrayList<>();
                            try {
                                synchronized (UserDirectoryResolver.class) {
                                    logger.info("closing thumbnail cache", null);
                                    UserDirectoryResolver.closeStore(account);

                                    logger.info("deleting thumbnail store, rename to trash", null);
                                    moveThumbnailStoreToTrash(account, tmps);
                                }
                                logger.info("deleting thumbnail directory", null);
                            } catch (Throwable ex) {
                                logger.error("clearache:d", ex);
                            }

                            // Deletion runs even if closing or moving failed. tmps then holds only
                            // the entries moveStore managed to add.
                            try {
                                deleteFiles(tmps);
                            } catch (Throwable ex) {
                                logger.error("clearache:delete thumb dir", ex);
                            }
                        }
                    }).start();
                } catch (Throwable ex) {
                    logger.error("clearache:clearing thumbcache", ex);
                }
                // The corruption preference is removed only on the sync path, where the store is
                // rebuilt from scratch.
                AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                logger.info("removed thumbnail corrupted pref if exists", null);
                // A sync starts after the store removal was handed to its thread, so thumbnails
                // are fetched again.
                SyncService.startSync();
            } else new Thread(new Runnable() {
                public void run() {
                    try {
                        logger.info("not removing thumbnails, but compacting", null);
                        UserDirectoryResolver.compactStore(account);
                    } catch (Throwable ex) {
                        logger.error("clearCache:compaction", ex);
                    }
                }
            }).start();
        }
        // This runs even when an interrupt flag was given, as long as no pass threw an interrupt.
        SearchIndexManager.INSTANCE.cleanSearchDB(account);
        Intent afterClearIntent = new Intent("com.obnevio.action.LOG_IN");
        afterClearIntent.putExtra("free_mem", MemoryUtils.getAvailableStorage());
        afterClearIntent.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ContextExtensionsKt.sendEvernoteBroadcast(context, afterClearIntent);
    }

    /**
     * Runs mode 3 on alllinkednotes for the given notebooks, dropping resource .dat files of
     * cached, non-dirty notes. The guids are put into the SQL text as quoted strings. Any
     * exception is swallowed.
     */
    public static void clearCachedLinkedNotebooks(Account account, List<String> linkedNotebookGuids) {
        final String CACHED_NOTES_SELECTION = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", linkedNotebookGuids) + "\")";
        try {
            Uri alllinkednotesUri = Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes");
            clearMatchingCache(alllinkednotesUri, CACHED_NOTES_SELECTION, true, 3, null, account, null, "ProviderUtils.clearCachedNotebook");

        } catch (Exception ex) {
            // Ignored
        }

    }


    /**
     * Flags the note's resources as uncached and then deletes the files that the filter accepts
     * from the note folder. A null filter falls back to the mode 3 filter, which keeps only .dat
     * files. vSlateUpdateValues is cleared and refilled, so its earlier contents are lost.
     */
    private static void clearNoteResources(String noteGuid, boolean isLinked, FileFilter clearFilter, ContentValues vSlateUpdateValues, Account account) throws Exception {
        if (clearFilter == null) {
            clearFilter = createClearFilter(3);
        }
        File resourcesFile;

        String path = account.getLocalStore().getNotePath2(noteGuid, isLinked, false);
        resourcesFile = new File(path);

        // The update comes before the file deletion, so no resource row is left claiming a cached
        // file that is already gone.
        vSlateUpdateValues.clear();
        vSlateUpdateValues.put("cached", false);
        vSlateUpdateValues.put("reco_cached", false);
        Uri uri;
        if (isLinked) {
            uri = ProviderUris.LinkedNoteUris.daldaRoUri;
        } else {
           uri = ProviderUris.NoteUris.notesUri;
        }
        // The update goes to the note's resources sub-URI, so it touches resource rows, not the
        // note row.
        account.updater().update(Uri.withAppendedPath(uri, noteGuid + "/resources"), vSlateUpdateValues, null, null);

        deleteMatchingFiles(resourcesFile, clearFilter);

    }

    public static void clearCachedNotebooks(Account account, List<String> notebookGuids) {
        final String CACHED_NOTES_SELECTION = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";
        try {
            Uri allnotesUri = Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes");
            clearMatchingCache(allnotesUri, CACHED_NOTES_SELECTION, false, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception ex) {
            // Ignored
        }
    }

    /**
     * @param sourceUri Uri for query, typically main or LINKED_URI
     * @param vSlateUpdateValues ContentValues object to use for updating the DB, if desired
     * @param triggerSync true if we need linked URI
     */
    public static boolean clearMatchingCache(Uri sourceUri, String selection, boolean triggerSync, int cacheclearmode, ContentValues vSlateUpdateValues, Account account, FileUtils.InterruptFlag interruptFlag, String caller) throws FileUtils.FileInterruptedException {
        // Returns true as soon as the query yields a row, whether or not any note was changed.
        // vSlateUpdateValues is a scratch object that modes refill for each note; a null one is
        // replaced with a new one. The triggerSync argument is passed on as the linked flag for
        // paths, URIs and the dirty check.
        boolean cleared = false;
        if (vSlateUpdateValues == null) {
            vSlateUpdateValues = new ContentValues();
        }
        // Modes 1, 2 and 6 get a null filter because they do not delete by file name.
        FileFilter clearFilter = createClearFilter(cacheclearmode);

        Cursor curCacheClear = null;
        try {
            //query table by the uri with the selection
            curCacheClear = account.querier().query(sourceUri, new String[]{
                            "guid",
                    }, selection, null, null);
            // An empty cursor or a null cursor returns false after the final interrupt check.
            if (curCacheClear != null && curCacheClear.moveToFirst()) {
                cleared = true;
                do {
                    try {
                        // Each note is locked while it is cleared and unlocked in the finally
                        // block, so a note being edited is never cleared halfway through.
                        DraftLockManager.getInstance().lock(curCacheClear.getString(0));

                        //avoid cleaning of the dirty cached notes.
                        if (!hasDirtyNote(account, curCacheClear.getString(0), triggerSync)) {
                            // Modes: 2 uncaches and deletes the folder but keeps snippets and the
                            // thumbnail; 1 also deletes those; 6 clears cached and deletes only
                            // the ENML file; 3 drops resource files; any other mode deletes the
                            // files its filter accepts. Example: mode 5 removes only rendered
                            // note-v…html files.
                            if (cacheclearmode == 2) {
                                markNoteUncached(curCacheClear.getString(0), triggerSync, false, vSlateUpdateValues, account);
                            } else if (cacheclearmode == 1) {
                                markNoteUncached(curCacheClear.getString(0), triggerSync, true, vSlateUpdateValues, account);
                            } else if (cacheclearmode == 6) {
                                // Mode 6 always updates through notesUri, whatever the linked flag
                                // says.
                                vSlateUpdateValues.clear();
                                vSlateUpdateValues.put("cached", false);
                                account.updater().update(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, curCacheClear.getString(0)), vSlateUpdateValues, null, null);
                                // The file is removed only if it exists, so notes without a cached
                                // ENML are skipped quietly.
                                File f = new File(account.getLocalStore().getEnmlPath(curCacheClear.getString(0),triggerSync,false,false));
                                if(f.exists()) {
                                    f.delete();
                                }
                            } else if (cacheclearmode == 3) {
                                // clearNoteResources refills vSlateUpdateValues with its own
                                // columns, so this shared object carries no values from one note
                                // into the next.
                                clearNoteResources(curCacheClear.getString(0), triggerSync, clearFilter, vSlateUpdateValues, account);
                            } else {
                                // Only modes 4 and 5 reach this branch with a filter. A mode with
                                // no filter case, such as 0, gets a filter that rejects every
                                // file, so nothing is deleted.
                                if (clearFilter != null) {
                                    String path = account.getLocalStore().getNotePath2(curCacheClear.getString(0), triggerSync, false);
                                    //other modes: delete the files matching the filter
                                    deleteMatchingFiles(new File(path), clearFilter);
                                }
                            }
                        }
                    } finally {
                                                DraftLockManager.getInstance().unlock(curCacheClear.getString(0));
                    }
                    // The flag is checked after each note, so a long pass can stop between notes.
                    FileUtils.InterruptFlag.checkAndThrow(interruptFlag, "ProviderUtils.clearCache");
                }
                while (curCacheClear.moveToNext());
            }
        } catch (Exception ex) {
            logger.error("clearMatchingCache::", ex);
        } finally {
            if (curCacheClear != null) {
                curCacheClear.close();
                curCacheClear = null;
            }
        }
        // The last check uses the caller's tag, so an interrupt is reported under the calling
        // operation's name.
        FileUtils.InterruptFlag.checkAndThrow(interruptFlag, caller);
        return cleared;
    }

    /**
     * Removes the note's ENML and its rendered HTML (mode 4) from both the note folder and its
     * draft subfolder, under the note's draft lock. A note with unsynced changes is left as it is.
     * Failures are logged.
     */
    public static void clearNoteEnml(Account account, String noteGuid, boolean isLinked) {
        FileFilter clearFilter = createClearFilter(4);
        try {
            DraftLockManager.getInstance().lock(noteGuid);
            if (!hasDirtyNote(account, noteGuid, isLinked)) {
                String path = account.getLocalStore().getNotePath2(noteGuid, isLinked, false);
                File localFile = new File(path);
                deleteMatchingFiles(localFile, clearFilter);
                // The draft subfolder is handled the same way. If it is missing, listFiles gives
                // null and nothing happens.
                File draftFile = new File(path + "/draft");
                deleteMatchingFiles(draftFile, clearFilter);
            }
        } catch (Exception ex) {
            logger.error("clearEnml::", ex);
        } finally {
            try {
                DraftLockManager.getInstance().unlock(noteGuid);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Deletes the cached files of a note (its folder and its thumbnail) under the note's draft
     * lock. Returns whether the folder was deleted; a failure is logged and gives false.
     */
    public static boolean clearCachedFiles(String guid, boolean isLinked, Account account) {
        try {
            DraftLockManager.getInstance().lock(guid);
            // The whole note folder is deleted recursively, and the result reflects only that
            // deletion.
            boolean cleared = FileUtils.deleteRecursively(new File(account.getLocalStore().getNotePath2(guid, isLinked, false)));
            // The thumbnail is removed even when the folder deletion returned false. Its outcome
            // does not change the return value.
            deleteThumbnail(guid, isLinked, account);
            return cleared;
        } catch (Exception ex) {
            logger.error("clearCachedFiles::", ex);
            return false;
        } finally {
            try {
                DraftLockManager.getInstance().unlock(guid);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * @param isLinked  true if it is a linked note
     * @param fullWipe  true to also delete the note's snippets and thumbnail
     */
    private static void markNoteUncached(String noteGuid, boolean isLinked, boolean fullWipe, ContentValues vSlateUpdateValues, Account account) throws Exception {

        // Mark the note and its resources as not cached
        vSlateUpdateValues.clear();
        // Two updates are made: first the note row gets cached=0, then its resources get cached=0
        // and reco_cached=0. The values object is cleared before each update so no column carries
        // over.
        vSlateUpdateValues.put("cached", false);
        Uri uri;
        if (isLinked) {
            uri = ProviderUris.LinkedNoteUris.daldaRoUri;
        } else {
            uri = ProviderUris.NoteUris.notesUri;
        }
        account.updater().update(Uri.withAppendedPath(uri, noteGuid), vSlateUpdateValues, null, null);
        vSlateUpdateValues.clear();
        vSlateUpdateValues.put("cached", false);
        vSlateUpdateValues.put("reco_cached", false);

        if (isLinked) {
            uri = ProviderUris.LinkedNoteUris.daldaRoUri;
        } else {
            uri = ProviderUris.NoteUris.notesUri;
        }
        // Resource rows are updated through the note's resources sub-URI, under the same personal
        // or linked base.
        account.updater().update(Uri.withAppendedPath(uri, noteGuid + "/resources"), vSlateUpdateValues, null, null);
        // Snippets are removed by note_guid only in a full wipe. Mode 2 keeps them, so lists can
        // still show text for notes whose files are gone.
        if (fullWipe) {
            account.deleter().delete(ProviderUris.SnippetUris.snippetsUri, "note_guid" + "=?", new String[]{noteGuid});
        }
        // The folder is deleted even when only the flags were meant to change; the body is fetched
        // again when the note is opened.
        File folder = new File(account.getLocalStore().getNotePath2(noteGuid, isLinked, false));
        FileUtils.deleteDirectory(folder);
        // The parent folder is removed only when it is empty. Example: a parent holding just this
        // note's folder becomes empty and is deleted, while one with two notes stays.
        File parent = folder.getParentFile();
        if (parent != null) {
            String[] files = parent.list();
            if (files != null && files.length <= 0) {
                parent.delete();
            }
        }
        if (fullWipe) {
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    /**
     * Removes the user's files from storage by renaming them into trash and deleting them. Order:
     * user object file, the thumb root, the thumbnail store, and the global item folder go into
     * trash; the trash contents are deleted now; then the trash folders are queued for background
     * deletion. A missing thumb root returns at once.
     */
    public static void clearSdCardCache(Account account) {
        try {
            // The thumb path for the user id serves as the user's root. If it does not exist,
            // nothing else is done, not even the global folder.
            File sdTest = new File(AppServices.file().getThumbPath(account.getUserId(), false));

            // Nothing to clear if the user's root directory is missing
            if (!sdTest.exists()) {
                return;
            }

            // move the user object file to trash
            moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);

            // move the whole root directory to trash
            moveFileToTrash(sdTest, null);

            // remove the thumbnail store
            UserDirectoryResolver.moveStore(account.getUserId(), null);


            // move global files to trash
            try {
                // This failure is caught separately so that the trash cleanup below still runs.
                File rootDir2 = new File(AppServices.file().getItemPath(0));
                moveFileToTrash(rootDir2, null);
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            // Runs on the calling thread, so the renamed files are deleted before the trash
            // folders themselves are queued.
            cleanTrashes(true);

            // queue the trash directories for deletion
            ArrayList<File> filesToDelete = new ArrayList<File>();

            try {
                // Each trash folder is added in its own try block, so one failing path lookup does
                // not keep the other out of the list.
                File tmpCacheDir = new File(AppServices.file().getUserPath(false));
                filesToDelete.add(tmpCacheDir);
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            try {
                File tmpCrowDir = new File(AppServices.file().getExternalTrashPath(false));
                filesToDelete.add(tmpCrowDir);
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }
            // pass along to delete in background
            deleteFilesInBackground(filesToDelete);
        } catch (Exception e) {
            logger.error("clearEvernoteSDcardDir::", e);
        }
    }


    /**
     * Deletes only the rendered HTML of one note, in its folder and draft subfolder, under the
     * note's draft lock. ENML and resources stay, so the HTML can be rendered again. A failure is
     * logged.
     */
    public static void clearHtml(Account account, String noteGuid, boolean isGuidLinked) {
        try {
            DraftLockManager.getInstance().lock(noteGuid);
            // Mode 5 accepts only files whose whole name matches note-v, at least one character,
            // then html.
            FileFilter clearFilter = createClearFilter(5);
            String path = account.getLocalStore().getNotePath2(noteGuid, isGuidLinked, false);
            File localFile = new File(path);
            deleteMatchingFiles(localFile, clearFilter);
            File draftFile = new File(path + "/draft");
            deleteMatchingFiles(draftFile, clearFilter);
        } catch (Exception ex) {
            logger.error("clearHtml::", ex);
        } finally {
            try {
                    DraftLockManager.getInstance().unlock(noteGuid);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Moves the thumbdb folders under the user's thumb path into trash, personal first and then
     * linked/thumbdb, and deletes what was moved. Each step has its own catch, so a failure in one
     * does not stop the others. clearCache calls this on a background thread.
     */
    static void removeKratiStores(int acctNum) {
        ArrayList<File> files = new ArrayList<>();
        try {
            // Only folders that exist are moved. moveFileToTrash adds each renamed path to files,
            // and that list then drives the deletion.
            File personal = new File(AppServices.file().getThumbPath(acctNum, false) + "/thumbdb");
            if (personal.exists()) {
                moveFileToTrash(personal, files);
            }
        } catch (Throwable thr) {
            logger.error("remove personal", thr);
        }
        try {
            File linked = new File(AppServices.file().getThumbPath(acctNum, false) + "/linked/thumbdb");
            if (linked.exists()) {
                moveFileToTrash(linked, files);
            }
        } catch (Throwable thr) {
            logger.error("remove linked", thr);
        }
        try {
            // Only successfully renamed paths are in the list, so a folder whose rename failed
            // stays where it is.
            deleteFiles(files);
        } catch (Throwable thr) {
            logger.error("remove tmp", thr);
        }
    }

    /**
     * Returns whether the store reported the entry as deleted. A missing store or any thrown error
     * gives false.
     */
    public static boolean deleteThumbnail(String thumbnailDid, boolean doLinked, Account account) {
        boolean deleted = false;
        ImageCodec imageCodec = openThumbnailDb(doLinked, account);
        if (imageCodec == null) {
            logger.error("ThumbnailDb is null!", null);
            return false;
        }
        try {
            // The key is the same guid-to-bytes encoding used when storing.
            deleted = imageCodec.delete(thumbnailDid.getBytes());
            // The in-memory entry is removed only when the store deleted something, so a key the
            // store never held does not touch the memory cache.
            if (deleted) {
                ThumbnailCache.getInstance().remove(thumbnailDid);
            }
        } catch (Throwable e) {
            logger.error("Cannot delete thumbnail:" + thumbnailDid, e);
        }
        return deleted;
    }

    /**
     * Picks the cached files of a note directory that a clear mode drops: mode 3 the resource data
     * files, mode 4 the note's ENML with the HTML rendered from it, mode 5 the rendered HTML only.
     */
    static final class DialogHandler implements FileFilter {
        /**
         * Matches the whole file name: it must start with note-v, have at least one more
         * character, and end in html. Example: note-v2.html matches, while note.html and
         * note-vhtml do not.
         */
        private static final Pattern RENDERED_HTML = Pattern.compile("^note-v.+html$");
        private final int mode;

        DialogHandler(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean accept(File file) {
            // Folders are never accepted, so deleteMatchingFiles only removes plain files and
            // leaves subfolders such as draft alone.
            if (!file.isFile()) {
                return false;
            }
            String name = file.getName();
            switch (mode) {
                case 3:
                    return name.endsWith(".dat");
                case 4:
                    return name.equals("content.enml") || RENDERED_HTML.matcher(name).matches();
                case 5:
                    return RENDERED_HTML.matcher(name).matches();
                default:
                    return false;
            }
        }
    }

    /**
     * Modes 1, 2 and 6 return null because they do not delete by file name. Every other mode gets
     * a filter, and one with no case in DialogHandler rejects every file.
     */
    private static FileFilter createClearFilter(int cacheclearmode) {
        if (cacheclearmode == 1 || cacheclearmode == 2 || cacheclearmode == 6)
            return null;
        return new DialogHandler(cacheclearmode);
    }

    /**
     * Any failure, including an OutOfMemoryError while decoding, is logged and gives null, the
     * same result as a missing entry.
     */
    public static Bitmap getThumbnailBitmap(String noteGuidToUse, Account account) {
        try {
            ImageCodec imageCodec = getThumbnailDb(account);
            if (imageCodec == null) {
                logger.info("no thumbnail db", null);
                return null;
            }
            return imageCodec.decodeBitmap(noteGuidToUse.getBytes());
        } catch (Throwable e) {
            logger.error("Cannot get thumbnail." + noteGuidToUse, e);
        }
        return null;
    }

    /**
     * Always opens with the personal flag, which only changes how openThumbnailDb reacts to a
     * store that has already been rebuilt.
     */
    public static ImageCodec getThumbnailDb(Account account) {
        return openThumbnailDb(false, account);
    }


    /**
     * Opens the store by user id; the linked flag does not choose a different store. On failure, a
     * full cache returns null. A personal open that fails after an earlier rebuild is reported
     * once and returns null. Otherwise the store is moved to trash, the preferences are set, and
     * the open is retried once, giving null if the retry also fails.
     */
    public static ImageCodec openThumbnailDb(boolean isLinkedDb, Account account) {
        ImageCodec imageCodec;
        try {
            imageCodec = UserDirectoryResolver.getStore(account.getUserId());
        } catch (Throwable e) {
            // A full cache is not treated as corruption, so it never triggers the rebuild below.
            if (e instanceof MappedDiskCache.CacheFullException) {
                return null;
            }

            // THUMBNAIL_DB_CORRUPTED_DELETED records that one rebuild has already happened.
            // THUMBNAIL_ON_INTERNAL_STORAGE records which message applies to later reports.
            SharedPreferences pref = AppPreferences.getAppPreferences(Evernote.getAppContext());
            boolean deleted = pref.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean onInternal = pref.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
            // After one rebuild, personal opens give up without deleting the store again. Linked
            // opens still go through the rebuild each time.
            if (!isLinkedDb && deleted) {
                // Reporting happens once until the next rebuild resets the flag, so repeated
                // failing opens do not flood the error reporter.
                if (!thumbnailErrorLogged) {
                    thumbnailErrorLogged = true;
                    if (onInternal) {
                        logger.error("Thumbnail is on internal storage", null);
                    } else {
                        logger.error("Thumbnail is on external storage", null);
                    }
                    ErrorReporter.report(e);
                }
                return null;
            }

                        // The old store is renamed into trash and deleted on a new thread, so this
                        // call does not wait for the files to be removed.
                        ArrayList<File> tmps = new ArrayList<File>();
            UserDirectoryResolver.moveStore(account.getUserId(), tmps);
            deleteFilesInBackground(tmps);

            // commit writes synchronously, so the rebuild marker is stored before the retry.
            pref.edit().putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true).putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true).commit();

            if (onInternal) {
                ErrorReporter.report(new Exception("thumbnail corrupted delete once,already on internal storage"));
            } else {
                ErrorReporter.report(new Exception("thumbnail corrupted delete once,moving to internal storage"));
            }

            // Reset so that a failure of the rebuilt store will be reported again.
            thumbnailErrorLogged = false;
            try {
                // A single retry; if that fails too, the error is reported and null is returned.
                imageCodec = UserDirectoryResolver.getStore(account.getUserId());
            } catch (Throwable retryError) {
                logger.error("thumbnail:second create", null);
                ErrorReporter.report(retryError);
                return null;
            }

        }

        return imageCodec;
    }

    /**
     * Tells if we ever had any non-synced changes to this note
     *
     * @param isLinked Tells if this a note in a linked notebook, or a personal
     *                 note true => Linked note & linked notebook
     *                 false for personal note/notebook
     * @return True if there is something in the database that we could send up but
     * have not, indicating that we could lose changes if we wipe it. This isn't foolproof
     * as non-dirty notes may be cached.
     * @throws Exception
     */
    private static boolean hasDirtyNote(Account account, String guid, boolean isLinked) throws Exception {
        // Runs the query with guid and the value 1 as bound arguments and returns true when any
        // row matches. The cursor is always closed. A query failure is thrown to the caller.
        Cursor c = null;
        try {
            c = isLinked ? account.querier().query(ProviderUris.LinkedNoteUris.daldaRoUri, new String[]{
                            "guid",
                    }, "guid=? AND dirty=?",new String[] {guid,"1"}, null) :
                    account.querier().query(ProviderUris.NoteUris.notesUri, new String[]{
                            "guid",
                    }, "guid=? AND dirty=?",new String[] {guid,"1"}, null);
            // The guid is a single value, so a match gives exactly one row. A null cursor counts
            // as not dirty.
            if (c != null && c.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    /**
     * Decides whether the user may leave the linked notebook and, if so, revokes it together with
     * its duplicate entries, with allowMoves set to true. Owned notebooks are always allowed.
     * Others use local restrictions when present; otherwise the service is asked. Not being
     * allowed only logs a warning, while a missing account throws IllegalStateException.
     */
    public static void leaveLinkedNotebook(Account account, EvernoteSession session, Context context, String linkedGuid) throws Exception {
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }

        boolean allowLeaveNotebook = true;
        boolean noSetInMyList = true;
        boolean checkInMyNotes = false;

        // For an owned notebook, none of the checks below run and leaving stays allowed.
        if (!account.getNotebookUtil().isOwnedNotebook(linkedGuid)) {
            // Local restrictions are used when present. Without them the link info must be fetched
            // from the service.
            if (!account.getNotebookUtil().hasLocalRestrictions(linkedGuid)) {
                checkInMyNotes = true;
            } else {
                // blockingGet waits on the current thread, so this method must not be called where
                // blocking is not allowed.
                final NotebookRestrictions nbRestrictions = (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(account, linkedGuid).blockingGet();
                noSetInMyList = nbRestrictions.isNoSetInMyList();
                allowLeaveNotebook = !noSetInMyList;
            }
        }

        // The restriction on setting the notebook in the user's list decides the outcome. Example:
        // isNoSetInMyList true makes allowLeaveNotebook false.
        if (checkInMyNotes) {
            try {
                LinkedNotebook linkInfoRequest = new LinkedNotebook();
                noSetInMyList = session.getLinkedNotebookSession(linkedGuid).getLinkInfo(linkInfoRequest).notebook.getRestrictions().isNoSetInMyList();
                allowLeaveNotebook = noSetInMyList ? false : true;
            } catch (TException e) {
                //Network issue like timeouts; not really a result, so bubble up the informative exception
                throw e;
            } catch (ClaimAlreadyLinkedException e) {
                // The user has lost access to the notebook
                logger.warn("No longer have access to this Notebook.", null);
                // A notebook the user can no longer reach is allowed to be removed, so the dead
                // link can be cleaned up locally.
                allowLeaveNotebook = true;
            } catch (EdamUserException e) {
                // Only a share key error, matched by the exact message text, counts as a broken
                // link. Any other user error is rethrown.
                if (e.getMessage().equals("shareKey")) {
                    logger.warn("Bad LinkedNotebook, allow removal", null);
                    allowLeaveNotebook = true;
                } else {
                    throw e; //Other type of exception
                }
            } catch (EvernoteApiException e) {
                // Likewise, only an exception with the message authenticationToken allows removal;
                // other messages are rethrown.
                if (e.getMessage().equals("authenticationToken")) {
                    logger.warn("Can't get notebook with this LinkedNotebook, allow removal", null);
                    allowLeaveNotebook = true;
                } else {
                    throw e; //Other type of exception
                }
            }
        }

        // When leaving is not allowed, nothing is deleted and no exception is thrown; only a
        // warning is logged.
        if (allowLeaveNotebook) {
            SQLiteDatabase db = account.databaseHelper().getWritableDatabase();
            Cursor c = null;
            Set<String> linkedNotebookGuids = new HashSet<String>();

            try {
                // The LEFT JOIN returns the linked notebook's own guid together with the guid of
                // any duplicate entry that has the same notebook_guid, so all of them are revoked
                // at once.
                c = db.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?", new String[]{linkedGuid});
                if (c != null && c.moveToFirst()) {
                    do {
                        String guid = c.getString(0);
                        String nbDuplicateGuid = c.getString(1);
                        // With no duplicate, the join gives null for d.guid, which is skipped. The
                        // Set removes repeated guids.
                        if (guid != null) {
                            linkedNotebookGuids.add(guid);
                        }
                        if (nbDuplicateGuid != null) {
                            linkedNotebookGuids.add(nbDuplicateGuid);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // If the linked guid has no row, the set is empty and revokeLinkedNotebooks returns
            // right after its helper step, without deleting anything.
            revokeLinkedNotebooks(account, session, context, new ArrayList<String>(linkedNotebookGuids), true);

        } else {
            logger.warn("Ignoring call to leave -- user has no permission to do so.", null);
        }
    }

    /**
     * Always returns true; success or failure of the move is not checked.
     */
    public static boolean moveThumbnailStoreToTrash(Account account, List<File> rmFiles) {
        UserDirectoryResolver.moveStore(account.getUserId(), rmFiles);
        return true;
    }

    /**
     * Renames the file or folder into trash instead of deleting it, so the caller can delete it
     * later, often in the background. Returns true only when the rename succeeds, and only then is
     * the new path added to a non-null list.
     */
    public static boolean moveFileToTrash(File file, List<File> list) {
        if (file != null && file.exists()) {
            try {
                File dst;
                String src = file.getPath();
                // Files under the storage root go to the user trash path and all others to the
                // external trash path. renameTo cannot cross file systems, so each file needs a
                // trash folder on its own storage.
                if (src.startsWith(AppServices.file().getStorageRoot())) {
                    dst = new File(AppServices.file().getUserPath(true) + "/" + System.nanoTime());
                } else {
                    dst = new File(AppServices.file().getExternalTrashPath(true) + "/" + System.nanoTime());
                }
                // The trash name is System.nanoTime, so two moves in a row get different names in
                // the same trash folder.
                if (file.renameTo(dst)) {
                    if (list != null) {
                        list.add(dst);
                    }
                    return true;
                }
            } catch (Exception ix) {
                logger.error("moveFileToTrash::", ix);
            }
        }
        return false;
    }

    /**
     * Re-keys a thumbnail from the source guid to the dest guid. Both lookups call
     * UserDirectoryResolver.getStore with the same user id, so the linked flag only changes
     * openThumbnailDb's corruption handling. Returns true only when both the save and the deletion
     * of the source succeed.
     */
    public static boolean moveThumbnailData(String source, String dest, boolean linked, Account account) {
        // Equal keys return false right away. Otherwise the deletion below would remove the
        // thumbnail that had just been saved under the same key.
        if (source.equals(dest)) {
            return false;
        }
        // The bitmap is read through getThumbnailDb, which opens with the personal flag whatever
        // linked says.
        Bitmap thumbnailBitmap = getThumbnailBitmap(source, account);
        if (thumbnailBitmap == null) {
            logger.error("moveThumbnailData() bitmap is null", null);
            return false;
        }
        // A failure here leaves the source thumbnail in place, since nothing was written yet.
        ImageCodec imageCodec = openThumbnailDb(linked, account);
        if (imageCodec == null) {
            logger.error("moveThumbnailData(), db is null", null);
            return false;
        }

        try {
            // The source is deleted only after the save, so a failed save keeps the thumbnail
            // under the source key.
            imageCodec.saveBitmap(dest.getBytes(),thumbnailBitmap);
            // Deletion also removes the source from ThumbnailCache. If it reports false, the
            // method returns false even though the bitmap was saved under dest.
            boolean deleted = deleteThumbnail(source, linked, account);
            return deleted;
        } catch (Throwable e) {
            logger.error("Cannot put thumbnail:" + dest, e);
        }
        return false;
    }

    //true if another linked notebook entry points to the same notebook as the given guid
    private static boolean hasSiblingNotes(Account account, String guid) {
        Cursor c = null;
        try {
            // Looks up the notebook_guid of the remote_notebooks row whose guid is the argument,
            // then counts other linked notebook rows with that notebook_guid. The guid itself is
            // excluded through guid!=?, so a notebook on its own gives false.
            c = account.querier().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, new String[]{
                            "guid",
                    }, "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?", new String[]{guid, guid}, null);
            if (c != null && c.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A query failure is logged and gives false, so the caller treats the files as having
            // no sibling and deletes them.
            logger.error("Cannot complete query", e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return false;
    }

}
