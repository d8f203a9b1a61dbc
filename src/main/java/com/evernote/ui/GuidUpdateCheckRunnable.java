/*
 * Checks whether a note guid has been replaced by a newer one, holding UpdateGuidManager's lock
 * for that guid while it looks. If so, it passes the old and new guids to the note list fragment.
 * The lock is released on both the normal path and the failure path. A failure is rethrown after
 * unlocking.
 */
package com.evernote.ui;

import com.evernote.util.UpdateGuidManager;

class GuidUpdateCheckRunnable implements Runnable {
    final String guid;
    final NoteListFragment fragment;

    GuidUpdateCheckRunnable(NoteListFragment fragment, String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void run() {
        try {
            NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): locking guid " + this.guid, null);
            UpdateGuidManager.getInstance().lock(this.guid);
            NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): LOCKED guid " + this.guid, null);
            String updatedGuid = UpdateGuidManager.getInstance().getUpdateGuid(this.fragment.getAccount(), this.guid);
            // A null result, or a result equal to the current guid, means nothing changed, so the
            // fragment is not called.
            if (updatedGuid != null && !updatedGuid.equals(this.guid)) {
                NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated", null);
                this.fragment.handleGuidUpdated(this.guid, updatedGuid);
            }
            // Unlock errors are swallowed so the lookup's outcome stands.
            try {
                UpdateGuidManager.getInstance().unlock(this.guid);
                NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + this.guid, null);
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            // Catching Throwable frees the lock even when the lookup or the fragment callback
            // fails; the original throwable is then rethrown.
            try {
                UpdateGuidManager.getInstance().unlock(this.guid);
                NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + this.guid, null);
            } catch (Exception e) {
            }
            throw t;
        }
    }
}
