/*
 * Handles a tap on the expired-task reminder badge: it records a click event, then opens the task
 * list screen titled with the expired-task string and keyed by "expired_task_id".
 */
package com.evernote.task.ui.fragment

import android.view.View

import com.evernote.client.tracker.Tracker2
import com.obnevio.oldEverTask.R
import com.obnevio.task.TaskActivity

internal class ReminderClickListener(private val outer : TaskHomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker2.track("listpage",  "reminder_click", "reminder_click", null)
        val context = outer.context
        val string = outer.getString(R.string.task_expired)
        TaskActivity.startTaskList(context, string, "expired_task_id")
    }
}
