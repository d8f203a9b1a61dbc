package com.evernote.note.composer.richtext;

import com.evernote.client.tracker.Tracker2;

/**
 * Undoes the last edit and tracks the action when it was applied.
 */
class UndoTrackingTask implements Runnable {

    final RichTextComposerNative composer;

    UndoTrackingTask(RichTextComposerNative composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        // Tracks the event only when undo actually changed something.
        if (composer.undoManager.undo()) {
            Tracker2.trackEvent("note", "note_editor_action", "undo", 0L);
        }
    }
}
