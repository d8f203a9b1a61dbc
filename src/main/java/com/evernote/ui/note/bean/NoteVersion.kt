/*
 * Serializable bean, kept from shrinking, for one note version: a snapshot, an optional
 * description, a timestamp, a map from string keys to lists of Long values, and user details.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo
import java.io.Serializable

@Keep
class NoteVersion : Serializable {
    @Keep
    class Desc : Serializable {
        var type: String = ""
        var ts: Long = 0
    }

    var desc: String? = null
    var snapshot: String = ""
    var ts: Long = 0

    var uids = mutableMapOf<String, MutableList<Long>>()
    var userInfos:MutableList<UserInfo> = mutableListOf()
}
