/*
 * Publishes the notebook held by the activity's syncer. It marks the notebook published, fills its
 * business part with the description, the current privilege and a recommended flag, and writes it
 * back with updateNotebook. Success closes the screen on the UI thread; any exception shows dialog
 * 1281 instead.
 */
package com.evernote.ui.notebook;

import types.BusinessNotebook;
import app.account.SyncedNotebook;

import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class PublishNotebookRunnable implements Runnable {

    final NotebookPublishedActivity activity;
    final String notebookDescription;

    PublishNotebookRunnable(NotebookPublishedActivity activity, String notebookDescription) {
        this.activity = activity;
        this.notebookDescription = notebookDescription;
    }

    @Override
    public void run() {
        try {
            SyncedNotebook syncedNotebook = activity.getSyncer().getNotebook();
            syncedNotebook.setPublished(true);
            // An existing business part is reused, so fields not set here keep their values; a
            // missing one is created fresh.
            BusinessNotebook businessNotebook = syncedNotebook.getBusinessNotebook();
            if (businessNotebook == null) {
                businessNotebook = new BusinessNotebook();
            }
            businessNotebook.setNotebookDescription(notebookDescription);
            businessNotebook.setPrivilege(activity.privilege);
            businessNotebook.setRecommended(true);
            syncedNotebook.setBusinessNotebook(businessNotebook);
            activity.getSyncer().updateNotebook(syncedNotebook);
            // The screen is closed and the saving toast shown on the UI thread only after
            // updateNotebook returns without throwing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL);
                    activity.betterRemoveAllDialogs();
                    activity.finish();
                    // notebookName fills the placeholder in the saving message.
                    ToastUtils.showText(String.format(activity.getString(R.string.saving_changes_to), activity.notebookName), 0);
                }
            });
        } catch (Exception e) {
            activity.betterShowDialog(1281);
        } finally {
            // Cleared on both success and failure, so another save can start.
            activity.saving = false;
        }
    }
}
