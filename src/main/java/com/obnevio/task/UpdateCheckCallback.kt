/*
 * Receives the result of the update check started by CheckUpdateClickListener: both outcomes
 * refresh the fragment's version label and show a short toast, either a new-update or a no-upgrade
 * message.
 */
package com.obnevio.task

import com.evernote.util.ToastUtils
import com.evernote.util.UpdateChecker
import com.obnevio.oldEverTask.R

class UpdateCheckCallback internal constructor(private val fragment: TaskProfileFragment) : UpdateChecker.UpdateCallback {
    override fun onUpdateFound() {
        ToastUtils.showShortResource(R.string.new_update)
        TaskProfileFragment.updateVersionLabel(fragment)
    }

    override fun onNoUpdate() {
        TaskProfileFragment.updateVersionLabel(fragment)
        ToastUtils.showShortResource(R.string.redesign_toast_no_upgrade)
    }
}
