/*
 * A Runnable that calls the activity's clearNoteValues with the flag fixed at construction, so the
 * call can be handed off and run later.
 */
package com.evernote.ui;

class AutoSaveRunnable2 implements Runnable {
    final AutoSavingNoteActivity activity;
    final boolean flag;

    AutoSaveRunnable2(AutoSavingNoteActivity activity, boolean emitNewNoteTrackerEvent) {
        this.activity = activity;
        this.flag = emitNewNoteTrackerEvent;
    }

    @Override
    public void run() {
        this.activity.clearNoteValues(this.flag);
    }
}
