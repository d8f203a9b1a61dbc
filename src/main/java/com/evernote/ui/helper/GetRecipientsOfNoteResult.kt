/*
 * Groups a note's share recipients into resolved-by-user-ID and unresolved maps.
 */
package com.evernote.ui.helper

data class GetRecipientsOfNoteResult(
        val recipientsResolvedByUserId: Map<Int, NoteCursorList.ShareRecipient>,
        val unresolvedRecipients: Map<Long, NoteCursorList.ShareRecipient>)
