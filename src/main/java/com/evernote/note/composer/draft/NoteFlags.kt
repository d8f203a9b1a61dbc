package com.evernote.note.composer.draft

import android.content.Context
import com.evernote.client.AccountInfo2

/**
 * Small per-note values kept on the device (such as when a note was last shared to Qzone), stored
 * in the account's preferences under the note's guid.
 */
class NoteFlags(
    private val noteGuid: String?,
    private val notebookGuid: String?,
    private val isLinked: Boolean,
    private val info: AccountInfo2,
) {
    fun put(context: Context, key: String, value: String) {
        context.getSharedPreferences("note_flags_" + info.getUserId(), Context.MODE_PRIVATE).edit()
            .putString(noteGuid + "_" + key, value)
            .apply()
    }
}
