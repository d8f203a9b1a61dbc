package com.evernote.ui.helper

import com.evernote.client.Account

/**
 * A progress of -1 is the default when no progress value is given.
 */
data class SyncStatus(val account: Account,
                      val progress: Int = -1,
                      val status: Int = 0,
                      val lowMemory: Boolean = false,
                      val statusMsg: String? = null,
                      val notebookName: String? = null) {

    /** The status text, under the name the sync settings page reads it by. */
    val message: String? get() = statusMsg
}
