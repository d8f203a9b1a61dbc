/*
 * Copies the current account's database file into the app's external files directory on a
 * background thread, then logs either where the copy went or why it failed.
 */
package com.evernote.ui

import app.support.StorageMigrator
import com.evernote.provider.AccountDatabaseHelper
import com.evernote.util.FileUtils
import java.io.File

class CopyDatabaseThread(private val clickListener: TestPreferenceClickListener) : Thread() {
    override fun run() {
        try {
            val dbFilePath = AccountDatabaseHelper.getDBFilePath2(clickListener.activity, clickListener.activity.account.info())
            val dbFile = File(dbFilePath)
            // When no database file exists, nothing is copied and nothing is logged.
            if (dbFile.exists()) {
                // The millisecond timestamp in the name, as in EvernoteDatabase_<millis>.sqlite,
                // keeps each copy from overwriting an earlier one.
                val target = File(StorageMigrator.getInstance().run { clickListener.activity.getExternalFilesDir(null) }?.path,
                        "EvernoteDatabase_${System.currentTimeMillis()}.sqlite")
                FileUtils.copyFile(dbFile, target)
                TestPreferenceActivity.log.debug("db file copied to: $target", null)
            }
        } catch (throwable: Exception) {
            // Any exception from locating or copying the file is only logged, and the thread then
            // ends.
            TestPreferenceActivity.log.error("Couldn't move DB", throwable)
        }
    }
}
