/*
 * Reports a rich text note as changed if either the parent draft check or the editor's dirty state
 * says so.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment

/**
 * Rich Text 编辑器的 DraftChangeHandler
 */
internal class DraftCheckHandler(private val fragment: CeNoteFragment) : NewNoteFragment.DraftInterface() {

    /**
     * 1. 先做父类的检查;
     * 2. 检查 rich text 编辑器的脏标记;
     */
    override fun isContentChanged(): Boolean {
        // The editor check runs only when the parent check finds no change; blockingGet then
        // blocks the calling thread until the asynchronous dirty check gives its result.
        return if (super.isContentChanged()) true else {
            NewNoteFragment.LOGGER.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true", null)

            // 返回 verifyDirtyState 的异步调用结果
            return (fragment.mEditTextContent as RichTextComposerCe).verifyDirtyStateAsync().blockingGet() as Boolean
        }
    }
}
