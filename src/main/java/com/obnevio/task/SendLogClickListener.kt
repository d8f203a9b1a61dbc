/*
 * Handles the confirm button of the log dialog: it dismisses the dialog and, only when the host
 * activity implements ActivityExitable, runs a SendLogTask bound to it on the thread-pool
 * executor; otherwise nothing is sent.
 */
package com.obnevio.task

import android.content.DialogInterface
import android.os.AsyncTask
import com.evernote.ui.ActivityExitable
import com.evernote.util.SendLogTask

internal class SendLogClickListener(private val fragment: TaskProfileFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        fragment.let {
            val activity = it.activity
            if (activity is ActivityExitable) {
                val task = SendLogTask(activity)
                task.attachActivity(activity)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }
}
