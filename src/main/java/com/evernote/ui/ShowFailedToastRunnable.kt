/*
 * Posted to the UI thread when the business notebook count throws. It shows a short "operation
 * failed" toast unless the activity has already been destroyed.
 */
package com.evernote.ui

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R

class ShowFailedToastRunnable(private val syncRunnable: BusinessNotebookSyncRunnable) : Runnable {
    override fun run() {
        if (!syncRunnable.clickListener.activity.isDestroyed) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
        }
    }
}
