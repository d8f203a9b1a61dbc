package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import broadcast.IntentBroadcaster;
import app.content.ContentClass;
import app.content.ShareHandler;
import app.errors2.LookupException;
import app.util.flags.FlagBits;
import app.intent.IntentNoteSource;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.note.Reminder;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.AppIndexManager;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.NotificationHelper;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import notes.SaveNoteDoneIntentBuilder;

/**
 * Wraps a note while it's being edited in some UI. This serves as a bridge between the UI and the
 * actual note data.
 */
public class BaseDraft {
    protected static final Logger2 LOG64;

    // draft data
    @NonNull
    protected NoteMetaInfo draft;
    protected List<DraftResource> resources = null;

    protected final Context context;
    protected Account account;
    protected int editedUsn;

    @NonNull
    protected List<String> guidList = new ArrayList<>();

    protected DraftCallback listener;
    protected DraftSource autoSaver;

    protected int pendingAction;
    protected int retryCount;

    protected boolean dirty;
    protected boolean dirty2;
    protected boolean closing;
    protected boolean linked;
    protected boolean hasPostIt;
    private CallbackLooperThread saveHandler;
    protected String contentHash;

    protected boolean done;
    protected boolean exited;
    protected boolean isSaving;
    protected boolean hasDraft;

    public interface DraftCallback {
        void onReady(BaseDraft draft);
    }

    public interface Completion {
        void onComplete();
    }

    protected void saveIntermediate2(final Context context, boolean done, boolean exited, boolean wasAutoSaverContent, Completion completion) throws Exception {
        LOG64.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + this.exited);
        this.done = done;

        String localGuid = draft.getGuid();
        // guid reported to the listeners; the new guid once the note has been moved
        String finalIntermediateContent = localGuid;
        // guid the note had before it was moved, null if it was not moved
        String movedFromGuid = null;
        String updateGuid = null;
        String saveMessage = null;
        // status reported to the share handler: 2 = field warning, 4 = already exited, 9 = error
        int successStatus = 0;
        int hasError = 0;

