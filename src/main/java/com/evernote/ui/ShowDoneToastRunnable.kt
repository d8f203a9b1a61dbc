/*
 * Posted to the UI thread once the business notebook count succeeds. It shows a short "done" toast
 * unless the activity has already been destroyed.
 */
package com.evernote.ui

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R

class ShowDoneToastRunnable(private val syncRunnable: BusinessNotebookSyncRunnable) : Runnable {
    override fun run() {
        if (!syncRunnable.clickListener.activity.isDestroyed) {
            ToastUtils.showResourceAtGravity(R.string.done, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
        }
    }
}
