package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import broadcast.BroadcastUtils;
import converters.Converter;
import app.draft.DraftLockManager;
import app.errors2.ErrorDetail;
import logging.Logger2;
import logutil.LogUtils;
import weltanix.NoteMerger;
import app.signature.PageSignature2;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Holds the state of one note draft being edited and saved, and the static helpers that copy a
 * note into another notebook space.
 */
public class BaseDraft {

    protected String contentPath2;

    @NonNull
    protected NoteMetaInfo draft;
    protected String contentHash;
    protected int editedUsn;
    protected boolean linked;
    protected final Context context;

    protected String draftPath;
    protected List<DraftResource> resources = null;
    protected Account account;
    protected boolean isSaving;

    protected boolean hasData;

    protected boolean hasError;
    protected boolean done;
    protected int retryCount;

    protected DraftCallback listener;
    private CallbackLooperThread saveHandler;

    protected static final Logger2 LOG64;

    public interface DraftCallback {
        void onReady(final BaseDraft draft);
    }

    public interface DraftListener extends Completion {
        void onSyncDone();

        void onSyncError(@Nullable ErrorDetail errorDetail);

        void onSyncCancelled();

        void onBgSyncStarted(String guid);
    }

    /**
     * Moves content.enml from the note directory into the content directory for the same guid; any
     * failure is only logged.
     */
    private void requestSave() {
        try {
            String dst = this.account.getLocalStore().getContentDirectory(draft.getGuid(), draft.isLinked(), true);
            String src = this.account.getLocalStore().getNoteDirectory(draft.getGuid(), draft.isLinked(), false) + "/content.enml";
            FileUtils.moveFileByPath(src, dst + "/content.enml");
        } catch (Exception e) {
            androidx.appcompat.view.a_2.j("moveDraft::exception ", e, LOG64, null);
        }
    }

