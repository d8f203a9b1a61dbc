/*
 * Tells the editor's JavaScript to switch modes, passing the mode's value in single quotes so the
 * script receives a string literal.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.jsexec.JavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge
import com.evernote.note.composer.richtext.jsexec.exec

/** 模式切换*/
internal suspend fun toggleModel(jsBridge: NoteEditorBridge, mode: MindMapMode) {
    jsBridge.exec(
        CeCommand.MIND_MAP_SWITCH_MODE,
        "'${mode.value}'"
    )
}
