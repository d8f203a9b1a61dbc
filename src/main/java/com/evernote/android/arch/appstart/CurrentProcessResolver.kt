package com.evernote.android.arch.appstart

import android.app.ActivityManager
import android.os.Process

/**
 * Resolves the running app process owner of the executing code.
 */
class CurrentProcessResolver(private val activityManager: ActivityManager) {

    /**
     * Returns the current process based on the running process PID, or null if it can't be found.
     */
    fun resolve(): AppProcess? {
        // Checks running app processes first, then up to 100 running services with the same PID.
        val applicationProcess = Process.myPid().run {
            activityManager.runningAppProcesses?.firstOrNull { it.pid == this }?.processName
                ?: activityManager.getRunningServices(100)
                    ?.firstOrNull { it.pid == this }?.process
        }

        return when {
            applicationProcess == null -> null
            // A name with ':' or a blank name maps to the forked process whose suffix it ends
            // with, or null if none matches.
            applicationProcess.isBlank() || applicationProcess.contains(":") -> {
                // blank or forked process name
                AppProcess.values()
                    .filter { it.forked }
                    .firstOrNull {
                        applicationProcess.endsWith(it.processName)
                    }
            }
            else -> AppProcess.MAIN
        }
    }
}
