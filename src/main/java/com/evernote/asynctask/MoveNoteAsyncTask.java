/*
 * Moves one note to another notebook in the background and reports the outcome with a toast. When
 * fromPersonal or businessToBusiness is set, the note keeps its guid and its rows are rewritten in
 * place: notebook guids, dirty flags, counts and sizes. Otherwise the note is downloaded if
 * needed, its metadata is loaded under a draft lock, and BaseDraft.moveNoteToSpaceLocked returns a
 * new guid for it. The target notebook's update guid stays locked for the whole move and is
 * released in finally. Failures are stored in exception instead of thrown; onPostExecute and
 * backgroundWorkCompletedSuccessfully read that field, and newNoteGuid returns the guid that fits
 * the path taken.
 */
package com.evernote.asynctask;

import app.draft.DraftLockManager;
import app.draft.NoteMetaLoader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.ServiceLevel;

import android.utils.ContextExtensionsKt;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ProgressCallback;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.evernote.android.room.types.ItemType;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;

import logging.Logger2;
import lombok.SneakyThrows;
import weltanix.NoteMerger;
import notes.SaveNoteDoneIntentBuilder;
import usage.UsageState;

import java.io.IOException;

public class MoveNoteAsyncTask extends AsyncTask<Void, Void, Void> {

    protected static final Logger2 logger = new Logger2("MoveNoteAsyncTask", null);

    /**
     * Set only on the path that calls moveNoteToSpaceLocked.
     */
    protected String newGuid;
    protected MoveParams params;
    /**
     * Stays null unless doInBackgroundWork catches a failure.
     */
    private Exception exception;

    /**
     * Holds the inputs for one move. The task writes the resolved newNotebookGuid back into it, so
     * an instance belongs to a single task.
     */
    public static class MoveParams {
        protected Context context;
        protected Account account;
        protected Account targetAccount;
        protected String noteGuid;
        protected String pendingGuid;
        protected String oldNotebookGuid;
        protected boolean fromLinked;
        protected boolean toBusiness;
        protected ProgressCallback progressListener;
        protected String fromName, toName, trackingSource;
        protected String newNotebookGuid;
        protected boolean fromPersonal;
        protected boolean businessToBusiness;
        protected NotebookUtil.NotebookRecord sourceLinkedNotebook;
        protected NotebookUtil.NotebookRecord targetLinkedNotebook;
        protected boolean notifyUser;
        protected boolean refreshRequired;

        public MoveParams(Context context, Account account, Account targetAccount, String noteGuid, String oldNotebookGuid, boolean fromLinked, String pendingGuid, boolean toBusiness, ProgressCallback progressListener, String fromName, String toName, String trackingSource, Exception exception, String newNotebookGuid, boolean fromPersonal, boolean businessToBusiness, NotebookUtil.NotebookRecord sourceLinkedNotebook, NotebookUtil.NotebookRecord targetLinkedNotebook, boolean notifyUser, boolean refreshRequired) {
            this.context = context;
            this.account = account;
            // A null targetAccount means the note stays in the source account.
            this.targetAccount = targetAccount == null ? account : targetAccount;
            this.noteGuid = noteGuid;
            this.oldNotebookGuid = oldNotebookGuid;
            this.fromLinked = fromLinked;
            this.pendingGuid = pendingGuid;
            this.toBusiness = toBusiness;
            this.progressListener = progressListener;
            this.fromName = fromName;
            this.toName = toName;
            this.trackingSource = trackingSource;
            this.newNotebookGuid = newNotebookGuid;
            this.fromPersonal = fromPersonal;
            this.businessToBusiness = businessToBusiness;
            this.sourceLinkedNotebook = sourceLinkedNotebook;
            this.targetLinkedNotebook = targetLinkedNotebook;
            this.notifyUser = notifyUser;
            this.refreshRequired = refreshRequired;
        }
    }

    public MoveNoteAsyncTask(MoveParams params) {
        this.params = params;
    }

    /**
     * Also returns true before the task has run, because only a caught failure sets exception.
     */
    public boolean backgroundWorkCompletedSuccessfully() { return exception == null; }

