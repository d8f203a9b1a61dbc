/*
 * Logs at info level which app process received a theme broadcast. It logs only when the intent
 * carries the dark theme boolean extra. A null intent, or one without that extra, is ignored.
 */
package com.evernote.android.arch.appstart.theming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import activity2.ActivityProvider
import android.util.Log
import app.log2.LogRouter
import com.evernote.android.arch.appstart.AppProcess

/**
 * Receives theme change broadcasts and logs the process they arrived in.
 */
class ThemeChangeBroadcastReceiver(private val process: AppProcess, private val
        visibilityTracker: ActivityProvider)
    : BroadcastReceiver() {
    companion object {
        const val defaultFlags: Int = 0
    }

    override fun onReceive(context: Context, intent: Intent?) {
        intent?.takeIf { it.hasExtra("ThemeChangeBroadcastReceiver.DARK_THEME") }?.run {
            val isDark = getBooleanExtra("ThemeChangeBroadcastReceiver.DARK_THEME", false)
            // Checking isLoggable first means the message string is built only when info logging
            // is enabled.
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(Log.INFO, null, null, "Current process $process")
            }
        }
    }
}
