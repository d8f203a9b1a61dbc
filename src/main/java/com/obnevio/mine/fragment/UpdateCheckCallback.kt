/*
 * Reacts to an update check result. Both outcomes refresh the fragment's version display and show
 * a toast, in opposite order, with a different message for each.
 */
package com.obnevio.mine.fragment

import com.evernote.util.ToastUtils
import com.evernote.util.UpdateChecker
import com.obnevio.oldEverTask.R

class UpdateCheckCallback(private val fragment: MineFragment) : UpdateChecker.UpdateCallback {
    override fun onUpdateFound() {
        ToastUtils.showShortResource(R.string.new_update)
        fragment.onVersionRefresh()
    }

    override fun onNoUpdate() {
        fragment.onVersionRefresh()
        ToastUtils.showShortResource(R.string.redesign_toast_no_upgrade)
    }
}
