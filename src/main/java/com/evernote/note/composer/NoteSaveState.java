/*
 * Tracks whether a note has unsaved changes and whether it is saving, and runs the constructor's
 * callback each time the saving flag is set. markNoteChanged sets state 1, which turns saving on.
 */
package com.evernote.note.composer;

import logging.Logger2;

public class NoteSaveState {

    protected static final Logger2 LOGGER
            = Logger2.forClass(NoteSaveState.class);

    private final Runnable saveCallback;

    public NoteSaveState(Runnable runnable) {
        saveCallback = runnable;
    }

    private boolean noteChanged = false;
    private boolean saving;
    // the current save state: 3 is saved, 1 is not saved
    private int saveState = 3;

    public synchronized boolean isNoteChanged() {
        return noteChanged;
    }

    /**
     * Any state other than 3 counts as unsaved.
     */
    public boolean isNoteSaved() {
        LOGGER.debug(new StringBuilder("####### isNoteSaved = ").append(saveState == 3).toString(), null);
        return saveState == 3;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Unlike setSaving, reset does not run the callback.
     */
    public void reset() {
        saveState = 3;
        saving = false;
        noteChanged = false;
    }

    public synchronized void markNoteChanged() {
        noteChanged = true;
        LOGGER.debug("setNoteChanged(): note changed!", null);
        setSaveState(1);
    }

    public void setSaving(boolean mSaving) {
        this.saving = mSaving;
        saveCallback.run();
    }

    /**
     * State 1 turns saving on and any other value turns it off; the callback runs even when
     * nothing changed.
     */
    public void setSaveState(int saveState) {
        this.saveState = saveState;
        setSaving(saveState == 1);
        LOGGER.debug("setSaveState(): " + saveState, null);
    }
}
