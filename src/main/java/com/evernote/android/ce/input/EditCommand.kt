/*
 * A mutable record of one InputConnection call: a type plus generic int, text and object slots
 * that hold its arguments. Instances come from a shared pool through obtain and are meant to go
 * back through the Collection.recycle extension once consumed. Because pooled objects are reused,
 * a caller must not keep a reference after recycling, since a later obtain may overwrite it.
 */
package com.evernote.android.ce.input

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

/**
 * All properties are var so pooled instances can be refilled; the generated equals and hashCode
 * cover all ten, so two distinct pooled commands with the same payload compare equal.
 */
data class EditCommand(
        var type: EditCommandType,
        var firstInt: Int = 0,
        var secondInt: Int = 0,
        var text: CharSequence? = null,
        var completion: CompletionInfo? = null,
        var action: String? = null,
        var keyEvent: KeyEvent? = null,
        var correction: CorrectionInfo? = null,
        var contentInfo: Any? = null,
        var bundle: Bundle? = null
) {

    /**
     * The trailing comment on each constant names the InputConnection method it stands for; which
     * slots carry that method's arguments is decided by the code that fills and reads the command.
     */
    enum class EditCommandType {
        BEGIN_BATCH_EDIT, // InputConnection.beginBatchEdit()
        END_BATCH_EDIT, // InputConnection.endBatchEdit()
        SET_SELECTION, // InputConnection.setSelection(int, int)
        DELETE_SURROUNDING_TEXT, // InputConnection.deleteSurroundingText(int, int)
        FINISH_COMPOSING_TEXT, // InputConnection.finishComposingText()
        COMMIT_TEXT, // InputConnection.commitText(CharSequence, int)
        COMMIT_COMPLETION, // InputConnection.commitCompletion(CompletionInfo)
        SET_COMPOSING_REGION, // InputConnection.setComposingRegion(int, int)
        REQUEST_CURSOR_UPDATES, // InputConnection.requestCursorUpdates(int)
        DELETE_SURROUNDING_TEXT_IN_CODE_POINTS, // InputConnection.deleteSurroundingTextInCodePoints(int, int)
        SET_COMPOSING_TEXT, // InputConnection.setComposingText(CharSequence, int)
        CLEAR_META_KEY_STATES, // InputConnection.clearMetaKeyStates(int)
        PERFORM_PRIVATE_COMMAND, // InputConnection.performPrivateCommand(String, Bundle)
        SEND_KEY_EVENT, // InputConnection.sendKeyEvent(KeyEvent)
        COMMIT_CORRECTION, // InputConnection.commitCorrection(CorrectionInfo)
        COMMIT_CONTENT, // InputConnection.commitContent(InputContentInfo, int, Bundle)
        PERFORM_EDITOR_ACTION // InputConnection.performEditorAction(int)
    }

    companion object {

        /**
         * Reuses a pooled instance when one is idle and allocates otherwise. Callers should hand
         * events back through recycle once they are consumed.
         */
        fun obtain(type: EditCommandType,
                   firstInt: Int = 0,
                   secondInt: Int = 0,
                   text: CharSequence? = null,
                   completion: CompletionInfo? = null,
                   action: String? = null,
                   keyEvent: KeyEvent? = null,
                   correction: CorrectionInfo? = null,
                   contentInfo: Any? = null,
                   bundle: Bundle? = null): EditCommand {

            val pool = getPool()

            // acquire returns null when the pool is empty, so a fresh instance is built with just
            // the type and filled in below.
            val ev = pool.acquire() ?: EditCommand(type)

            // Every field is assigned, defaults included, so a reused instance keeps nothing from
            // its last use; for example a former COMMIT_TEXT obtained as SET_SELECTION ends with
            // text null.
            ev.type = type
            ev.firstInt = firstInt
            ev.secondInt = secondInt
            ev.text = text
            ev.completion = completion
            ev.action = action
            ev.keyEvent = keyEvent
            ev.correction = correction
            ev.contentInfo = contentInfo
            ev.bundle = bundle
            return ev
        }
    }
}
