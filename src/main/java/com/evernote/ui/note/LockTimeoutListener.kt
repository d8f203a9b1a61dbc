/*
 * Handles a note lock timeout after save and sync. On completion it posts a LockTimeoutRunnable to
 * the fragment handler, and on some sync errors it resets the edit state and releases the lock
 * directly.
 */
package com.evernote.ui.note

import app.errors2.ErrorDetail

/**
 * 笔记锁超时的时候，release笔记所持有的锁
 */
open internal class LockTimeoutListener(val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(fragment) {
    override fun onComplete() {
        fragment.mHandler.post(LockTimeoutRunnable(this))
    }

    override fun onSyncError(result: ErrorDetail?) {
        CeNoteFragment.LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted", null)
        // Codes 3 and 2 reset and release; any other non-null code is ignored, and only a null
        // result reaches the parent handler.
        if (result != null) {
            when (result.code) {
                3, 2 -> {
                    fragment.resetEditState()
                    releaseSyvoTro()
                }
            }
        } else {
            super.onSyncError(result)
        }
    }

    /**
     * Does nothing unless the cache manager reports the note guid as locked, so a call after the
     * lock is gone has no effect.
     */
    open fun releaseSyvoTro() {
        val syvoTro = fragment.getAccount().cacheManager
        if (syvoTro.isLocked(fragment.getNoteGuid())) {
            CeNoteFragment.LOG.debug("lock:note lock time out -- releasing the lock", null)
            // Stops the lock's renewal first so it cannot fire again after the release.
            syvoTro.removeAcquireCount(fragment.getNoteGuid())
            syvoTro.releaseLockAsync(fragment.getNoteGuid(), fragment.isLinked, fragment.isBusiness, null)
        }
    }
}
