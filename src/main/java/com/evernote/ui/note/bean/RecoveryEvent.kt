/*
 * Data class carrying content, its NoteVersion and draft resources; every field can be null, and
 * equality compares all three.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.note.composer.draft.DraftResource

@Keep
data class RecoveryEvent(
    var content: String?,
    var noteVersion: NoteVersion?,
    var resources: ArrayList<DraftResource>?
)
