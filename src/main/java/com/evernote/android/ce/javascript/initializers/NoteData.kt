package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The note the template gallery was opened for, and how: from a note, for a template series, from
 * a push notification. An empty guid means a new note.
 */
@Parcelize
data class NoteData(
    val guid: String,
    val notebookGuid: String,
    val launchFromNote: Boolean = false,
    val seriesId: String? = null,
    val subSeriesId: String? = null,
    val pushNotification: Boolean? = null
) : Parcelable {
    val isNewNote: Boolean get() = guid.isEmpty()
}
