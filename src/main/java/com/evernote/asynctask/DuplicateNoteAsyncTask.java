/*
 * Duplicates a note in the background while a progress dialog is shown, then hands the new note's
 * guid to a listener. doBackgroundWork first tries a server-side copy through a sync session when
 * the source note type matches the target notebook and the note has no unsynced local changes.
 * Otherwise it copies the note locally: it reads the source row, copies its resource directory on
 * disk, gives the note and its resources new guids, inserts the copy into the personal or linked
 * tables and marks it dirty. The fields set by a constructor drive both paths, and `exception` and
 * `succeeded` carry the outcome from the worker thread to onPostExecute and
 * backgroundWorkCompletedSuccessfully. Draft locks are held on the source guid while it is read
 * and on the new guid while it is written.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import android.utils.ContextExtensionsKt;

import app.content.ContentClass;
import app.content.ContentClassConstants;
import app.content.ShareHandler;

import app.draft.DraftLockManager;

import logging.Logger2;

import app.account.Note;
import app.account.NoteAttributes;
import app.model.NotebookRestrictions;
import app.account.Resource2;
import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;

import notes.SaveNoteDoneIntentBuilder;
import usage.UsageState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The task result is the duplicated Note, or null when neither the server copy nor the local copy
 * produced one.
 */
