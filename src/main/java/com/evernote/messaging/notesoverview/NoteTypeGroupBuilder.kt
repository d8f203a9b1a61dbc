/*
 * Splits shared items into two groups, notes and notebooks, labelled from string resources. The
 * groups are ordered with DualTextComparator and are never reversed.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import app.message.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.oldEverTask.R

internal class NoteTypeGroupBuilder(context: Context, util: MessageUtil) :
        NoteGroupBuilder(util, DualTextComparator(context.getString(R.string.notes), context.getString(R.string.notebooks)), false) {

    private val notesLabel = context.getString(R.string.notes)
    private val notebooksLabel = context.getString(R.string.notebooks)

    /**
     * Any attachment type other than NOTE lands in the notebooks group.
     */
    override fun itemKey(item: SharedWithMeItem) =
        if (item.getType() == AttachmentType.NOTE)
            notesLabel
        else
            notebooksLabel

    /**
     * The label itself becomes the group key and title, so groupKey is never called.
     */
    override fun usesRawKey() = true
}
