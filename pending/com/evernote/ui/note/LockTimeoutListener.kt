package com.evernote.ui.note

import app.errors2.ErrorDetail

/**
 * 笔记锁超时的时候，release笔记所持有的锁
 */
open internal class LockTimeoutListener(val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback() {
    override fun onComplete() {
        // Leaves edit mode on the handler's thread once the save has finished.
        fragment.mHandler.post(LockTimeoutRunnable(this))
    }

    override fun onSyncError(result: ErrorDetail?) {
        CeNoteFragment.LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted", null)
        if (result != null) {
            when (result.code) {
                // Both codes reset the edit state and release the lock; other codes do nothing.
                3, 2 -> {
                    fragment.resetEditState()
                    releaseSyvoTro()
                }
            }
        } else {
            // Only a null result goes to the base handler.
            super.onSyncError(result)
        }
    }

    open fun releaseSyvoTro() {
        // Acts only when this account still holds the note's lock, so a repeat call is a no-op.
        if (fragment.getAccount().getSyvoTroManager().hasLock(fragment.getNoteGuid())) {
            CeNoteFragment.LOG.debug("lock:note lock time out -- releasing the lock", null)
            // Cancels the timer first so it cannot fire again after the release.
            fragment.cancelLockTimer()
            fragment.getAccount().getSyvoTroManager().releaseLock(fragment.getNoteGuid())
            fragment.getAccount().getSyvoTroManager().notifyLockReleased(fragment.getNoteGuid(), fragment.mNotebookGuid, fragment.mIsLinked, null)
        }
    }
}
