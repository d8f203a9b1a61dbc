/*
 * Runnable that compares the server copy of a note with the local copy and keeps the fragment's
 * low-memory flag in line with the result. It downloads the note, reads the local update sequence
 * number, and takes "server copy is newer" as the flag's target value. Only a change is posted to
 * the UI thread. Any failure is logged and leaves the flag as it was.
 */
package com.evernote.ui;

import app.syvotro.NoteSyncManager;

class NewNoteLowMemoryChecker implements Runnable {
    final NewNoteFragment fragment;

    NewNoteLowMemoryChecker(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        try {
            app.account.Note downloadNote = NoteSyncManager.getInstance().downloadNote(this.fragment.getAccount(), this.fragment.getNoteGuid());
            final int currentUsn = this.fragment.getAccount().getNoteHelper().getCurrentUsn2(this.fragment.getNoteGuid(), this.fragment.isLinked);
            NewNoteFragment.LOGGER.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (downloadNote.getUpdateSequenceNum() > currentUsn), null);
            // The flag is read once here, so the UI runnable writes the negation of this captured
            // value, not of whatever the flag holds when it runs.
            final boolean lowMemoryState = this.fragment.isLowMemoryState();
            // Example: server USN 12 and local 10 give true; with the flag false they differ, and
            // the UI thread sets it to true. With equal states nothing is posted.
            if (lowMemoryState != (downloadNote.getUpdateSequenceNum() > currentUsn)) {
                ((EvernoteFragmentActivity) this.fragment.mActivity).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NewNoteLowMemoryChecker.this.fragment.setLowMemoryState(!lowMemoryState);
                    }
                });
            }
        } catch (Throwable th) {
            NewNoteFragment.LOGGER.error("checkLowMemoryState: fail", th);
        }
    }
}
