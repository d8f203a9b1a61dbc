package com.evernote.task.ui.activity

import app.deeplink.TaskHomeInitializer

/**
 * Runs TaskHomeInitializer for the activity when its scheduled delay ends.
 */
class TaskHomeDelayedRunnable(private val activity: TaskHomeActivity) : Runnable {

    override fun run() {
        TaskHomeInitializer.initialize(activity)
    }
}
