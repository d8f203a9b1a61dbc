package com.evernote.note.composer.richtext;

import com.evernote.client.tracker.Tracker2;

/**
 * Redoes the last undone edit and tracks the action when it was applied.
 */
class RedoTrackingTask implements Runnable {

    final RichTextComposerNative composer;

    RedoTrackingTask(RichTextComposerNative composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        // Tracks the event only when redo was actually applied.
        if (composer.undoManager.redo()) {
            Tracker2.trackEvent("note", "note_editor_action", "redo", 0L);
        }
    }
}
