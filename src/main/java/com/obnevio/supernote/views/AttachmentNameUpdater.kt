/*
 * Renames one attachment in storage. On subscribe, it sets the new filename and the dirty flag on
 * the note's resource rows whose hash matches the attachment's. It writes to the linked or the
 * regular resource table, depending on isLinked. It then emits the number of rows updated and
 * completes, running on whatever thread subscribes.
 */
package com.obnevio.supernote.views

import android.content.ContentValues
import app.ui.EnumConverter
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.Global

internal class AttachmentNameUpdater(
    private val isLinked: Boolean,
    private val newFilename: String,
    private val noteGuid: String?,
    private val attachment: Attachment
) :
    io.reactivex.ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Int>) {
        val accountInfo = Global.accountManager().account
        val writeHelper = accountInfo.providerWriter()

        // Both branches use the same values and the same filter; only the content URI differs. The
        // hash column is compared as hex text, so the attachment's hash bytes are converted to hex
        // for the argument.
        val updateCount: Int = if (isLinked) {
            val linkedResourceUri = ProviderUris.LinkedResourceUris.CONTENT_URI
            val contentValues = ContentValues()
            contentValues.put("filename", newFilename)
            contentValues.put("dirty", true)
            writeHelper.update(
                linkedResourceUri, contentValues,
                "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(noteGuid, EnumConverter.bytesToHex(attachment.hash))
            )
        } else {
            val uri = ProviderUris.ResourceUris.CONTENT_URI
            val contentValues = ContentValues()
            contentValues.put("filename", newFilename)
            contentValues.put("dirty", true)
            writeHelper.update(
                uri, contentValues,
                "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(noteGuid, EnumConverter.bytesToHex(attachment.hash))
            )
        }

        // When no row matched, a count of zero is still emitted before completion.
        emitter.onNext(updateCount)
        emitter.onComplete()
    }

}
