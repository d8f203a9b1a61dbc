package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import handler.CardHandler

/**
 * 分享时，保存完成的回调
 */
internal class ShareSaveCallback(private val fragment: CeNoteFragment, val callback: Runnable) : CeNoteFragment.SaveAndSyncCallback() {
    override fun onSaveAborted(result: CardHandler?) {
        CeNoteFragment.LOGGER.debug("onNoteShareClicked::onSaveAborted", null)
        if (result != null) {
            when (result.code) {
                3 -> {
                    // 中断操作并提示笔记为空
                    abort()
                    ToastUtils.showShortResource(R.string.note_is_empty_share)
                }
                2 -> {
                    // Code 2 still continues sharing.
                    callback.run()
                }
            }
        } else {
            super.onSaveAborted(result)
        }
    }

    override fun onBgSyncAborted() {
        CeNoteFragment.LOGGER.debug("onNoteShareClicked::onBgSyncAborted", null)
        // Without sync, sharing continues only if the fragment allows it; otherwise the user is
        // asked to retry.
        if (fragment.canShareWithoutSync()) {
            proceed()
        } else {
            super.onBgSyncAborted()
            ToastUtils.showShortResource(R.string.note_not_synced_try_again)
        }
    }
}
