/*
 * Single-method contract that takes a tag id, an attachment and a position list.
 */
package app.composer

import com.evernote.note.composer.Attachment

interface AttachmentInserter {
	fun insertAttachment(tagId: String?, attachment: Attachment?, position: List<Double?>?)
}
