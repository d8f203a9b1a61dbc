/*
 * Maps each key of the developer screen to its action. The first four actions are created with
 * this listener and started with start(), the last with a fresh Thread. START_PROCESS instead runs
 * its runnable on the UI thread of the screen.
 */
package com.evernote.ui

import android.preference.Preference

/**
 * Starts the maintenance action that belongs to the clicked entry of the developer screen.
 */
class TestPreferenceClickListener(val activity: TestPreferenceActivity) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Returning true marks the click as handled; any other key returns false and leaves the
        // click to default handling.
        when (preference.key) {
            "DUMP_SIZES" -> DumpSizesThread(this).start()
            "COPY_DATABASE" -> CopyDatabaseThread(this).start()
            "RESET_PROMOS" -> ResetPromoThread(this).start()
            "SYNC_BUSINESS_NOTEBOOKS" -> Thread(BusinessNotebookSyncRunnable(this)).start()
            "START_PROCESS" -> activity.runOnUiThread(EvernoteProcessRunnable(activity))
            else -> return false
        }
        return true
    }

    companion object {
        @JvmField
        val KEYS = arrayOf("DUMP_SIZES", "COPY_DATABASE", "RESET_PROMOS", "SYNC_BUSINESS_NOTEBOOKS", "START_PROCESS")
    }
}