    /**
     * getUpdateGuid runs before the try, so an exception there propagates to the caller instead of
     * being stored in exception.
     */
    @SneakyThrows
    public Void doInBackgroundWork(Void... dummy) {
        String summaryGuid = null;
        boolean lockOnSummary = false;

        // newNotebookGuid is overwritten with the update guid resolved from pendingGuid in the
        // target account. Every later step and the final unlock use this value.
        params.newNotebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(params.targetAccount, params.pendingGuid);

        try {
            UpdateGuidManager.getInstance().lock(params.newNotebookGuid);

            logger.debug("starting note move...");

            if (params.fromPersonal || params.businessToBusiness) {
                // summaryGuid is the guid returned by getUpdatedGuid; every row update on this
                // in-place path uses it.
                summaryGuid = EvernoteService.getUpdatedGuid(params.account, params.noteGuid, 0);

                ContentValues values = new ContentValues();

                if (params.businessToBusiness) {
                    Tracker2.trackEvent("internal_android_option", params.trackingSource, "move_business_to_business", 0L);
                    values.put("notebook_guid", params.targetLinkedNotebook.notebookGuid);
                    values.put("linked_notebook_guid", params.targetLinkedNotebook.guid);
                    values.put("dirty", true);
                    values.put("was_moved", true);

                    // The note JSON is written with the linked flag true here and false on the
                    // personal branch, before the note row changes.
                    NoteMerger.writeNoteJson(params.account, summaryGuid, true);
                    int rows = params.account.writer().update(ProviderUris.LinkedNoteUris.daldaRoUri, values, "guid=?", new String[]{summaryGuid});
                    // Counts move only when a note row was actually updated: the false/true pair
                    // takes one note off the source notebook and adds it to the target.
                    if (rows > 0) {
                        params.account.notebookUtil().adjustNoteCount(params.sourceLinkedNotebook.notebookGuid, params.fromLinked, false, 1);
                        params.account.notebookUtil().adjustNoteCount(params.targetLinkedNotebook.notebookGuid, params.toBusiness, true, 1);
                    }

                    values.clear();
                    values.put("linked_notebook_guid", params.targetLinkedNotebook.guid);
                    // Shortcuts to the note are pointed at the new linked notebook. If any
                    // changed, the shortcut timestamp is bumped, thumbnails are refreshed and
                    // SHORTCUTS_UPDATED is broadcast.
                    rows = params.account.writer().update(ProviderUris.ShortcutUris.shortcutsUri, values, "shortcut_type=? AND identifier=?", new String[]{ItemType.NOTE.getValue(), summaryGuid});
                    if (rows > 0) {
                        params.account.info().setShortcutsLastUpdated(System.currentTimeMillis());
                        params.account.getThumbnailHelper().refresh(true);
                        final Intent shortcutsUpdated = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
                        ContextExtensionsKt.sendEvernoteBroadcast(params.context, shortcutsUpdated);
                    }

                    values.clear();
                    values.put("linked_notebook_guid", params.targetLinkedNotebook.guid);
                    params.account.writer().update(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid=?", new String[]{summaryGuid});

                    values.clear();
                    // Each linked resource of the note gets its app-data row updated by the
                    // resource guid. values is cleared each pass so only one column is written,
                    // and the cursor is closed in finally.
                    Cursor cursor = params.account.reader().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, new String[]{"guid"}, "note_guid =?", new String[]{summaryGuid}, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    values.put("linked_notebook_guid", params.targetLinkedNotebook.guid);
                                    params.account.writer().update(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, values, "guid=?", new String[]{cursor.getString(0)});
                                    values.clear();
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            cursor.close();
                        }
                    }

                    values.clear();
                    values.put("linked_notebook_guid", params.targetLinkedNotebook.guid);
                    values.put("dirty", true);
                    // The resource rows themselves are then retargeted and marked dirty.
                    params.account.writer().update(ProviderUris.LinkedResourceUris.linkedResourcesUri, values, "note_guid=?", new String[]{summaryGuid});

                    params.account.getNoteProvider().setNoteLinkedNotebook(summaryGuid, params.targetLinkedNotebook.guid);

                } else {
                    Tracker2.trackEvent("internal_android_option", params.trackingSource, "move_personal_to_personal", 0L);

                    values.put("notebook_guid", params.newNotebookGuid);
                    values.put("dirty", true);

                    NoteMerger.writeNoteJson(params.account, summaryGuid, false);
                    int rows = params.account.writer().update(ProviderUris.NoteUris.notesUri, values, "guid=?", new String[]{summaryGuid});
                    if (rows > 0) {
                        params.account.notebookUtil().adjustNoteCount(params.oldNotebookGuid, params.fromLinked, false, 1);
                        params.account.notebookUtil().adjustNoteCount(params.newNotebookGuid, params.toBusiness, true, 1);

                        //Adjust the notebook sizes.
                        long noteSize = params.account.notesHelper().getNoteSize(summaryGuid);

                        params.account.notebookUtil().adjustNotebookSize(params.oldNotebookGuid, (0 - noteSize));
                        params.account.notebookUtil().adjustNotebookSize(params.newNotebookGuid, noteSize);

                    }
                }

                // The in-place path broadcasts the original noteGuid, since the note kept it.
                ContextExtensionsKt.sendEvernoteBroadcast(params.context, new SaveNoteDoneIntentBuilder()
                        .withNoteGuid(params.noteGuid)
                        .withNoteType(4)
                        .withReminderChanged(params.notifyUser)
                        .build());
            } else {
                String category = "internal_android_option";
                String action = null;
                long value = 0;

                // Picks a tracking action from the direction of the move. For example, fromLinked
                // with no source record, toBusiness set and a target businessId of 0 gives
                // "move_joined_to_joined". A personal source with a target businessId of 0 sets no
                // action, so nothing is tracked.
                if (!params.fromLinked) {
                    if (params.targetLinkedNotebook != null) {
                        if (params.targetLinkedNotebook.businessId != 0) {
                            action = "move_personal_to_business";
                        }
                    } else {
                        action = "move_personal_to_joined";
                    }
                } else {
                    if (params.sourceLinkedNotebook != null) {
                        if (params.sourceLinkedNotebook.businessId != 0) {
                            action = params.toBusiness ? "move_business_to_joined" : "move_business_to_personal";
                        }
                    } else {
                        if (params.toBusiness)  {
                            action = params.targetLinkedNotebook.businessId != 0 ? "move_joined_to_business" : "move_joined_to_joined";
                        } else {
                            action = "move_joined_to_personal";
                        }
                    }
                }

                if (action != null) {
                    Tracker2.trackEvent(category, params.trackingSource, action, value);
                }

                try {
                    logger.debug("checking if resource has been downloaded");
                    // The note is downloaded only when its current update sequence number is above
                    // 0.
                    if (params.account.notesHelper().getCurrentUsn2(params.noteGuid, params.fromLinked) > 0) {
                        params.account.getLocalStore().downloadNote(params.context, params.noteGuid, params.oldNotebookGuid, params.fromLinked);
                    }
                    logger.debug("checking complete - resource has been downloaded");

                    summaryGuid = params.noteGuid;
                    // lockOnSummary is set only after the lock is taken, so the finally below
                    // unlocks only a lock this task holds, using whatever summaryGuid is by then.
                    DraftLockManager.getInstance().lock(summaryGuid);
                    lockOnSummary = true;
                    NoteMetaInfo data = NoteMetaLoader.getNoteMeta(params.account, params.noteGuid, params.fromLinked);
                    if (data != null) {
                        data.setGuid2(params.noteGuid);
                    } else {
                        // the old guid is released here; the new one is only tracked once it is locked
                        summaryGuid = null;
                        DraftLockManager.getInstance().unlock(params.noteGuid);
                        // Falls back to the updated guid when no metadata exists under the
                        // original one. It must be non-empty and differ from noteGuid; otherwise
                        // the thrown Exception is recorded by the outer catch.
                        String updatedGuid = EvernoteService.getUpdatedGuid(params.account, params.noteGuid, 0);
                        if (!TextUtils.isEmpty(updatedGuid) && !updatedGuid.equals(params.noteGuid)) {
                            logger.warn("changing the note guid to =" + updatedGuid);

                            DraftLockManager.getInstance().lock(updatedGuid);
                            summaryGuid = updatedGuid;
                            data = NoteMetaLoader.getNoteMeta(params.account, summaryGuid, params.fromLinked);
                            data.setGuid2(summaryGuid);
                            data.setUserId(params.targetAccount);
                        } else {
                            throw new Exception("old and new guid not valid");
                        }
                    }

                    // Records the source notebook and the destination before the move.
                    data.setNotebookGuid(params.oldNotebookGuid, params.fromLinked);
                    data.setMoveToNotebookGuid(params.newNotebookGuid, params.toBusiness);
                    try {
                        // Sets the service level for the destination. Linked to business gives
                        // BASIC; linked to personal gives the current account's level, or PRO
                        // while a free trial is in use. Personal to business gives BASIC, and
                        // personal to personal is left unchanged. Any failure here is only logged,
                        // and the move goes on.
                        if (params.fromLinked) {
                            if (params.toBusiness) {
                                data.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                            } else {
                                int highestServiceLevel = AppServices.accountManager().getAccount().info().getServiceLevel().getValue();
                                boolean isUsingFreeTrial = PaywallApiService.getInstance().getPaywallInfo().getFreeTrialStatus() == UsageState.USING.getCode();
                                if (isUsingFreeTrial) {
                                    highestServiceLevel = ServiceLevel.PRO.getValue();
                                }
                                data.setHighestServiceLevel(highestServiceLevel);
                            }
                        } else {
                            if (params.toBusiness) {
                                data.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                            }
                        }
                    } catch (Exception se) {
                        logger.debug("MoveNoteAsyncTask::set note service level got an exception: " + se);
                    }
                    // The broadcast pairs the old guid with the new one and names the target
                    // account, so listeners can follow the note to its new guid.
                    this.newGuid = BaseDraft.moveNoteToSpaceLocked(params.context, data, params.account, params.targetAccount);
                    ContextExtensionsKt.sendEvernoteBroadcast(params.context, new SaveNoteDoneIntentBuilder()
                            .withNoteType(4)
                            .withOldGuid(params.noteGuid)
                            .withNoteGuid(newGuid)
                            .withLinked(params.toBusiness)
                            .withReminderChanged(params.notifyUser)
                            .withAccount(params.targetAccount)
                            .build());
                } finally {
                    if (lockOnSummary) {
                        DraftLockManager.getInstance().unlock(summaryGuid);
                    }
                }
            }

            if (params.refreshRequired) {
                ReminderUtil.refresh();
            }
        } catch (Exception ex) {
            // The failure is logged, reported and stored, and null is returned; onPostExecute
            // picks the toast from the stored exception.
            logger.error("[POTENTIAL-DATA-LOSS] Move note failed.", ex);

            ErrorReporter.report(ex);

            this.exception = ex;
            return null;
        } finally {
            try {
                // An IOException from unlocking is ignored, so it cannot replace the result of the
                // move.
                UpdateGuidManager.getInstance().unlock(params.newNotebookGuid);
            } catch (final IOException ignore) {
            }
        }
        return null;
    }

    public String newNoteGuid() {
        // The in-place path keeps noteGuid; the other path returns the guid from
        // moveNoteToSpaceLocked, which is null if that step never finished.
        return params.fromPersonal || params.businessToBusiness ? params.noteGuid : newGuid;
    }

    @Override
    protected void onCancelled() {
        if (params.progressListener != null) {
            params.progressListener.onFinished();
        }
    }

    @Override
    protected Void doInBackground(Void... dummy) {
        return doInBackgroundWork(dummy);
    }

    @Override
    protected void onPostExecute(Void dummy) {
        if (params.progressListener != null) {
            params.progressListener.onFinished();
        }

        if (exception != null) {
            logger.error("move note failed", exception);

            // The failure toast reports an unreachable network if there is no connection, and a
            // general failure otherwise.
            if (NetworkUtils.isNetworkUnavailable(params.context)) {
                ToastUtils.showText(params.context.getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showText(params.context.getResources().getString(R.string.operation_failed), Toast.LENGTH_LONG);
            }
        } else {
            String content = params.context.getResources().getString(R.string.note_moved);
            // Replaces the literal %1$s and %2$s with the names as plain text, so "from %1$s to
            // %2$s" with "Work" and "Home" becomes "from Work to Home".
            content = content.replace("%1$s", params.fromName).replace("%2$s", params.toName);
            ToastUtils.showText(content, Toast.LENGTH_LONG);
        }
    }
}
