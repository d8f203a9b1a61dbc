package com.evernote.ui.note

import android.text.TextUtils
import app.content.ContentClass
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Reads, off the main thread, whether the note is a rich-text (RTE) note. Such a note may become a
 * template whatever its attachments are, unless it holds ink (see CeNoteFragment.updateTemplateItem).
 */
internal class TemplateCheckSource(private val fragment: CeNoteFragment) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        val contentClass = fragment.getAccount().notes().getContentClass(fragment.getGuid(), fragment.isLinked)
        emitter.onSuccess(TextUtils.equals(contentClass, ContentClass.PESO_RTE.value))
    }
}
