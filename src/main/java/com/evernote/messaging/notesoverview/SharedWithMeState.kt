/*
 * An immutable snapshot for rendering the Shared-with-me screen: it holds the groups and their
 * order, the active filter, which empty state to show, the showFle flag and whether content is
 * loading.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

data class SharedWithMeState(
    val attachmentGroups: List<MessageAttachmentGroup>,
    val order: MessageAttachmentGroupOrder,
    val renderedFilterItem: RenderedFilterItem?,
    val showEmptyState: Boolean,
    val showFilterEmptyState: Boolean,
    val showFle: Boolean,
    val isContentLoading: Boolean,
) {

    data class RenderedFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem?)

}
