/*
 * Base for builders that fetch shared items and bucket them into titled groups. groupNotes turns
 * the filter into a sender id or attachment type, then queries MessageUtil. It keys each item by
 * itemKey, passed through groupKey unless usesRawKey is true. Groups other than date groups are
 * then sorted by the comparator, and reversed only when reverseOrder and the order's reverse flag
 * are both set.
 */
package com.evernote.messaging.notesoverview

import app.message.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import java.util.Comparator

internal abstract class NoteGroupBuilder protected constructor(
    private val messageUtil: MessageUtil,
    private val noteGroupComparator: Comparator<MessageAttachmentGroup> = GroupKeyComparator.BY_KEY,
    private val reverseOrder: Boolean = true
) {

    fun groupNotes(filterText: String, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {
        // Each entry pairs the growing item list with a template group. The insertion order kept
        // here is the order that date groups return.
        val groups = LinkedHashMap<String, Pair<MutableList<SharedWithMeItem>, MessageAttachmentGroup>>()
        // -1 means no sender filter; it changes only for SHARED_BY_USER with a non-null sender.
        var senderId = -1
        val attachType = when (filterItem.filterType) {
            SharedWithMeFilterFragment.FilterType.NOTES -> AttachmentType.NOTE
            SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> AttachmentType.NOTEBOOK
            SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                filterItem.sender?.let { sender -> senderId = sender.userId }
                null
            }
            else -> null
        }
        val items = messageUtil.getSharedWithMeItems(filterText, order, senderId, attachType)
        for (item in items) {
            item.run {
                // Items with a null itemKey, or with a null groupKey when groupKey is used, join
                // no group.
                val itemKey = itemKey(this)
                itemKey?.let { key ->
                    val attachmentKey = if (usesRawKey()) key else groupKey(item, key)
                    attachmentKey?.let {
                        val group =
                            groups
                                .getOrPut(it) {
                                    // The template's key is the first item's item key and its
                                    // title is the group key. For dates, that key is the first
                                    // item's sentAt text.
                                    mutableListOf<SharedWithMeItem>() to MessageAttachmentGroup(emptyList(), key, it)
                                }
                        group.first.add(item)
                    }
                }
            }
        }

        val groupList =
                groups.values.map {
                    it.second.copy(items = it.first)
                }
        // Date groups keep the order in which the items were queried
        val sorted =
            if (this !is DateGroupBuilder) {
                groupList.sortedWith(noteGroupComparator)
                    .let {
                        // OtherUsersGroupBuilder passes true, so a reversed order flips its
                        // groups. NoteTypeGroupBuilder passes false, so its groups never flip.
                        if (reverseOrder && order.reverse)
                            it.reversed()
                        else
                            it
                    }
            } else
                groupList

        return sorted
    }

    protected open fun groupKey(item: SharedWithMeItem, key: String): String? = null

    protected abstract fun itemKey(item: SharedWithMeItem): String?

    protected open fun usesRawKey() = this !is DateGroupBuilder

    /**
     * Compares group keys case-sensitively; this is the comparator used when a subclass passes
     * none.
     */
    private class GroupKeyComparator : Comparator<MessageAttachmentGroup> {

        override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup) =
            o1.key.compareTo(o2.key)

        companion object {
            val BY_KEY = GroupKeyComparator()
        }
    }
}