        try {
            if (autoSaver == null) {
                throw new IllegalArgumentException("auto save interface needs to be implemented");
            }

            final boolean editable = autoSaver.isEditable();
            if (!editable) {
                LOG64.debug("saveIntermediateInternal()::Client said do not proceed");
            }
            // The editing lock is taken on the note's original guid. The finally block releases
            // both the reported guid and, after a move, the original one, so the lock is freed
            // whichever guid the note ends up with.
            DraftLockManager.getInstance().lockEditing(localGuid);

            LOG64.debug("Draft.saveIntermediateInternal() entered!");
            // Drops any queued message 1 so that a pending save does not run again while this save
            // is in progress.
            saveHandler.handler.removeMessages(1);
            // Returning here still runs the finally block: onSaveFinished, unlocking, and status 4
            // reported to the share handler.
            if (this.exited) {
                saveMessage = "already exited";
                successStatus = 4;
                return;
            }

            // isSaving is only ever set here, so this block runs at most once per draft, on the
            // first save with done set.
            if (!isSaving && done) {
                isSaving = true;
                hasAppData();
            }

            boolean contentChanged = autoSaver.canEdit();

            LOG64.debug("isContentChanged? " + contentChanged);

            // Sizes are captured before addResource and the save, so the size updates below are
            // measured against the note as it was before this save.
            final long startingTotalSize = draft.getNoteSize();
            final long startingDeltaSize = draft.getSizeDelta();

            autoSaver.addResource(draft);
            String cleanedContent;
            // strip control characters

            String _c = draft.getAppData(ContentClass.SNOTE.toString());
            // Control characters are stripped from the SNOTE app data before validate(), so that
            // they are not reported as validation errors.
            if (_c != null) {
                cleanedContent = draft.getAppData(ContentClass.SNOTE.toString()).replaceAll("\\p{Cc}", "");
                draft.setAppData(ContentClass.SNOTE.toString(), cleanedContent);
            }

            // Title and app data errors are repaired in place and the save goes on with status 2.
            // An invalid app data key or a regex mismatch aborts the save with status 2 instead.
            try {
                draft.validate();
            } catch (MetaInfoException ex) {
                if (ex.getErrors() != null) {
                    for (Map.Entry<NoteMetaInfo.Key2, MetaInfoException.ErrorType> errEntry : ex.getErrors().entrySet()) {
                        if (errEntry.getKey() == NoteMetaInfo.Key2.SOURCE_URL) {
                            LOG64.debug("URL too long. Let's just save the URL in DB but NOT upload it in sync.");
                        }
                        if (errEntry.getKey() == NoteMetaInfo.Key2.TITLE) {
                            String title = draft.getNoteTitle();
                            if (errEntry.getValue() == MetaInfoException.ErrorType.INVALID_LENGTH) {
                                if (title == null || title.length() < 1) {
                                    title = this.context.getString(R.string.untitled_note);
                                } else {
                                    title = title.substring(0, 255);
                                }
                            }
                            draft.setNoteTitle(title);
                        }
                    }
                }
                if (ex.getAppDataErrors() != null) {
                    for (Map.Entry<String, MetaInfoException.ErrorType> appDataErrEntry : ex.getAppDataErrors().entrySet()) {
                        if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.INVALID_LENGTH ||
                                appDataErrEntry.getValue() == MetaInfoException.ErrorType.REGEX_MISMATCH) {
                            saveMessage = "app data key has invalid length or has invalid chars";
                            successStatus = 2;
                            return;
                        } else if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.APP_DATA_REGEX_MISMATCH) {
                            String cAppDataValue = draft.getAppData(appDataErrEntry.getKey()).replaceAll("\\p{Cc}", "");
                            draft.setAppData(appDataErrEntry.getKey(), cAppDataValue);
                        } else if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.INVALID_APP_DATA_LENGTH) {
                            String cAppDataValue = draft.getAppData(appDataErrEntry.getKey()).substring(0, 4092);
                            draft.setAppData(appDataErrEntry.getKey(), cAppDataValue);
                        }
                    }
                }
                successStatus = 2;
            }

            final Account noteAccount = draft.getAccount();

            // The notebook guid in use (the target one while moving) is locked and swapped for its
            // update guid. The finally block unlocks updateGuid, which stays null if an exception
            // is thrown before this point.
            if (!draft.isBeingMoved()) {
                updateGuid = draft.getNotebookGuid();
                UpdateGuidManager.getInstance().lock(updateGuid);
                draft.setNotebookGuid(UpdateGuidManager.getInstance().getUpdateGuid(noteAccount, updateGuid), draft.isLinked());
            } else {
                updateGuid = draft.getTargetNotebookGuid();
                UpdateGuidManager.getInstance().lock(updateGuid);
                draft.setTargetNotebookGuid(UpdateGuidManager.getInstance().getUpdateGuid(noteAccount, updateGuid), draft.isTargetLinked());
            }

            if (draft.isBeingMoved()) {
                LOG64.debug("We're moving the note to a different notebook / acct.");
                // Per the log text, closing false means the note is not yet created. It is set
                // true after the first save, so later saves take the move path instead.
                if (!closing) {
                    LOG64.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    draft.applyTargetAsSource();
                    account = noteAccount;
                    hasAppData();
                } else {
                    LOG64.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            final long start = System.currentTimeMillis();

            prepareForSave();

            writeContent();
            List<String> newTags = autoSaver.getTagNames();
            if (draft.shouldIgnoreTags()) {
                newTags = null;
            }
            List<DraftResource> autoSaverResources = autoSaver.getResources2();
            int authDataIncrement = 0;
            // When the auto saver reports no resources, the draft's own resources are counted
            // instead, and reused as the resource list only if wasAutoSaverContent is set.
            if (autoSaverResources == null) {
                if (wasAutoSaverContent) {
                    autoSaverResources = resources;
                    authDataIncrement = autoSaverResources.size();
                } else {
                    authDataIncrement = resources.size();
                }
            }

            if (newTags != null) {
                String nbToUse = null;
                // A notebook guid is passed only for a linked target notebook, or for the current
                // notebook when getPosition() is true. Otherwise it is null.
                if (draft.getTargetNotebookGuid() != null) {
                    if (draft.isTargetLinked()) {
                        nbToUse = draft.getTargetNotebookGuid();
                    }
                } else if (getPosition()) {
                    nbToUse = draft.getNotebookGuid();
                }
                // guidList holds the tag names written by the previous save and is passed as the
                // old set. It is then replaced, so the next save compares against these tags.
                EvernoteService.updateNoteTags2(noteAccount, localGuid, nbToUse, guidList, newTags);
                guidList = newTags;
            }

            long totalSize = -1;
            if (contentChanged) {
                final boolean isRteNote = IntentNoteSource.isRteNote(draft.getContentClass());
                String contentPath = saveContent(context, wasAutoSaverContent, authDataIncrement, autoSaverResources, isRteNote);

                byte[] digest = FileUtils.readFileBytesRx(contentPath).d();
                long contentSize = FileUtils.countChars(contentPath);

                if (!TextUtils.isEmpty(contentHash)) {
                    if (!noteAccount.getUiHelper().isSyncInProgress(localGuid)) {
                        draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 0, 108));
                    }
                }

                // 5242880 = 5 × 1024 × 1024. Flag 16 is set, with a notification, only when no
                // flag is set yet and the content is larger than this. It is cleared once the
                // content is at or below this size.
                if (!FlagBits.hasAnyFlagSet(draft.getFlags())) {
                    if (contentSize > 5242880L) {
                        draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 16, 0));
                        NotificationHelper.notifyNoteUpload(account, this.context, draft.getNoteTitle(), localGuid,
                                getPosition() ? draft.getNotebookGuid() : null);
                    }
                } else if (contentSize <= 5242880L) {
                    draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 0, 16));
                }

                totalSize = this.account.getUiHelper().computeNoteSize(contentSize, resources);

                // Flag 4 is cleared once the total size, content plus resources, is below the
                // account's maximum note size.
                if (FlagBits.isBit4Set(draft.getFlags()) && totalSize < noteAccount.getSession().getMaxNoteSize()) {
                    draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 0, 4));
                }

                // Linked notebooks use a fixed limit of 1000 resources. Other notes use the
                // session's per-note maximum.
                int allocatedResourcesCount = 1000;
                if (!draft.isLinked()) {
                    allocatedResourcesCount = this.account.getSession().getMaxResourcesPerNote();
                }

                boolean hasTooManyResources = resources.size() > allocatedResourcesCount ? true : false;

                // if it's set and we still have too many, just leave it
                if (FlagBits.isBit32Set(draft.getFlags()) && !hasTooManyResources) {
                    draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 0, 32));
                } else if (!FlagBits.isBit32Set(draft.getFlags()) && hasTooManyResources) {
                    draft.setFlags(FlagBits.combineFlags(draft.getFlags(), 32, 0));
                    NotificationHelper.notifyNoteUpload(account, this.context, draft.getNoteTitle(), localGuid,
                            getPosition() ? draft.getNotebookGuid() : null);
                }

                draft.setContentHash(digest);
                draft.setContentLength(contentSize);

                // Only when getPosition() is false are the note size, size delta and notebook size
                // updated. Example: starting total 1000 with delta 200 gives a base of 800. A new
                // total of 1500 then gives a delta of 700 and adds 500 to the notebook size.
                if (!getPosition()) {
                    draft.setNoteSize(totalSize);
                    draft.setSizeDelta(totalSize - (startingTotalSize - startingDeltaSize));
                    noteAccount.getNoteProviderHelper()
                            .updateNotebookSize(draft.getNotebookGuid(), totalSize - startingTotalSize);
                }
            }

            // has the note been moved to another notebook since it was created?
            boolean isNotebookChanged = false;
            String movedFromnb = null;

            // Only applies to an already created note that is not being moved: the stored notebook
            // is compared with the draft's notebook.
            if (closing && !draft.isBeingMoved()) {
                if (draft.isLinked()) {
                    movedFromnb = this.account.getUiHelper().getLinkedNotebookGuid(localGuid);
                } else {
                    movedFromnb = this.account.getUiHelper().getNotebookGuid(localGuid, false);
                }
                // A null stored notebook never counts as a change.
                if (!draft.getNotebookGuid().equals(movedFromnb) && movedFromnb != null) {
                    isNotebookChanged = true;
                }
            }
            // Only changed content that is not in a PESO class has its content class switched
            // between SUPER_NOTE and EMPTY, depending on hasPostIt.
            if ((contentChanged && !draft.getContentClass().getId().startsWith(ContentClass.PESO_SUPER_NOTE.getId()) && !TextUtils.equals(draft.getContentClass().getId(), ContentClass.PESO_RTE.getId()))) {
                if (hasPostIt) {
                    draft.setContentClass(ContentClass.SUPER_NOTE);
                } else if (draft.getContentClass() == ContentClass.SUPER_NOTE) {
                    draft.setContentClass(ContentClass.EMPTY);
                }
            }

            onBeforeNoteSave();
            final NoteSaver noteSaver = new NoteSaver(account, draft);
            noteSaver.save(contentChanged, closing, linked, contentHash);
            // From here on, later saves of this draft treat the note as already created.
            closing = true;

            Reminder reminder = draft.getReminder();
            if (reminder.isUndoneWithReminder()) {
                NotificationHelper.updateReminderNotification(account, localGuid,
                        draft.isLinked() ? draft.getNotebookGuid() : null, reminder.reminderDate);
            }

            if (draft.isBeingMoved()) {
                // moveNote() yields the new guid. The snippet, the broadcast, indexing and
                // unlocking all use that guid from here on.
                finalIntermediateContent = moveNote();
                movedFromGuid = localGuid;
            } else if (isNotebookChanged) {
                // update the note counts and sizes of both notebooks
                NotebookUtil prov = this.account.getNoteProviderHelper();

                if (!draft.isLinked()) {
                    // A totalSize of -1 means the content was not rewritten, so the stored note
                    // size is used instead.
                    long size = totalSize == -1 ? this.account.getUiHelper().getNoteSize(localGuid) : totalSize;
                    prov.updateNoteCount(movedFromnb, draft.isLinked(), false, 1);
                    prov.updateNoteCount(draft.getNotebookGuid(), draft.isLinked(), true, 1);
                    prov.updateNotebookSize(movedFromnb, -size);
                    prov.updateNotebookSize(draft.getNotebookGuid(), size);
                } else {
                    // Linked notebooks are counted under their linked guids, and their sizes are
                    // not adjusted.
                    String newLinked = this.account.getNoteProviderHelper().getLinkedGuid(draft.getNotebookGuid());
                    String oldLinked = this.account.getNoteProviderHelper().getLinkedGuid(movedFromnb);

                    prov.updateNoteCount(oldLinked, draft.isLinked(), false, 1);
                    prov.updateNoteCount(newLinked, draft.isLinked(), true, 1);
                }
            }

            String _snippets = this.account.getUiHelper().getSnippet(finalIntermediateContent, draft.isLinked());
            if (_snippets != null) {
                final ContentValues _cv = new ContentValues();
                _cv.put("snippet", _snippets);
                // Update first, then insert if no row matched, so each note keeps a single snippet
                // row. New rows start with usn 0.
                final int c = this.account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri, _cv, "note_guid=?", new String[]{finalIntermediateContent});
                if (c == 0) {
                    _cv.put("note_guid", finalIntermediateContent);
                    _cv.put("usn", 0);
                    this.account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, _cv);
                }
            }

            ShareHandler shareHandler = draft.getContentClass().getShareHandler();
            if (shareHandler != null) {
                shareHandler.notifySaved(draft, getTitle());
            } else {
                SaveNoteDoneIntentBuilder saveNoteDoneIntentBuilder = new SaveNoteDoneIntentBuilder();
                saveNoteDoneIntentBuilder.setGuid(finalIntermediateContent);
                saveNoteDoneIntentBuilder.setSuccess(true);
                saveNoteDoneIntentBuilder.setNewNote(draft.isNewNote());
                saveNoteDoneIntentBuilder.setReminderChanged(draft.hasReminderChange());
                saveNoteDoneIntentBuilder.setAccount(account);

                if (movedFromGuid != null) {
                    saveNoteDoneIntentBuilder.setOldGuid(movedFromGuid);
                    // Type 4 together with the old guid marks the broadcast as a move.
                    saveNoteDoneIntentBuilder.setType(4);
                    saveNoteDoneIntentBuilder.setLinked(draft.isLinked());
                } else {
                    saveNoteDoneIntentBuilder.setType(getTitle());
                }

                IntentBroadcaster.send(this.context, saveNoteDoneIntentBuilder.build());
            }

            if (draft.hasReminderChange()) {
                ReminderUtil.touchReminderService();
            }

            if (movedFromGuid != null) {
                copyThumbnail(context, movedFromGuid);
            }

            final long end = System.currentTimeMillis();
            LOG64.debug("saveIntermediate()::took" + (end - start) + "ms");

            // if we're exiting, finish the draft.
            if (done) {
                finishInternal(this.context, true, completion);
            }
        } catch (Exception ex) {
            LOG64.error("saveIntermediate()::error=", ex);
            ErrorReporter.reportCrash(new LookupException(ex));
            hasError = 9;
            ToastUtils.showResource(R.string.note_save_failed, Toast.LENGTH_LONG);
        } finally {
            // Callbacks are guarded separately so that an exception in them does not skip
            // unlocking.
            try {
                this.autoSaver.onSaveFinished(saveMessage, finalIntermediateContent, done);
                AppIndexManager.getIndexer().indexNote(account, finalIntermediateContent, draft.isLinked());
                runCompletion(completion);
            } catch (Exception ex) {
                LOG64.error("saveIntermediate()::exception while executing callback", ex);
            }

            try {
                DraftLockManager.getInstance().unlockEditing2(finalIntermediateContent);
                if (movedFromGuid != null) {
                    DraftLockManager.getInstance().unlockEditing2(movedFromGuid);
                }
            } catch (Exception ex) {
                LOG64.error("saveIntermediate()::unable to unlock editing of note", ex);
            }

            try {
                UpdateGuidManager.getInstance().unlock(updateGuid);
            } catch (Exception ex2) {
                // pass
            }

            ShareHandler shareHandler = draft.getContentClass().getShareHandler();
            // Status is reported only when something was set. The error status 9 takes precedence
            // over a warning status.
            if (shareHandler != null && successStatus != 0) {
                String _status = draft.getAppData(draft.getContentClass().getId());
                shareHandler.notifyStatus(finalIntermediateContent, draft.getContentClass(), _status, getTitle(), (hasError != 0 ? hasError : successStatus));
            }

            // A draft that exited without finishing is handed to syncIfLocked.
            if (!done && exited) {
                syncIfLocked(false, completion);
            }

            LOG64.debug("Draft.saveIntermediateInternal() exited!");
        }
    }
}
