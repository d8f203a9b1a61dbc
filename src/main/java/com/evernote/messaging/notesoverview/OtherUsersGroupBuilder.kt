/*
 * Groups shared items by contact name, gathering unnamed or unresolved contacts under one
 * other-users label. Before any reversal, that label sorts after the named contacts.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import app.account.ContactType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.oldEverTask.R

internal class OtherUsersGroupBuilder(context: Context, util: MessageUtil) :
        NoteGroupBuilder(util, TextMatchComparator(context.getString(R.string.other_users)), true) {

    private val otherUsersLabel = context.getString(R.string.other_users)

    override fun itemKey(item: SharedWithMeItem) =
            item.getContactName()?.let { contactName ->
                if (contactName.isBlank() || (item.getContactId() == item.getContactName() && item.getContactType() != ContactType.EMAIL))
                    otherUsersLabel
                else
                    item.getContactName()
            } ?: otherUsersLabel
}
