/*
 * Reads a stored sort-order index and a boolean flag from PreferenceRegistry on every call, and
 * combines them into a MessageAttachmentGroupOrder.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.PreferenceRegistry;

public class GroupOrderSettings
{
    public MessageAttachmentGroupOrder getGroupOrder()
    {
        int sortOrderIndex = PreferenceRegistry.messageNotesOverviewSortByNew.value();
        boolean educateMeFirst = PreferenceRegistry.messageNotesOverviewGroupOrderFlag.value();
        if (sortOrderIndex >= MessageAttachmentGroup.SortOrder.values().length)
        {
            sortOrderIndex = 0; // stored index out of range: use the first sort order
        }
        // The stored value is a position in the SortOrder enum, so reordering the enum changes
        // what saved preferences mean. For example, a stored 5 with three values falls back to
        // index 0.
        return new MessageAttachmentGroupOrder(MessageAttachmentGroup.SortOrder.values()[sortOrderIndex], educateMeFirst);
    }
}