    /**
     * Copies a note into the target account's store under a new guid (note row, attribute data,
     * resources and their app data, and unless onlyMoveMetaData the content and resource files),
     * marks the old note inactive and returns the new guid. The editing lock on the old guid is
     * held throughout and released in the finally.
     */
    private static String moveNoteToSpace(final Context context, final NoteMetaInfo draft,
                                         @NonNull final Account originalAccount, @NonNull final Account targetAccount, final boolean onlyMoveMetaData) throws Exception {
        final String oldNoteGuid = draft.getGuid();
        Cursor c = null;
        String newNoteGuid = null;
        try {
            DraftLockManager.getInstance().lockEditing(oldNoteGuid);
            LOG64.log("static:moveToDifferentNotebookSpace()", null);
            boolean canBrowseLinked = originalAccount.getUiHelper().canBrowseNote(oldNoteGuid, draft.isLinked());
            final boolean MoveToLinked = draft.isMoveToNotebookGuidLinked();
            final String ownerAccountNotebookGuid = originalAccount.getUiHelper().getNotebookGuid(oldNoteGuid, draft.isLinked());

            final ContentValues newCv;
            // A linked target needs its internal notebook guid looked up from the linked notebook,
            // which buildNoteValues does; otherwise the move-to guid is used directly as
            // notebook_guid.
            if (MoveToLinked) {
                newCv = BaseDraft.buildNoteValues(targetAccount, draft, draft.getMoveToNotebookGuid());
            } else {
                newCv = BaseDraft.buildShareNoteValues(draft, draft.getMoveToNotebookGuid());
            }
            final Uri uriToAddNote = MoveToLinked ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri;
            String targetNotebookGuid = null;
            // The note counts of both notebooks are adjusted only if the insert returned a row
            // uri; otherwise newNoteGuid and targetNotebookGuid stay null for the steps below.
            if (targetAccount.getClockedProvider().insert(uriToAddNote, newCv) != null) {
                newNoteGuid = (String) newCv.get("guid");
                targetNotebookGuid = newCv.getAsString("notebook_guid");
                originalAccount.getNoteProviderHelper().adjustNoteCount(ownerAccountNotebookGuid, draft.isLinked(), false, 1);
                targetAccount.getNoteProviderHelper().adjustNoteCount(targetNotebookGuid, draft.isMoveToNotebookGuidLinked(), true, 1);
            }
            LOG64.log("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteGuid, null);

            // Within one account, shortcuts are repointed to the new guid and their linked
            // notebook column follows the target. Across accounts the new note lives in another
            // store, so the note's shortcuts are deleted instead. In both cases the session time,
            // thumbnail flag and broadcast change only when at least one row was affected.
            if (originalAccount.equals(targetAccount)) {
                // newCv is reused; clearing it keeps the note columns from the insert out of the
                // shortcut update.
                newCv.clear();
                newCv.put("identifier", newNoteGuid);

                if (draft.isMoveToNotebookGuidLinked()) {
                    newCv.put("linked_notebook_guid", targetNotebookGuid);
                } else {
                    newCv.putNull("linked_notebook_guid");
                }

                int rowsUpdated = originalAccount.getClockedProvider().update(ProviderUris.ShortcutUris.shortcutsUri, newCv, "identifier=?", new String[]{draft.getGuid()});
                if (rowsUpdated > 0) {
                    originalAccount.getSession().setShortcutsChangedTime(System.currentTimeMillis());
                    LOG64.log("shortcuts changed due to note moving, notifying ui...", null);
                    originalAccount.getThumbnailHelper().setDirty(true);
                    BroadcastUtils.sendBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            } else {
                int rowsUpdated = originalAccount.getSyncHelper().delete(ProviderUris.ShortcutUris.shortcutsUri, "shortcut_type=? AND identifier=?", new String[] {
                        ItemType.NOTE.getValue(), draft.getGuid()
                } );

                if (rowsUpdated > 0) {
                    originalAccount.getSession().setShortcutsChangedTime(System.currentTimeMillis());
                    originalAccount.getThumbnailHelper().setDirty(true);
                    BroadcastUtils.sendBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            }

            // Called with the old guid before that note is marked inactive below.
            NoteMerger.onNoteMoved(originalAccount, draft.getGuid(), draft.isLinked());

            // Mark the old note inactive.
            newCv.clear();
            // The old row is kept, flagged dirty and inactive, rather than deleted.
            if (draft.isLinked()) {
                newCv.put("dirty", 1);
                newCv.put("is_active", 0);
                originalAccount.getClockedProvider().update(ProviderUris.LinkedNoteUris.daldaRoUri, newCv, "guid=?", new String[]{draft.getGuid()});
            } else {
                newCv.put("dirty", 1);
                newCv.put("is_active", 0);
                originalAccount.getClockedProvider().update(ProviderUris.NoteUris.notesUri, newCv, "guid=?", new String[]{draft.getGuid()});
            }
            LOG64.log("marked note guid as inactive =" + draft.getGuid(), null);

            // Attribute rows are copied under the new guid into the table matching the target's
            // kind, gaining linked_notebook_guid only when the target is linked.
            if (draft.isLinked()) {
                c = originalAccount.getDataProvider().query(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, null, "guid=?", new String[] {
                        oldNoteGuid
                }, null);
            } else {
                c = originalAccount.getDataProvider().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri, null, "guid=?", new String[] {
                        oldNoteGuid
                }, null);
            }

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        ArrayList<ContentValues> newRelations = new ArrayList<>(c.getCount());
                        do {
                            ContentValues relation = new ContentValues();
                            relation.put("guid", newNoteGuid);
                            relation.put("map_type", c.getString(c.getColumnIndex("map_type")));
                            relation.put("value", c.getString(c.getColumnIndex("value")));
                            relation.put("key", c.getString(c.getColumnIndex("key")));

                            if (draft.isMoveToNotebookGuidLinked()) {
                                relation.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                            }

                            newRelations.add(relation);
                        } while (c.moveToNext());

                        LOG64.log("adding note attribute data::count=" + newRelations.size(), null);
                        NetworkUtils.bulkInsert(targetAccount, newRelations, true, draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri : ProviderUris.NoteAttrDataUris.noteAttrDataUri);

                    }
                } finally {
                    // Nulled after closing so the outer finally does not close this cursor a
                    // second time.
                    c.close();
                    c = null;
                }
            }


            // Stays null when only metadata is moved; every use of it sits behind the same flag.
            File newNoteDirectory = null;
            if (!onlyMoveMetaData) {
                newNoteDirectory = new File(targetAccount.getLocalStore().getNoteDirectory(newNoteGuid,
                        draft.isMoveToNotebookGuidLinked(), true));

                final String path = originalAccount.getLocalStore().getContentFilePath(oldNoteGuid, draft.isLinked(), false, true);
                final File source = new File(path);
                FileUtils.copyFile(source, new File(newNoteDirectory + "/" + "content.enml"));
            }

            // need to add new resources with new dirty flag equals 1.
            if (draft.isLinked()) {
                c = originalAccount.getDataProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, null, "note_guid=?", new String[] {
                        oldNoteGuid
                }, null);
            } else {
                c = originalAccount.getDataProvider().query(ProviderUris.ResourceUris.resourcesUri, null, "note_guid=?", new String[] {
                        oldNoteGuid
                }, null);
            }

