package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent

/** Checks made before an entry point hands an intent on to another screen. */
object ActivityLaunchHelper {

    /**
     * Whether [intent] resolves to a screen that [activity] can start (in a new task when
     * [newTask]); the request code and [forResult] don't change which screen that is.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun canLaunch(activity: Activity, requestCode: Int, forResult: Boolean, intent: Intent, newTask: Boolean): Boolean {
        val target = Intent(intent)
        if (newTask) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return target.resolveActivity(activity.packageManager) != null
    }
}