public class DuplicateNoteAsyncTask
        extends AsyncTask<Void, Void, Note> {

    protected static final Logger2 LOG = new Logger2("DuplicateNoteAsyncTask", null);

    /**
     * Account whose stores, query helpers and sessions every step uses; the activity constructor
     * takes the global default account and the fragment constructor takes the fragment's account.
     */
    private final Account account;
    private String noteGuid;
    private boolean fromLinkedNotebook;
    private String linkedNotebookGuid;
    private String notebookGuid;
    private boolean isBusiness;
    private String spaceGuid;
    /**
     * Set only by the local-copy path when it fails, and passed to the listener when the result is
     * null; failures of the server-copy attempt are only logged.
     */
    private Exception exception;
    /**
     * The activity constructor sets only `activity` and the fragment constructor sets only
     * `fragment`, so exactly one of the two is non-null.
     */
    private Activity activity;
    private EvernoteFragment fragment;
    /**
     * Written at the end of doBackgroundWork and read through backgroundWorkCompletedSuccessfully.
     */
    private boolean succeeded;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    //listener
    private AsyncTaskListener listener;

    /**
     * Duplicate a note from the current logged in personal account or a linked notebook
     *
     * @param activity           Activity that is calling this AsyncTask
     * @param noteGuid           noteGuid of the note being duplicated
     * @param linkedNotebookGuid linkedNotebookGuid of the note being duplicated
     * @param fromLinkedNotebook Whether the note is from a linkedNotebook
     * @param notebookGuid       notebookGuid of the new note
     * @param isBusiness         Whether the new note should go to a business notebook
     * @param listener           Listener that does something when the async task is done.
     */
    public DuplicateNoteAsyncTask(final Activity activity,
                                  final String noteGuid,
                                  final String linkedNotebookGuid,
                                  final boolean fromLinkedNotebook,
                                  final String notebookGuid,
                                  final boolean isBusiness,
                                  final String spaceGuid,
                                  final String title,
                                  final AsyncTaskListener listener) {
        this.activity = activity;
        // Unlike the fragment constructor, the account here is the global default rather than one
        // tied to the caller.
        account = Global2.defaultAccount();
        this.noteGuid = noteGuid;
        this.fromLinkedNotebook = fromLinkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.notebookGuid = notebookGuid;
        this.isBusiness = isBusiness;
        this.spaceGuid = spaceGuid;
        this.listener = listener;
    }

    /**
     * Duplicate a note from the current logged in personal account or a linked notebook
     *
     * @param fragment           Fragment that is calling this AsyncTask
     * @param noteGuid           noteGuid of the note being duplicated
     * @param linkedNotebookGuid linkedNotebookGuid of the note being duplicated
     * @param fromLinkedNotebook Whether the note is from a linkedNotebook
     * @param notebookGuid       notebookGuid of the new note
     * @param isBusiness         Whether the new note should go to a business notebook
     * @param listener           Listener that does something when the async task is done.
     */

    public DuplicateNoteAsyncTask(final EvernoteFragment fragment,
                                  final String noteGuid,
                                  final String linkedNotebookGuid,
                                  final boolean fromLinkedNotebook,
                                  final String notebookGuid,
                                  final boolean isBusiness,
                                  final String spaceGuid,
                                  final String title,
                                  final AsyncTaskListener listener) {
        this.fragment = fragment;
        // The fragment must be non-null, because its account is read here.
        account = fragment.getAccount();
        this.noteGuid = noteGuid;
        this.fromLinkedNotebook = fromLinkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.notebookGuid = notebookGuid;
        this.isBusiness = isBusiness;
        this.spaceGuid = spaceGuid;
        this.listener = listener;
    }

    /**
     * requestWindowFeature has to run before the dialog is shown, which holds because onPreExecute
     * calls show() only after this returns.
     */
    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(R.string.processing));
        return progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A task started from a fragment uses the fragment's host activity as the dialog context.
        progressDialog = createProgressDialog(fragment == null ? activity : fragment.mActivity);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                LOG.info("onPreExecute/onDismiss - called", null);

            }
        });
        progressDialog.show();
    }

    @Override
    protected Note doInBackground(Void... params) {
        // Delegating lets callers run doBackgroundWork directly on their own thread; in that case
        // onPreExecute and onPostExecute do not run and only backgroundWorkCompletedSuccessfully
        // reports the outcome.
        return doBackgroundWork();
    }


    /**
     * False until doBackgroundWork has finished once.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Returns the server-made copy as soon as that succeeds; otherwise performs the local copy and
     * returns it, or null on failure. `success` records only the server path, while `copyNote`
     * carries the note through both paths.
     */
    public Note doBackgroundWork(Void... params) {
        Note copyNote = null;
        Context context = Evernote.getAppContext();
        NoteCursorList list = null;
        NoteCursorList.NoteListType noteListType = NoteCursorList.NoteListType.UNKNOWN;
        boolean success = false;

        // Try to clone the note using the copyNote API call, if the note isn't dirty
        {
            // Stays false unless the note type and the target notebook agree, so any lookup
            // failure below leads straight to the local copy.
            boolean allowCopyNoteApiCall = false;
            try {
                noteListType = account.notes().getNoteType(noteGuid);
                // A business note going to a business notebook, or a personal note going to a
                // non-business target, is allowed; a personal note going to a business notebook
                // matches neither clause and is copied locally instead.
                allowCopyNoteApiCall = (account.notebooks().isBusinessNotebook(notebookGuid)
                                        && noteListType == NoteCursorList.NoteListType.BUSINESS)
                                       || (!isBusiness && noteListType == NoteCursorList.NoteListType.PERSONAL);
                if (allowCopyNoteApiCall) {
                    //do not clone peso note
                    final String realContentClass = account.notes().getContentClass(noteGuid, fromLinkedNotebook);
                    // PESO_RTE notes always take the local path, where their content class is
                    // switched to SUPER_NOTE before saving.
                    if (TextUtils.equals(realContentClass, ContentClass.PESO_RTE.getValue())) {
                        allowCopyNoteApiCall = false;
                    }
                }
            } catch (Exception e) {
                // Only logged; whatever value allowCopyNoteApiCall had reached before the
                // exception is kept.
                LOG.error("doInBackground - exception thrown determining if copyNote API usage is allowed: ", e);
            }

            if (allowCopyNoteApiCall) {
                list = NoteCursorList.createForSharedNotebook(account, noteGuid, fromLinkedNotebook);
                // Only the first row is checked; a dirty note has local edits the server does not
                // have yet, so a server copy would lose them.
                if (list.getCount() > 0 && !list.isDirty(0)) {
                    LOG.debug("doInBackground - note is not dirty");
                    BaseSession session;
                    SyncConnection conn = null;

                    try {
                        // The personal session is the default; business notes are copied through
                        // the business session derived from it.
                        EvernoteSession personalSession = EvernoteService.getSession2(context, account.info());
                        session = personalSession;
                        if (noteListType == NoteCursorList.NoteListType.BUSINESS) {
                            LOG.debug("doInBackground - calling copyNote() on business session");
                            session = personalSession.getBusinessSession(context);
                        } else
                            LOG.debug("doInBackground - calling copyNote() on personal Evernote session");
                        conn = session.getSyncConnection();
                        // Asks the server to copy the note into the target notebook; the returned
                        // Note is the server's new copy with its own guid.
                        copyNote = session.copyNote(conn, noteGuid, notebookGuid);
                        if (copyNote != null) {
                            LOG.debug("doInBackground - duplicated note via copyNote API successfully");
                            // In a space the copy's reminder fields are cleared here as well.
                            removeAttrInfosInSpace(copyNote);
                            insertDataToCoSpaceNoteTable(copyNote.getGuid());
                            success = true;
                        } else
                            LOG.warn("doInBackground - calling copyNote() returned a null Note object");
                    } catch (Exception e) {
                        LOG.error("doInBackground - exception thrown during copyNote API call attempt: ", e);
                    } finally {
                        // The connection is closed and the cursor list released whether the copy
                        // succeeded, returned null or threw.
                        if (conn != null)
                            conn.close();
                        list.releaseResources();
                    }
                    list = null;
                } else {
                    // A note with no row or with unsynced changes skips the server call and falls
                    // through to the local copy.
                    list.releaseResources();
                    list = null;
                    copyNote = null;
                }
            } else
                copyNote = null;
        }

        // Only a completed server copy returns here; every other outcome continues to the local
        // copy below.
        if (success && copyNote != null) {
            this.succeeded = true;
            return copyNote;
        }

        // Otherwise, fall back to a manual duplication of the note
        LOG.debug("doInBackground - duplicating note via manual duplication of note");

        // Creates copy of note from one guid to other
        String duplicatedGuid = Evernote.generateUuid();

        // Source note cursor, closed in the finally block of the surrounding try.
        Cursor cursor = null;
        // Set only by the catch below, so the database insert is skipped when reading or copying
        // the source failed.
        boolean unsuccessful = false;

        // key = noteResource Guid, value = inkData
        HashMap<String, String> inkSignatures = new HashMap<>();
        try {
            // The body must be available locally before it can be copied; if it is neither cached
            // nor downloadable, the throw goes to the catch below and the copy fails.
            if (!account.getNotesHelper().isNoteCached(noteGuid, fromLinkedNotebook)
                    && !account.getLocalStore().downloadNoteContent(noteGuid, true)) {
                throw new Exception("note content could not be downloaded: " + noteGuid);
            }
            // Locks the source note so it cannot be edited while it is read; the matching unlock
            // is in the finally block.
            DraftLockManager.getInstance().lock(noteGuid);
            if (!fromLinkedNotebook) {

                // Personal notes are read from the notes table by guid alone.
                cursor = account.queryHelper().query(
                        ProviderUris.NoteUris.notesUri,
                        null,
                        "guid = ?",
                        new String[] {
                                noteGuid
                        },
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    copyNote = SyncService.readNote(account, cursor, true);
                }
            } else {
                // Linked notes are matched on both the linked notebook guid and the note guid.
                cursor = account.queryHelper().query(
                        ProviderUris.LinkedNoteUris.daldaRoUri, null,
                        "linked_notebook_guid=? AND guid=?",
                        new String[] {
                                linkedNotebookGuid, noteGuid
                        }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    copyNote = SyncService.readLinkedNote(account, cursor, true);
                }
            }

            // If no row matched, copyNote is still null here; with a space guid set, the call
            // below throws and the catch marks the copy as failed.
            removeAttrInfosInSpace(copyNote);
            try {
                // For SUPER_NOTE sources the copy records a former service level: the account's
                // level, raised to PRO during an active free trial, but forced to BASIC for a
                // business target outside a space, which overrides both. For example, a BASIC
                // account in its trial copying into a business notebook with no space gets BASIC.
                if (TextUtils.equals(copyNote.getAttributes().getSource(), ContentClassConstants.SUPER_NOTE_VALUE)) {
                    int serviceLevelValue = account.info().getServiceLevel().getValue();
                    if (PaywallApiService.getInstance().getPaywallInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                        serviceLevelValue = ServiceLevel.PRO.getValue();
                    }

                    if (TextUtils.isEmpty(spaceGuid) && isBusiness) {
                        serviceLevelValue = ServiceLevel.BASIC.getValue();
                    }
                    copyNote.getAttributes().setFormerServiceLevel(serviceLevelValue);
                }
            } catch (Exception e) {
                // Only logged, so a failure here leaves the attribute unset and the copy
                // continues.
                LOG.debug("Copy note set former service level got an error: " + e);
            }

            // Copy the files on disk
            String oldResourceDirPath
                    = account.getLocalStore().getNotePath2(noteGuid, fromLinkedNotebook, false);

            // The new directory is keyed by the new guid and the target's business flag, so the
            // copied files land where the new note expects them.
            String newResourceDirPath
                    = account.getLocalStore().getNotePath2(duplicatedGuid, isBusiness, true);

            // Copies the source note's resource files on disk to the new note's directory.
            FileUtils.copyDirectory(new File(oldResourceDirPath), new File(newResourceDirPath));

            Cursor resourceCursor = null;
            try {
                // Only each resource's guid and ink signature are read, from the personal or
                // linked resource table to match the source note.
                if (!fromLinkedNotebook) {
                    resourceCursor = account.queryHelper()
                            .query(ProviderUris.ResourceUris.resourcesUri,
                                    new String[] {
                                            "guid",
                                            "ink_signature"
                                    },
                                    "note_guid=?", new String[] {
                                            noteGuid
                                    }, null);


                } else {
                    resourceCursor = account.queryHelper()
                            .query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                    new String[] {
                                            "guid",
                                            "ink_signature"
                                    },
                                    "note_guid=?",
                                    new String[] {
                                            noteGuid
                                    }, null);
                }

                if (resourceCursor != null) {
                    if (resourceCursor.moveToFirst()) {
                        do {
                            // Keyed by the old resource guid; null signatures are stored too and
                            // dropped later when the resources are renamed.
                            inkSignatures.put(resourceCursor.getString(0), resourceCursor.getString(1));
                        } while (resourceCursor.moveToNext());
                    }
                }
            } finally {
                // The resource cursor is closed even when reading it throws.
                if (resourceCursor != null) {
                    resourceCursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure from the download check onward ends up here, and the null copyNote makes
            // the insert step below skip.
            unsuccessful = true;
            copyNote = null;
            exception = e;
            LOG.error("exception while copying note", e);
        } finally {
            // The source lock is released on every path; an unlock failure is only logged so it
            // cannot mask the copy result.
            if (cursor != null) {
                cursor.close();
            }
            try {
                DraftLockManager.getInstance().unlock(noteGuid);
            } catch (Exception e) {
                LOG.info("exception while unlocking note", e);
            }
        }

        // Update the records in the database
        boolean callBackoff = false;

        //for Business notebook get the notebook guid from LinkedNotebook
        String businessNotebookGuid = null;
        // This lookup runs even when the copy failed. For a business target the notebook record
        // gives the guid to store on the note and the permissions for the insert; for a personal
        // target the given guid is used as is.
        NotebookRestrictions restrictions = null;
        if (isBusiness) {
            NotebookUtil.NotebookRecord record = account.notebooks().getNotebookDetail(
                    notebookGuid);
            businessNotebookGuid = record.notebookGuid;
            restrictions = record.permissions;
        } else {
            businessNotebookGuid = notebookGuid;
        }

        // copyNote is null here when the catch above ran or when no source row was found.
        if (!unsuccessful && copyNote != null) {
            removeAttrInfosInSpace(copyNote);
            // From here on the note and its resources carry only new guids, so the inserted rows
            // cannot collide with the source rows.
            copyNote.setGuid(duplicatedGuid);
            //inside a space, copy note to specific notebook
            if (!TextUtils.isEmpty(spaceGuid)) {
                copyNote.setNotebookGuid(linkedNotebookGuid);
            } else {
                copyNote.setNotebookGuid(businessNotebookGuid);
            }
            // The sequence number is reset and both timestamps are set to the same current time,
            // so the copy is treated as a new note.
            copyNote.setUpdateSequenceNum(0);
            long now = System.currentTimeMillis();
            copyNote.setCreated(now);
            copyNote.setUpdated(now);
            // Every resource moves to the new note and gets a new guid, and its signature entry is
            // re-keyed. Example: old r1 with signature s and old r2 with none leave the map
            // holding only newR1 → s.
            for (Resource2 res : copyNote.getResources()) {
                res.setNoteGuid(duplicatedGuid);

                // Update ink signature
                String oldGuid = res.getGuid();
                String newGuid = Evernote.generateUuid();
                String sign = inkSignatures.get(oldGuid);
                inkSignatures.remove(oldGuid);
                if (!TextUtils.isEmpty(sign)) {
                    inkSignatures.put(newGuid, sign);
                }

                res.setGuid(newGuid);
            }
            // The insert helpers take a list, so the single copy is wrapped.
            ArrayList<Note> copiedNotes = new ArrayList<Note>();
            copiedNotes.add(copyNote);
            ContentClass contentClass = ContentClass.fromNote(copyNote.getAttributes());
            // Copies of PESO_RTE notes are stored as SUPER_NOTE.
            if (contentClass == ContentClass.PESO_RTE) {
                //change content class of peso to super note after duplicate
                copyNote.getAttributes().setContentClass(ContentClass.SUPER_NOTE.getValue());
            }

            // The outer catch turns any failure in the steps below into a null result; only the
            // inner block also removes the inserted note.
            try {
                try {
                    // The new note is locked while its rows are being written; the finally block
                    // at the end releases it.
                    DraftLockManager.getInstance().lock(duplicatedGuid);
                    if (!isBusiness) {
                        // Personal copy: inserts the note and resources, writes the re-keyed
                        // signatures onto the new resource rows, then marks the note and its
                        // resources dirty and cached so the next sync uploads them.
                        LinkedNoteSyncHelper.addNotes(account, copiedNotes, null, null, true);
                        ContentValues values = new ContentValues();

                        // Update the inkSignature database

                        Set<String> keySet = inkSignatures.keySet();
                        Iterator<String> iterator = keySet.iterator();
                        String key;
                        String value;
                        // Each map entry updates one resource row by its new guid; entries with
                        // null signatures were already removed.
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            values.clear();
                            value = inkSignatures.get(key);
                            values.put("ink_signature", value);
                            account.updateHelper().update(
                                    ProviderUris.ResourceUris.resourcesUri,
                                    values, "guid=?",
                                    new String[] {
                                            key
                                    });
                        }
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.updateHelper().update(ProviderUris.NoteUris.notesUri, values,
                                "notes.guid=?",
                                new String[] {
                                        duplicatedGuid
                                });
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.updateHelper().update(ProviderUris.ResourceUris.resourcesUri,
                                values, "resources.note_guid = ?",
                                new String[] {
                                        duplicatedGuid
                                });
                    } else {
                        // Business copy: same sequence as the personal branch, but inserted with
                        // the target notebook guid and its permissions into the linked tables.
                        LinkedNoteSyncHelper.addDaldaRo(account, copiedNotes, notebookGuid, null, restrictions, true);
                        ContentValues values = new ContentValues();

                        // Update the inkSignature database

                        Set<String> keySet = inkSignatures.keySet();
                        Iterator<String> iterator = keySet.iterator();
                        String key;
                        String value;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            values.clear();
                            value = inkSignatures.get(key);
                            values.put("ink_signature", value);
                            account.updateHelper()
                                    .update(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                            values, "guid=?",
                                            new String[] {key});
                        }
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.updateHelper().update(ProviderUris.LinkedNoteUris.daldaRoUri, values,
                                "linked_notes.guid=?",
                                new String[] {duplicatedGuid});
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.updateHelper().update(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                values, "linked_resources.note_guid = ?",
                                new String[] {duplicatedGuid});
                    }
                } catch (Exception e) {
                    // the new note could not be stored, so it is removed again below
                    callBackoff = true;
                    // callBackoff is set only for failures during the insert itself; the exception
                    // is rethrown so the outer catch also clears copyNote and stores the
                    // exception.
                    throw e;
                }

                // Later failures, such as the tag, thumbnail or snippet steps, leave the inserted
                // note in place but still null the result. The tag update below passes the
                // source's tag names only outside a space, and the notebook guid only for business
                // copies.
                insertDataToCoSpaceNoteTable(copyNote.getGuid());

                // Update tags for this new note.
                EvernoteService.updateNoteTags(
                        account,
                        duplicatedGuid,
                        isBusiness ? notebookGuid : null,
                        new ArrayList<String>(),
                        TextUtils.isEmpty(spaceGuid) ? copyNote.getTagNames() : new ArrayList<String>());

                // Update the thumbnail
                Bitmap bitmap =
                        ProviderCacheUtils.getThumbnailBitmap(noteGuid, account);

                // The source thumbnail is stored under the new guid only when one exists.
                if (bitmap != null) {
                    ProviderCacheUtils.storeThumbnailBitmap(duplicatedGuid, bitmap, account);
                }

                // Update the snippet
                getSnippet:
                {
                    // The source snippet is copied onto the new note's snippet row; an empty or
                    // missing snippet leaves that row unchanged.
                    ProviderQueryHelper data = account.queryHelper();

                    String snippet = null;
                    Cursor c = null;
                    try {
                        c = data.query(ProviderUris.SnippetUris.snippetsUri,
                                new String[] {"snippet"},
                                "snippets_table.note_guid = ?",
                                new String[] {noteGuid}, null);
                        if (c != null && c.moveToFirst()) {
                            snippet = c.getString(0);
                        }

                        if (!TextUtils.isEmpty(snippet)) {
                            ContentValues values = new ContentValues();
                            values.put("snippet", snippet);
                            account.updateHelper().update(ProviderUris.SnippetUris.snippetsUri, values,
                                    "snippets_table.note_guid=?",
                                    new String[] {duplicatedGuid});
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            } catch (Exception e) {
                // The caller sees a failure with this exception even though some rows may already
                // have been written.
                copyNote = null;
                exception = e;
                LOG.info("exception while copying note", e);
            } finally {
                try {
                    // Always runs, so the new guid is not left locked after success or failure.
                    DraftLockManager.getInstance().unlock(duplicatedGuid);
                } catch (Exception e) {
                    LOG.debug("could not unlock editing...");
                }
            }
        }

        // Removes the partly inserted copy from the linked or personal notes table to match where
        // it was inserted, and forces a null result.
        if (callBackoff) {
            try {
                account.notes().removeNote(duplicatedGuid,
                        isBusiness ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri);
            } catch (Exception e) {
                LOG.info("unable to cleanup failed note copy", e);
            }
            copyNote = null;
        } else if (copyNote != null) {
            // Content classes with a share handler get a draft-saved notification carrying the
            // note's application data; all others get a save-done broadcast.
            ContentClass contentClass = ContentClass.fromNote(copyNote.getAttributes());
            ShareHandler contentClassHandler = contentClass.getShareHandler();
            if (contentClassHandler != null) {
                NoteMetaInfo metaInfo = new NoteMetaInfo();
                metaInfo.setGuid2(copyNote.getGuid());
                metaInfo.setUserId(account);
                NoteMetaInfo draftInfo = metaInfo.setContentClass(contentClass)
                        .setUpdated(copyNote.getUpdated());
                removeAttrInfosInSpace(copyNote);
                if (copyNote.getAttributes() != null && copyNote.getAttributes().isSetApplicationData()) {
                    draftInfo.putAllAppData(copyNote.getAttributes().getApplicationData().getFullMap());
                }
                contentClassHandler.onDraftSaved(draftInfo, 1);
            } else {
                NoteAttributes attrs = copyNote.getAttributes();
                // The broadcast flags a reminder change if any reminder field is set on the copy.
                boolean reminderChanged = attrs.isSetReminderDoneTime() ||
                                          attrs.isSetReminderOrder() ||
                                          attrs.isSetReminderTime();
                SaveNoteDoneIntentBuilder saveNoteDone = new SaveNoteDoneIntentBuilder();
                saveNoteDone.withNoteGuid(duplicatedGuid);
                saveNoteDone.withNoteType(1);
                saveNoteDone.withReminderChanged(reminderChanged);
                saveNoteDone.withAccount(account);

                ContextExtensionsKt.sendEvernoteBroadcast(context, saveNoteDone.build());
            }

            new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP);
        }
        // Equivalent to success || copyNote != null: true after a server copy or a completed local
        // copy, false when both failed.
        this.succeeded = !(!success && copyNote == null);
        return copyNote;
    }

    private void insertDataToCoSpaceNoteTable(String copyNewNoteGuid) {
        if (StringUtils.isEmpty(spaceGuid)) {
            return;
        }
    }

    /**
     * Clears all three reminder fields and their set flags, but only when the copy goes into a
     * space; with an empty space guid the note is left unchanged. It is applied at several points
     * so both copy paths and the draft notification see a note with no reminders.
     */
    private void removeAttrInfosInSpace(final Note copyNote) {

        if (TextUtils.isEmpty(spaceGuid))
            return;

        NoteAttributes noteAttributes = copyNote.getAttributes();
        noteAttributes.setReminderTimeIsSet(false);
        noteAttributes.setReminderTime(0);
        noteAttributes.setReminderDoneTimeIsSet(false);
        noteAttributes.setReminderDoneTime(0);
        noteAttributes.setReminderOrder(0);
        noteAttributes.setReminderOrderIsSet(false);
    }

    @Override
    protected void onCancelled(Note note) {
        // Only logs; the progress dialog is not dismissed here.
        LOG.info("onCancelled - called", null);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Note result) {
        super.onPostExecute(result);
        // A fragment no longer attached to an activity gets neither the dialog dismissal nor the
        // listener callback.
        if (fragment != null && !fragment.isAttachedToActivity())
            return;
        progressDialog.dismiss();
        if (listener != null) {
            if (result != null) {
                // On success the listener receives the new note's guid, followed by the target
                // notebook guid for business copies: one element for personal, two for business.
                String guids[] = new String[isBusiness ? 2 : 1];
                guids[0] = result.getGuid();
                if (isBusiness) {
                    guids[1] = notebookGuid;
                }
                listener.onCompleted(null, guids);
            } else {
                // On failure the listener gets the stored exception, which is null if only the
                // server path ran and then the local copy produced nothing without throwing.
                listener.onCompleted(exception, (String[]) null);
            }
        }
    }
}
