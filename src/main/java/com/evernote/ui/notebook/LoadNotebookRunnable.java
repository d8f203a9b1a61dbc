/*
 * Looks up the notebook's share name into activity.notebookName on whichever thread runs this,
 * then posts refreshToolbar to the UI thread, so the toolbar reads the name after it is assigned.
 */
package com.evernote.ui.notebook;

class LoadNotebookRunnable implements Runnable {

    final NotebookPublishedActivity activity;

    LoadNotebookRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.notebookName = activity.getAccount().getNotebookHelper().getNotebookShareName(activity.notebookGuid, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshToolbar();
            }
        });
    }
}
