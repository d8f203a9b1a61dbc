/*
 * Routes taps on attachments in a note body for a CeNoteFragment. It records the tapped attachment
 * on the fragment, then opens images, edits files that can be edited, or opens everything else.
 */
package com.evernote.ui.note

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.util.MimeUtil

/**
 * 封装处理笔记正文中多媒体的点击
 */
internal class AttachmentClickHandler(private val fragment: CeNoteFragment) : NewNoteFragment.AttachmentClickListener() {
    /**
     * Every path returns true, so the tap counts as handled even when a version detail fragment
     * does nothing with it; z is passed on for images only.
     */
    override fun onAttachmentClick(attachment: Attachment, z: Boolean): Boolean {
        fragment.mSelectedAttachment = attachment
        if (fragment is VersionDetailFragment) {
            return true
        }

        val mimeType = attachment.mime

        when (mimeType) {
            "image/jpeg", "image/png", "image/bmp", "image/gif", "image/x-ms-bmp" -> {
                fragment.openAttachment(fragment.mSelectedAttachment, true, z)
            }
            else -> {
                if(!fragment.isReadOnly() && MimeUtil.canEdit(null, fragment.mSelectedAttachment.mime)){
                    fragment.editAttachment(fragment.mSelectedAttachment, z)
                }else {
                    fragment.openAttachment(fragment.mSelectedAttachment, true, false)
                }
            }
        }
        return true
    }
}
