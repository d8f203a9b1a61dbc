/*
 * Continues or stops a share after the save and sync that come before it. It runs the given
 * callback when code 2 arrives and shows toasts when sharing cannot go on.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import app.errors2.ErrorDetail

/**
 * 分享时，保存完成的回调
 */
internal class ShareSaveCallback(private val fragment: CeNoteFragment, val callback: Runnable) : CeNoteFragment.SaveAndSyncCallback(fragment) {
    override fun onSyncError(result: ErrorDetail?) {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onSaveAborted", null)
        // result?.code is null for a null result, so that case and any unlisted codes fall to the
        // parent handler.
        when (result?.code) {
            3 -> {
                // 中断操作并提示笔记为空
                cancel()
                ToastUtils.showShortResource(R.string.note_is_empty_share)
            }
            2 -> {
                callback.run()
            }
            else -> super.onSyncError(result)
        }
    }

    override fun onSyncFailed() {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onBgSyncAborted", null)
        // Without sync, sharing continues only for a note the service already has; otherwise the user is
        // asked to retry.
        if (fragment.isUploaded()) {
            finish()
        } else {
            super.onSyncFailed()
            ToastUtils.showShortResource(R.string.note_not_synced_try_again)
        }
    }
}
