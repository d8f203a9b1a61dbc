/*
 * Saves the note with the callback's recording and extras. It then reports completion to the
 * callback's listener, but only when notifyListener is set.
 */
package com.evernote.ui;

class VoiceRecordingSaveRunnable implements Runnable {
    final NewNoteFragment.VoiceRecordingCallback callback;

    VoiceRecordingSaveRunnable(NewNoteFragment.VoiceRecordingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug("Voice recording added to editor, saving now .. ", null);
        this.callback.fragment.saveNote(false, this.callback.recording, this.callback.extras);
        // The listener is told only after saveNote returns.
        if (this.callback.notifyListener) {
            this.callback.listener.onSaveComplete();
        }
    }
}
