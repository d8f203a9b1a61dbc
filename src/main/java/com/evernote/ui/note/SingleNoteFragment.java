package com.evernote.ui.note;

import android.view.MenuItem;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.AttachmentAdapter;
import com.obnevio.oldEverTask.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The base of a screen that shows one note: its reminder, its attachments (export and share),
 * the check against the server copy and the load state. The editor fragments build on it.
 */
public abstract class SingleNoteFragment extends EvernoteFragment {

    public static final Logger2 LOG = Logger2.forClass(SingleNoteFragment.class);

    /** Dialog shown while the attachments are collected for export. */
    static final int EXPORT_PROGRESS_DIALOG = 306;

    /** Told when a reminder change has been applied (e holds the failure, if any). */
    public abstract static class ReminderCallback {
        public abstract void onResult(Exception e);
    }

    /** Whether the note's first load has finished. */
    public static class LoadState {
        public volatile boolean completed;
    }

    public final LoadState mLoadState = new LoadState();
    /** The note's reminder as this screen shows it. */
    public Reminder reminder = new Reminder();
    /** The note's metadata as loaded. */
    public NoteMetaInfo mNoteData = new NoteMetaInfo();
    /** Operations queued for this note and not yet run (by operation code). */
    protected final Set<Integer> pendingOperations = new HashSet<>();

    public abstract String getNoteGuid();

    public abstract String getNotebookGuid();

    public abstract boolean isLinkedNote();

    public abstract void reloadNote();

    /** Fills both lists with the note's attachments and their dialog rows, in the same order. */
    public void collectAttachments(ArrayList<Attachment> attachments,
                                   ArrayList<AttachmentAdapter.ResourceItem> items) {
    }

    public String getNoteId() {
        return getNoteGuid();
    }

    public String getNoteTitle() {
        return mNoteData.getTitle();
    }

    public byte[] getContentHash() {
        return mNoteData.getContentHash();
    }

    public boolean hasPendingOperation(int operation) {
        return pendingOperations.contains(operation);
    }

    /** Shows the reminder as it stands now; screens with a reminder view override this. */
    public void refreshReminderView() {
    }

    /** Starts over from an empty reminder when a change could not be applied. */
    public void updateReminderState(boolean keep) {
        if (!keep) {
            reminder = new Reminder();
        }
        refreshReminderView();
    }

    /** Called once the note joined the reminder list. */
    public void onReminderAdded() {
    }

    /** Called when the check against the server found nothing to reload. */
    public void onSmartUpdateFinished() {
    }

    /** Re-reads the note's metadata after the server copy changed only there. */
    public void refreshNoteMetadata() {
        reloadNote();
    }

    /** Closes this note when it is among the expunged notes (guids) of a linked or personal notebook. */
    public void onNotesExpunged(java.util.List<String> guids, boolean linked) {
        if (linked == isLinkedNote() && guids.contains(getNoteGuid())) {
            finishActivity();
        }
    }

    public boolean canExportAttachments() {
        return !mbIsExited && getNoteGuid() != null;
    }

    /** The note menu's "export attachments" item lets the user pick the attachments to export. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.export_res) {
            exportAttachments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Lets the user pick attachments to export (see ExportAttachmentsTask). */
    public void exportAttachments() {
        new ExportAttachmentsTask(this).execute();
    }

    /** Exports the chosen attachments of the note. */
    public void saveAttachments(Account account, String[] filenames, String noteGuid, boolean isLinked, int[] positions) {
        LOG.info("saveAttachments(): " + filenames.length + " of " + noteGuid + " linked=" + isLinked, null);
        prepareExportIntent(account, filenames, noteGuid, isLinked, positions);
        EvernoteJobIntentService.enqueue(EvernoteService.class,
                EvernoteService.exportResources(account, filenames, noteGuid, isLinked, positions));
    }

    /** Emits whether the note holds an attachment that can be edited. */
    public Observable<Boolean> hasEditableAttachments() {
        return Observable.create(new EditableAttachmentsSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Checks the server copy of the note and reloads it when it changed. */
    public void smartNoteUpdate(boolean refresh) {
        new Thread(new SmartNoteUpdateRunnable(this, refresh), "smartNoteUpdate").start();
    }

    /** Marks the first load done once the main thread gets to it. */
    public void markLoaded() {
        mHandler.post(new SetFlagRunnable(this));
    }
}
