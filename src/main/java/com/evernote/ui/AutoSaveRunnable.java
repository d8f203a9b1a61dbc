/*
 * Runs auto-save for the activity held by the given handler, with one autoSave call per run.
 */
package com.evernote.ui;

/**
 * Simple auto save runnable. 
 * 
 */
class AutoSaveRunnable implements Runnable {

    final AutoSavingNoteActivity.AutoSaveHandler host;
    
    AutoSaveRunnable(AutoSavingNoteActivity.AutoSaveHandler host) {
        this.host = host;
    }
    
    @Override
    public void run() {
        host.activity.autoSave();
    }
}
