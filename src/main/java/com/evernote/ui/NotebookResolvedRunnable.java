package com.evernote.ui;

/**
 * Posted once the editor's notebook is resolved: the editor shows the notebook it now saves to.
 */
class NotebookResolvedRunnable implements Runnable {
    final AutoSavingNoteActivity activity;

    NotebookResolvedRunnable(AutoSavingNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshNoteUi();
    }
}