            // Each resource gets a fresh guid, usn 0, the dirty flag and cleared recognition
            // flags, but keeps its hash, so the copied file is still named <hex hash>.dat in the
            // new note directory.
            if (c != null) {
                if (c.moveToFirst()) {
                    final ArrayList<ContentValues> append = new ArrayList<>(c.getCount());
                    String hexHash;
                    Cursor c2;
                    byte[] hash;
                    do {
                        ContentValues resource = new ContentValues();
                        resource.put("note_guid", newNoteGuid);
                        String newGuid = Evernote.generateUuid();
                        resource.put("guid", newGuid);
                        resource.put("usn", 0);
                        resource.put("dirty", 1);
                        resource.put("has_recognition", 0);
                        resource.put("cached", c.getInt(c.getColumnIndex("cached")));
                        resource.put("attachment", c.getString(c.getColumnIndex("attachment")));
                        resource.put("camera_make", c.getString(c.getColumnIndex("camera_make")));
                        resource.put("camera_model", c.getString(c.getColumnIndex("camera_model")));
                        resource.put("filename", c.getString(c.getColumnIndex("filename")));
                        resource.put("height", c.getInt(c.getColumnIndex("height")));
                        resource.put("length", c.getInt(c.getColumnIndex("length")));
                        resource.put("longitude", c.getDouble(c.getColumnIndex("longitude")));
                        resource.put("altitude", c.getDouble(c.getColumnIndex("altitude")));
                        resource.put("latitude", c.getDouble(c.getColumnIndex("latitude")));
                        resource.put("reco_cached", 0);
                        resource.put("resource_file", c.getString(c.getColumnIndex("resource_file")));
                        hash = c.getBlob(c.getColumnIndex("hash"));
                        resource.put("hash", hash);
                        resource.put("source_url", c.getString(c.getColumnIndex("source_url")));
                        resource.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
                        resource.put("mime", c.getString(c.getColumnIndex("mime")));
                        resource.put("width", c.getInt(c.getColumnIndex("width")));
                        resource.put("ink_signature", c.getString(c.getColumnIndex("ink_signature")));
                        if (draft.isMoveToNotebookGuidLinked()) {
                            resource.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                        }
                        append.add(resource);
                        hexHash = NoteStoreClientFactory.toHexString(hash);
                        if (!onlyMoveMetaData) {
                            final String sourcePath;
                            // Whether the note could be browsed decides which local path the
                            // resource file is read from.
                            if (canBrowseLinked) {
                                sourcePath = originalAccount.getLocalStore().getResourcePath(oldNoteGuid, hexHash, draft.isLinked(), false);
                            } else {
                                sourcePath = originalAccount.getLocalStore().getLocalResourcePath(oldNoteGuid, hexHash, draft.isLinked(), false);
                            }
                            LOG64.log("src path exists? " + new File(sourcePath).exists(), null);
                            FileUtils.copyFile(new File(sourcePath), new File(newNoteDirectory + "/" + hexHash + ".dat"));
                        }

                        if (draft.isLinked()) {
                            c2 = originalAccount.getDataProvider().query(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, null, "guid=?", new String[] {
                                    c.getString(c.getColumnIndex("guid"))
                            }, null);
                        } else {
                            c2 = originalAccount.getDataProvider().query(ProviderUris.ResourceAppDataUris.resourceAppDataUri, null, "guid=?", new String[] {
                                    c.getString(c.getColumnIndex("guid"))
                            }, null);
                        }

                        // The resource row was already appended to the batch above, so when no
                        // app-data cursor comes back, continue only skips the app-data copy; in a
                        // do-while it jumps to c.moveToNext() and the loop carries on.
                        if (c2 == null) {
                            continue;
                        }
                        try {
                            if (c2.moveToFirst()) {
                                // App data rows are inserted one per key as they are read, so they
                                // land before the resource rows, which are bulk-inserted only
                                // after the loop; appData is cleared between keys.
                                ContentValues appData = new ContentValues();
                                do {
                                    appData.put("guid", newGuid);
                                    appData.put("key", c2.getString(c2.getColumnIndex("key")));
                                    appData.put("value", c2.getString(c2.getColumnIndex("value")));
                                    if (draft.isMoveToNotebookGuidLinked()) {
                                        appData.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                                    }
                                    targetAccount.getClockedProvider().insert(draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri : ProviderUris.ResourceAppDataUris.resourceAppDataUri, appData);
                                    appData.clear();
                                } while (c2.moveToNext());
                            }
                        } finally {
                            c2.close();
                        }

                    } while (c.moveToNext());

                    LOG64.log("adding resources::count=" + append.size(), null);
                    NetworkUtils.bulkInsert(targetAccount, append, true, draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri);
                }
            }

