/*
 * Looks up the share name of the activity's notebook, stores it in the activity's notebookName
 * field, then posts a toolbar refresh through runOnUiThread so the toolbar can show the new name.
 */
package com.evernote.ui.notebook;

import com.evernote.provider.NotebookUtil;

class NotebookLoaderRunnable implements Runnable {
    final NotebookShareActivity activity;

    NotebookLoaderRunnable(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NotebookUtil notebookUtil = activity.getAccount().getNotebookUtil();
        activity.notebookName = notebookUtil.getNotebookShareName(activity.notebookGuid, activity.linked);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshToolbar();
            }
        });
    }
}
