/*
 * Builds tracking parameters holding one entry: the fragment's note guid under NOTE_ID.
 */
package com.evernote.ui.note

import tracking.event.CustomDimension

/**
 * 创建跟笔记Id相关的埋点参数
 */
internal class NoteIdParams(
    fragment: CeNoteFragment) : HashMap<CustomDimension, String>() {
    init {
        put(CustomDimension.NOTE_ID, fragment.getNoteGuid())
    }
}