            // Only a full move repoints the draft at the new guid here; the metadata-only path in
            // moveNoteFiles does the same itself after it has copied the files.
            if (!onlyMoveMetaData) {
                updateResourceSize(draft, targetNotebookGuid, targetAccount, newNoteGuid);
                draft.clearMoveToNotebookGuid();
                draft.setGuid2(newNoteGuid);
            }

            return newNoteGuid;
        } finally {
            // The cursor is closed first, but the nested finally unlocks the old guid even if
            // closing throws.
            try {
                if (c != null) {
                    c.close();
                }
            } finally {
                DraftLockManager.getInstance().unlockEditing2(oldNoteGuid);
            }
        }
    }

    /**
     * Moves the draft to the account and notebook stored in the draft, copying its files from the
     * draft location rather than from the saved note, and returns the new guid.
     */
    private String moveNoteFiles() throws Exception {
        final String oldGuid = this.draft.getGuid();
        final Account targetAccount = this.draft.getAccount();
        final File oldNoteSrc = new File(this.draftPath);
        final String newNoteGuid = BaseDraft.moveNoteToSpace(this.context, this.draft, this.account, targetAccount, true);
        final File newNoteDst = new File(targetAccount.getLocalStore().getNoteDirectory(newNoteGuid,
                draft.isMoveToNotebookGuidLinked(), true));
        // Runs after moveNoteToSpace has copied only metadata and resource rows, so the files are
        // copied here instead: every .dat and .enml file next to the draft directory first, then
        // every plain file inside it, so a draft file with the same name overwrites the one copied
        // from the parent.
        for (File resourceFile : oldNoteSrc.getParentFile().listFiles()) {
            // dont copy directories
            if (!resourceFile.isDirectory()) {
                String fileName = resourceFile.getName();
                if (fileName.endsWith(".dat") || fileName.endsWith(".enml")) {
                    String dst = newNoteDst.getPath() + "/" + resourceFile.getName();
                    FileUtils.copyFileByPath(resourceFile.getPath(), dst);
                }
            }
        }
        for (File file : oldNoteSrc.listFiles()) {
            if (!file.isDirectory()) {
                String dst = newNoteDst.getPath() + "/" + file.getName();
                FileUtils.copyFileByPath(file.getPath(), dst);
            }
        }
        String targetNotebookGuid = targetAccount.getUiHelper().getNotebookGuid(newNoteGuid, draft.isMoveToNotebookGuidLinked());
        updateResourceSize(draft, targetNotebookGuid, targetAccount, newNoteGuid);
        draft.clearMoveToNotebookGuid();
        draft.setGuid2(newNoteGuid);
        // moveNoteToSpace has already released the lock on the old guid; the new guid is locked
        // here and the session is renamed so later saves address the new note.
        DraftLockManager.getInstance().lockEditing(newNoteGuid);
        DraftLockManager.getInstance().renameSession(oldGuid, newNoteGuid);

        // The guid mapping from old to new is recorded only when the note stays in the same
        // account, keyed by the usn the draft was edited at.
        if (this.account != null && this.account.equals(targetAccount)) {
            LinkedNoteSyncHelper.addGuidUpdate2(this.account, oldGuid, newNoteGuid, this.editedUsn);
        }
        return newNoteGuid;
    }


    /**
     * Moves a note to another account space while holding the editing lock on it.
     *
     * @param context       the context
     * @param note          the note that is being copied
     * @param fromAccount   account which contains the note to be moved
     * @param targetAccount the destination to copy to
     * @return the guid of the new note
     */
    public static String moveNoteToSpaceLocked(Context context, NoteMetaInfo note, @NonNull Account fromAccount, @NonNull Account targetAccount) throws Exception {
        // The old guid is captured before the move, because a full move replaces the note's guid
        // with the new one.
        String oldGuid = note.getGuid();
        try {
            DraftLockManager.getInstance().lockEditing(oldGuid);
            return BaseDraft.moveNoteToSpace(context, note, fromAccount, targetAccount, false);
        } finally {
            DraftLockManager.getInstance().unlockEditing2(oldGuid);
        }
    }

    /**
     * Moves directory from sourcePath to targetPath.
     *
     * @param sourcePath source path of the directory to move.
     * @param targetPath target path where the directory has to be moved.
     */
    public static void moveFileDirectory(final String sourcePath, final String targetPath) throws FileNotFoundException {
        // Nothing happens, and nothing is reported, when the source directory does not exist;
        // otherwise its contents are copied to the target and the source is removed.
        final String oldDirPath = Global2.file().getDirPath(sourcePath, false);
        final String newDirPath = Global2.file().getDirPath(targetPath, true);
        File source = new File(oldDirPath);
        if (source.exists() && source.isDirectory()) {
            File target = new File(newDirPath);
            FileUtils.copyDirContents(source, target);
            // Delete old folder.
            FileUtils.deleteRecursively(source);
        }
    }

    /**
     * Puts the given ink signature as JSON under the provided `key`.
     */
    private static void putInkSignature(ContentValues values, String key, @Nullable PageSignature2 signature) {
        // A null signature leaves the key unset. A serialization failure is logged and reported,
        // also leaves the key unset, and does not propagate.
        if (signature == null) {
            return;
        }
        try {
            values.put(key, signature.toJson().toString());
        } catch (JSONException e) {
            LOG64.log("Failed to serialize ink signature", e);
            ErrorReporter.reportCrash(e);
        }
    }

    /**
     * Resets the draft path and the data flag together.
     */
    private void hasAppData() {
        draftPath = null;
        hasData = false;
    }

    /**
     * Returns null instead of throwing when saving fails. With release set, the cleanup in the
     * finally runs even after a failed save: the content file is moved, the lock session is
     * dropped and the save looper is told to quit.
     */
    static String saveContentAndRelease(BaseDraft ex, Context context, boolean release) throws Exception {
        try {
            return ex.saveContent(context, false, 0, null, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (release) {
                ex.requestSave();
                if (ex.draft != null) {
                    final DraftLockManager dlm = DraftLockManager.getInstance();
                    dlm.removeSession(ex.draft.getGuid());
                }

                // A failure to quit the looper is logged and does not escape the finally.
                try {
                    //make sure to exit looper
                    ex.saveHandler.handler.getLooper().quit();
                } catch (Exception e) {
                    LogUtils.appendAndLog(e, android.support.v4.media.c.i("saveRteNoteContent::lopper exit crashed "), LOG64, e);
                }
            }
        }
    }

    /**
     * Returns a new ContentValues instance initialized with the given NoteMetaInfo.
     *
     * @param account             the account used to look up the notebook
     * @param draft               note info
     * @param linkedNotebookGuid  the linked notebook guid (will compute internal notebook guid)
     */
    protected static ContentValues buildNoteValues(@NonNull final Account account,
                                                NoteMetaInfo draft, String linkedNotebookGuid) {
        // If no linked notebook row matches, the lookup yields null and notebook_guid is stored as
        // null.
        String guid = (String) ProviderQueryHelper.query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri)
                .select("notebook_guid")
                .where("guid", linkedNotebookGuid)
                .withAccount(account)
                .convertWith(Converter.STRING)
                .get();
        ContentValues cv = new ContentValues();
        // Always a fresh guid. The row starts at usn 0 with dirty set, and was_moved is set only
        // by this builder, not by buildShareNoteValues.
        cv.put("guid", Evernote.generateUuid());
        cv.put("created", draft.getCreated());
        cv.put("updated", draft.getUpdated());
        cv.put("notebook_guid", guid);
        cv.put("usn", 0);
        cv.put("subject_date", draft.getSubjectDate());
        cv.put("source_app", draft.getSourceApplication());
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        cv.put("content_class", draft.getContentClass().asString());
        cv.put("deleted", Integer.valueOf(0));
        cv.put("is_active", Boolean.TRUE);
        cv.put("source", draft.getSource());
        cv.put("conflict_guid", draft.getConflictNoteGuid());

        // Position columns are written with true here and with false in buildShareNoteValues.
        if (draft.hasPosition()) {
            draft.getPosition().writeTo(cv, true);
            /*
             * Only set the address if the location is also set.
             */
            draft.getAddress().writeAddressTo(cv, true);
        }
        if (draft.hasReminder()) {
            final Reminder reminder = draft.getReminder();
            cv.put("task_date", reminder.getOrderMillis());
            cv.put("task_due_date", reminder.getReminderMillis());
            cv.put("task_complete_date", reminder.getDoneMillis());
        }
        cv.put("title", draft.getTitle());
        cv.put("titleQuality", Integer.valueOf(draft.getTitleQuality()));
        cv.put("author", draft.getAuthor());
        cv.put("source_url", draft.getSourceUrl());
        cv.put("place_name", draft.getPlaceName());
        cv.put("content_length", draft.getContentLength());
        cv.put("content_hash", draft.getContentHash());
        cv.put("dirty", Boolean.TRUE);
        cv.put("cached", Boolean.TRUE);
        cv.put("was_moved", Boolean.TRUE);
        // The column is left out when no service level is known.
        if (draft.hasHighestServiceLevel()) {
            cv.put("highest_service_level", draft.getHighestServiceLevel());
        }
        return cv;
    }

    /**
     * Returns a new ContentValues instance initialized with the given NoteMetaInfo.
     *
     * @param draft               note info
     * @param sharedNotebookGuid  the notebook guid of the new note
     */
    protected static ContentValues buildShareNoteValues(NoteMetaInfo draft, String sharedNotebookGuid) {
        // Unlike buildNoteValues, this builder sets no linked_notebook_guid or was_moved, and
        // starts note_share_date at 0.
        ContentValues cv = new ContentValues();
        cv.put("guid", Evernote.generateUuid());
        cv.put("notebook_guid", sharedNotebookGuid);
        cv.put("created", draft.getCreated());
        cv.put("updated", draft.getUpdated());
        cv.put("note_share_date", 0);
        cv.put("usn", 0);
        cv.put("subject_date", draft.getSubjectDate());
        cv.put("source_app", draft.getSourceApplication());
        cv.put("deleted", Integer.valueOf(0));
        cv.put("is_active", Boolean.TRUE);
        cv.put("content_class", draft.getContentClass().asString());
        cv.put("source", draft.getSource());
        cv.put("title", draft.getTitle());
        cv.put("titleQuality", Integer.valueOf(draft.getTitleQuality()));
        cv.put("author", draft.getAuthor());
        cv.put("source_url", draft.getSourceUrl());
        cv.put("place_name", draft.getPlaceName());
        cv.put("conflict_guid", draft.getConflictNoteGuid());
        cv.put("content_length", draft.getContentLength());
        cv.put("content_hash", draft.getContentHash());
        cv.put("dirty", Boolean.TRUE);
        cv.put("cached", Boolean.TRUE);
        if (draft.hasPosition()) {
            draft.getPosition().writeTo(cv, false);
            /*
             * Only set the address if the location is also set.
             */
            draft.getAddress().writeAddressTo(cv, false);
        }

        if (draft.hasReminder()) {
            Reminder reminder = draft.getReminder();
            cv.put("task_date", reminder.getOrderMillis());
            cv.put("task_due_date", reminder.getReminderMillis());
            cv.put("task_complete_date", reminder.getDoneMillis());
        }

        if (draft.hasHighestServiceLevel()) {
            cv.put("highest_service_level", draft.getHighestServiceLevel());
        }

        return cv;
    }
}
