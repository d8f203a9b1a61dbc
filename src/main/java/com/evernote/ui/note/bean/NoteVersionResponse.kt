/*
 * Response bean with a code, a more-results flag and a list of NoteVersion that starts empty
 * rather than null.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep

@Keep
class NoteVersionResponse {
    var code = 0
    var more = false
    var data: ArrayList<NoteVersion> = arrayListOf()
}
