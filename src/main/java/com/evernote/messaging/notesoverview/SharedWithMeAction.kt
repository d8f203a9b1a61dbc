/*
 * A sealed set of user actions on the Shared-with-me screen: it covers sort direction and sort
 * type changes, item clicks, setting or clearing a filter, and running a search.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

sealed class SharedWithMeAction {
    data class ChangeSortOrder(val reverse: Boolean) : SharedWithMeAction()
    data class ChangeOrderType(val orderType: MessageAttachmentGroup.SortOrder) : SharedWithMeAction()
    /**
     * The clicked item is nullable, so any handler has to allow for a click with no item.
     */
    data class ItemClick(val item: SharedWithMeItem?) : SharedWithMeAction()
    object ClearFilter : SharedWithMeAction()
    data class ChangeFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem) : SharedWithMeAction()
    data class RunSearch(val searchTerm: String) : SharedWithMeAction()

}
