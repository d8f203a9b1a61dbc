/*
 * Serializable request bean naming a note by uid, shard and guid, and carrying a snapshot, an
 * optional description and a map from string keys to lists of Long values; uid defaults to 0 and
 * the snapshot to empty.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RecoveryNoteRequest : Serializable {
    var uid: Long = 0
    var shard: String? = null
    var guid: String? = null
    var snapshot: String = ""
    var desc: String? = null

    var collaboraters = mutableMapOf<String, MutableList<Long>>()
}
