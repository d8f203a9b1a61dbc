/*
 * Binds the rows of a TagsCursor to list item views, choosing between a plain list, a hierarchy
 * layout that shows a child-tag count, and rows that open a new group with a header. The adapter
 * owns the current cursor; swapCursor closes the old one under a lock, installs the new one and
 * refreshes the list. For each row, getView moves the shared cursor to that row and decides
 * whether the row needs a header, in some modes by also visiting the neighbouring rows. It then
 * reuses or inflates a view, fills a TagItem holder from the cursor and styles the row from the
 * fragment's shortcut and selection state. The click listeners hand that holder to the fragment,
 * and TagItem can also be copied or round-tripped through a Bundle.
 */
package com.evernote.ui.tags

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.room.types.ItemType
import com.evernote.client.Account
import com.evernote.ui.helper.TagNoteCountList
import com.evernote.util.AppServices
import com.evernote.util.TabletDetector
import com.evernote.util.SystemServices
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import datasource.TagsCursor
import logging.Logger2
import android.utils.getThemeColor
import android.utils.resolveResourceId
import java.util.Locale

/**
 * Adapter for the tags list; the constructor reads the account's business flag and name, sets the
 * initial view mode and caches three theme colours before any row is drawn.
 */
open class TagsListAdapter(@JvmField internal val activity: Activity,
                           account: Account,
                           @JvmField internal val fragment: TagsListFragment?,
                           private var cursor: TagsCursor?,
                           viewMode: Int,
                           private var sectionsEnabled: Boolean) : BaseAdapter() {

    companion object {
        @JvmField
        protected val LOG = Logger2(TagsListAdapter::class.java.simpleName, null)

        /**
         * Kept in the companion object, so they are shared by every adapter instance and
         * overwritten each time a new adapter is constructed.
         */
        private var accentColor = 0
        private var primaryTextColor = 0
        private var tertiaryTextColor = 0
    }

    /**
     * Returned by getViewTypeCount and recomputed by updateViewMode whenever the mode changes.
     */
    private var viewTypeCount = 0
    private var viewMode = 0
    /**
     * Guards swapCursor so that closing the old cursor and installing the new one happen as one
     * step.
     */
    private val lock = Any()

    /**
     * Relies on getView having stored the row's TagItem as the view's tag; the fragment!! means a
     * click on an adapter built without a fragment throws.
     */
    private val tagClickListener = View.OnClickListener { v ->
        val item = v.tag as TagItem
        fragment!!.onTagClick(item)
    }

    /**
     * Attached only to child_tag_layout in mode 3, and only the row position is forwarded, not the
     * holder.
     */
    private val childTagsClickListener = View.OnClickListener { v ->
        val item = v.tag as TagItem
        fragment!!.onChildTagsClick(item.position)
    }
    /**
     * Returning true consumes the long press, so the fragment's long-click handling is the whole
     * reaction to it.
     */
    private val tagLongClickListener = View.OnLongClickListener { v ->
        val item = v.tag as TagItem
        fragment!!.onTagLongClick(item)
        true
    }

    private val pluralsFormatter: PluralFormatter
    /**
     * True for business accounts; in sections mode it selects the notebook-type header logic over
     * the plain-row path.
     */
    private var linked: Boolean = false
    private val inflater: LayoutInflater
    private var businessName: String? = null

    init {
        val c = Evernote.getAppContext()
        // Resolves the plural formatter through the component locator from the application
        // context; it is used for the note count in mode 3.
        pluralsFormatter = ComponentLocator.find(c, PluralFormatterProvider::class.java).getFormatter()
        val ai = account.getAccountInfo()
        linked = ai.isBusinessAccount()
        // businessName is only fetched for business accounts; otherwise it stays null, and a
        // business header would then read "Unknown".
        if (linked) {
            businessName = ai.getBusinessName()
        }
        // Must run after linked is set, because updateViewMode reads linked and sectionsEnabled.
        updateViewMode(viewMode)
        inflater = SystemServices.getLayoutInflater(activity)

        activity.getResources()

        // Resolved once from the activity theme and reused by getView to colour the title and
        // count text of every row.
        accentColor = activity.getThemeColor(R.attr.accentGreen)
        primaryTextColor = activity.getThemeColor(R.attr.typePrimary)
        tertiaryTextColor = activity.getThemeColor(R.attr.typeTertiary)
    }

    /**
     * Used on the first character of a tag name: "7" gives true, "a" gives false, and "-" gives
     * false because toInt throws on a lone sign.
     */
    private fun isNumeric(q: String): Boolean {
        return try {
            q.toInt()
            true
        } catch (nfe: NumberFormatException) {
            false
        }
    }

    /**
     * Moves the shared cursor to the position and looks up the count item by the row's guid; it
     * returns null when there is no cursor or the move fails.
     */
    override fun getItem(position: Int): TagNoteCountList.CountItem? {
        val c = cursor
        return if (c != null && c.moveToPosition(position)) {
            c.getItem(c.getGuid())
        } else null
    }

    /**
     * Ids are simply row positions, which hasStableIds reports as stable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return viewTypeCount
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    // view modes: 2 = plain list, 3 = tag hierarchy, otherwise alphabetical sections
    private fun updateViewMode(viewMode: Int) {
        // Stores the mode and sets the view type count: mode 1 gives 2, any other mode gives 1, so
        // mode 3 gives 1.
        this.viewMode = viewMode
        if (sectionsEnabled) {
            viewTypeCount = if (linked) 2 else 1
        }
        viewTypeCount = if (viewMode == 1) 2 else 1
    }

    /**
     * Closes the previous cursor unless it is already closed, and only logs a failure to close it.
     * The view mode is updated only when the new cursor is non-null, so swapping in null keeps the
     * old mode, and getCount then reports 0 after the refresh.
     */
    fun swapCursor(newCursor: TagsCursor?,
                   viewType: Int, useSections: Boolean) {
        synchronized(lock) {
            if (cursor != null && !cursor!!.isClosed()) {
                val c = cursor
                try {
                    c!!.close()
                } catch (e: Throwable) {
                    LOG.error("", e)
                }

            }
            cursor = newCursor
            sectionsEnabled = useSections
            if (newCursor != null) {
                updateViewMode(viewType)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Changes no views by itself; the new setting takes effect on the next getView, for example
     * after swapCursor or notifyDataSetChanged.
     */
    fun setUseSections(useSections: Boolean) {
        this.sectionsEnabled = useSections
    }

    /**
     * An adapter without a cursor reports an empty list.
     */
    override fun getCount(): Int {
        val c = cursor ?: return 0
        return c.getCount()
    }

    /**
     * Branches first on sectionsEnabled, then on linked or on the view mode. Every branch either
     * prepares viewItem or sets it to null when the cursor cannot be moved, and the shared fill-in
     * code below then uses whatever view results. c!! requires a cursor to be present.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val c = cursor
        var viewItem = convertView as ViewGroup?

        if (sectionsEnabled) {
            // A failed move leaves viewItem null, so the fill-in step falls back to convertView.
            if (!c!!.moveToPosition(position)) {
                LOG.error("invalid pos:" + position, null)
                viewItem = null
            } else {
                c.getGuid()

                if (!linked) {
                    if (viewItem != null) {
                        val viewHolder = viewItem.getTag() as TagItem
                        // A recycled view is kept only if its holder marks a plain row (type 1)
                        // and its layout matches the mode. Mode 3 needs child_tag_layout and every
                        // other mode must lack it, so a hierarchy view recycled into mode 2 is
                        // dropped and re-inflated.
                        if (viewHolder.viewType != 1 || viewMode == 3 && viewItem.findViewById<View>(R.id.child_tag_layout) == null || viewMode != 3 && viewItem.findViewById<View>(R.id.child_tag_layout) != null) {
                            viewItem = null
                        } else {
                            // reuse
                            viewHolder.reset()
                        }
                    }

                    if (viewItem == null) {

                        // Mode 3 uses the hierarchy row layout that contains child_tag_layout;
                        // every other mode uses the plain row layout.
                        viewItem = if (viewMode == 3) {
                            inflater.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                        } else {
                            inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                        }

                        val viewHolder = TagItem()

                        viewHolder.viewType = 1

                        viewItem.setTag(viewHolder)
                    }
                } else {

                    // In the business-account path, a row gets a header when the cursor flags it
                    // as last in its group, or when the notebook type changes to or from 3
                    // relative to the previous row. For example, a previous type of 1 and a
                    // current type of 3 gives a header, while 1 followed by 2 does not.
                    var newHeader = false
                    var moved = true
                    val isFirstInGroup = c.isFirstInGroup()
                    val isLastInGroup = c.isLastInGroup()
                    val notebookType: Int = c.getType() // 1=PERSONAL 2=SHARED 3=BUSINESS

                    if (isLastInGroup) {
                        newHeader = true
                    } else if (c.moveToPosition(position - 1)) {
                        val tmpNotebookType = c.getType()
                        if (tmpNotebookType != notebookType && (tmpNotebookType == 3 || notebookType == 3)) {
                            newHeader = true
                        }
                    } else {
                        LOG.error("cursor could not be moved to prev-pos:" + (position - 1), null)
                        moved = false
                    }
                    // The next row is only checked to see whether the cursor can reach it; if it
                    // cannot, the view is dropped.
                    if (moved && !isFirstInGroup) {
                        if (c.moveToPosition(position + 1)) {
                            c.getType()
                        } else {
                            LOG.error("cursor could not be moved to next-pos:" + position + 1, null)
                            moved = false
                        }
                    }

                    // Returning the cursor to position is required because the fill-in code below
                    // reads name, guid and counts from the cursor's current row.
                    if (!moved) {
                        viewItem = null
                    } else if (c.moveToPosition(position)) {

                        if (viewItem != null) {
                            val viewItemType = (viewItem.getTag() as TagItem).viewType

                            // Layout must match the mode (child_tag_layout present only in mode
                            // 3), and the holder type must match the header decision (2 for a
                            // header, 1 for a plain row); otherwise a new view is inflated.
                            if (viewMode == 3 && viewItem.findViewById<View>(R.id.child_tag_layout) == null || viewMode != 3 && viewItem.findViewById<View>(R.id.child_tag_layout) != null) {
                                viewItem = null
                            }

                            if (newHeader && viewItemType != 2 || !newHeader && viewItemType != 1) {
                                viewItem = null
                            }
                        }

                        if (viewItem == null) {

                            // Header rows get holder type 2 and plain rows get type 1, which the
                            // reuse checks compare against on later calls.
                            if (newHeader) {

                                viewItem = if (viewMode == 3) {
                                    inflater.inflate(R.layout.tag_list_tag_item_with_header, parent, false) as ViewGroup
                                } else {
                                    inflater.inflate(R.layout.tags_list_item_header_v6, parent, false) as ViewGroup
                                }
                                val viewHolder = TagItem()
                                viewHolder.viewType = 2

                                viewItem.setTag(viewHolder)
                            } else {
                                viewItem = if (viewMode == 3) {
                                    inflater.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                                } else {
                                    inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                                }
                                val viewHolder = TagItem()
                                viewHolder.viewType = 1

                                viewItem.setTag(viewHolder)
                            }
                        }

                        if (newHeader) {
                            // Types 1 and 2 share the personal-tags label, and any other type
                            // shows the business name. A null label shows "Unknown", and the text
                            // is upper-cased with the default locale.
                            val label = if (notebookType == 1 || notebookType == 2)
                                activity.getString(R.string.personal_tags)
                            else
                                businessName
                            (viewItem!!.findViewById<View>(R.id.header_title) as TextView).setText(if (label == null) "Unknown" else label.uppercase(Locale.getDefault()))
                        }
                    } else {
                        LOG.error("cursor could not be moved to pos-again:" + position, null)
                        viewItem = null
                    }
                }
            }
        } else {
            if (!c!!.moveToPosition(position)) {
                LOG.error("cursor could not be moved to pos:" + position, null)
                viewItem = null
            } else {
                // Plain list mode: only type-1 views without child_tag_layout are reused, and no
                // header is ever shown.
                if (viewMode == 2) {

                    if (viewItem != null) {

                        val viewHolder = viewItem.getTag() as TagItem

                        if (viewHolder.viewType != 1 || viewItem.findViewById<View>(R.id.child_tag_layout) != null) {
                            viewItem = null
                        } else {
                            viewHolder.reset()
                        }
                    }

                    if (viewItem == null) {

                        viewItem = inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                        val viewHolder = TagItem()
                        viewHolder.viewType = 1
                        viewItem.setTag(viewHolder)
                    }
                } else if (viewMode == 3) {

                    // In this mode a header is shown when the cursor flags the row as last in its
                    // group and the cursor is not at its end.
                    c.isFirstInGroup()
                    val isLastInGroup = c.isLastInGroup()
                    val newHeader = !c.isAtEnd() && isLastInGroup

                    if (viewItem != null) {

                        val viewHolder = viewItem.getTag() as TagItem

                        if (newHeader) {
                            // Hierarchy views of both kinds must contain child_tag_layout, and
                            // their holder type must match the header decision to be reused.
                            if (viewHolder.viewType != 2 || viewItem.findViewById<View>(R.id.child_tag_layout) == null) {
                                viewItem = null
                            } else {
                                // Reuse
                                viewHolder.reset()
                            }
                        } else {
                            if (viewHolder.viewType != 1 || viewItem.findViewById<View>(R.id.child_tag_layout) == null) {
                                viewItem = null
                            } else {
                                // Reuse
                                viewHolder.reset()
                            }
                        }
                    }

                    if (viewItem == null) {

                        if (newHeader) {

                            viewItem = inflater.inflate(R.layout.tag_list_tag_item_with_header, parent, false) as ViewGroup
                            val viewHolder = TagItem()
                            viewHolder.viewType = 2

                            viewItem.setTag(viewHolder)
                        } else {
                            viewItem = inflater.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                            val viewHolder = TagItem()
                            viewHolder.viewType = 1

                            viewItem.setTag(viewHolder)
                        }
                    }

                    if (newHeader) {
                        // The header text comes from the cursor's header title, upper-cased with
                        // the default locale, or "Unknown" when there is none.
                        val hdr = c.getHeaderTitle()
                        (viewItem!!.findViewById<View>(R.id.header_title) as TextView).setText(if (hdr == null) "Unknown" else hdr.uppercase(Locale.getDefault()))
                    }
                } else {
                    // Alphabetical mode: each tag falls into a bucket given by its upper-cased
                    // first letter, and all names starting with a digit share the "#" bucket.
                    var newHeader = false
                    var moved = true
                    val isLastInGroup = c.isLastInGroup()
                    val isFirstInGroup = c.isFirstInGroup()
                    // A null name becomes a single space, so taking the first character still
                    // works and the bucket becomes " ".
                    val tagname = c.getName() ?: " "

                    // For example, "2019 plans" falls into "#" and "apple" falls into "A".
                    val alphabeticIndex: String = if (isNumeric(tagname.substring(0, 1))) {
                        "#"
                    } else {
                        tagname.substring(0, 1).uppercase(Locale.getDefault())
                    }
                    // A header is shown when the row is flagged last in its group, or when the
                    // previous row's bucket differs. For example, "Apple" followed by "banana"
                    // gives A then B, so the row gets a header. An empty previous name leaves
                    // newHeader false.
                    if (isLastInGroup) {
                        newHeader = true
                    } else if (c.moveToPosition(position - 1)) {
                        val prevTagname = c.getName()
                        if (!TextUtils.isEmpty(prevTagname)) {
                            val prevAlphabeticIndex = if (isNumeric(prevTagname!!.substring(0, 1))) "#" else prevTagname.substring(0, 1).uppercase(Locale.getDefault())
                            newHeader = !TextUtils.equals(prevAlphabeticIndex, alphabeticIndex)
                        }
                    } else {
                        LOG.error("cursor could not be moved to prev-pos:" + (position - 1), null)
                        moved = false
                    }
                    // As in the business path, the next row is only checked for reachability; a
                    // failed move drops the view.
                    if (moved && !isFirstInGroup) {
                        if (c.moveToPosition(position + 1)) {
                            val nextTagname = c.getName()
                            if (!TextUtils.isEmpty(nextTagname)) {
                                val nextAlphabeticIndex = if (isNumeric(nextTagname!!.substring(0, 1))) "#" else nextTagname.substring(0, 1).uppercase(Locale.getDefault())
                                TextUtils.equals(nextAlphabeticIndex, alphabeticIndex)
                            }
                        } else {
                            LOG.error("cursor could not be moved to next-pos:" + position + 1, null)
                            moved = false
                        }
                    }
                    if (!moved) {
                        viewItem = null
                    } else if (c.moveToPosition(position)) {
                        var viewHolder: TagItem? = null
                        if (viewItem != null) {
                            viewHolder = viewItem.getTag() as TagItem
                            val viewItemType = viewHolder.viewType

                            // A recycled view is kept only when this whole condition is false;
                            // otherwise a new view of the right kind is inflated below.
                            if (newHeader && viewItemType != 2 || viewItemType != 1 || viewItem.findViewById<View>(R.id.child_tag_layout) != null) {
                                viewItem = null
                            }
                        }
                        if (viewItem == null) {
                            if (newHeader) {
                                viewItem = inflater.inflate(R.layout.tags_list_item_header_v6, parent, false) as ViewGroup
                                val newHolder = TagItem()
                                newHolder.viewType = 2

                                viewItem.setTag(newHolder)
                            } else {
                                viewItem = inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                                val newHolder = TagItem()
                                newHolder.viewType = 1

                                viewItem.setTag(newHolder)
                            }
                        } else {
                            // reset clears the recycled holder's row data but keeps viewType, so
                            // the holder still describes the layout it belongs to.
                            viewHolder?.reset()
                        }

                        // The header shows the bucket itself, such as "A" or "#".
                        if (newHeader) {
                            (viewItem!!.findViewById<View>(R.id.header_title) as TextView).setText(alphabeticIndex)
                        }
                    } else {
                        LOG.error("cursor could not be moved to pos-again:" + position, null)
                        viewItem = null
                    }
                }
            }
        }

        //fill in item;
        val item: View
        // When no view was prepared, the recycled convertView is returned unchanged; the !!
        // requires that one was supplied.
        if (viewItem == null) {
            item = convertView!!
        } else {
            item = viewItem
            val viewHolder = viewItem.getTag() as TagItem
            // The cursor is back on position here. The type is mapped onto the flags, where 3
            // marks business, 2 shared and 1 personal, and the rest of the row is copied into the
            // holder that the listeners pass to the fragment.
            val type = c!!.getType()
            viewHolder.isBusiness = type == 3
            viewHolder.isShared = type == 2
            viewHolder.isPersonal = type == 1
            viewHolder.position = position
            viewHolder.name = c.getName()
            viewHolder.guid = c.getGuid()
            viewHolder.parentGuid = c.getParentGuid()
            viewHolder.noteCount = c.getNoteCount()
            viewHolder.notebookGuid = c.getNotebookGuid()
            (item.findViewById<View>(R.id.title) as TextView).setText(viewHolder.name)

            val ivShortCut = item.findViewById<View>(R.id.shortcut_icon) as ImageView
            if (fragment != null && fragment.isShortcutVisible()) {
                ivShortCut.setVisibility(View.VISIBLE)
                // Shortcuts are keyed as the tag item type value, "_" and the guid. A tag found in
                // the shortcut map gets a green icon tint; any other tag gets the transparent
                // colour filter.
                val key_tag = ItemType.TAG.value + "_" + viewHolder.guid
                val shortCutItems = AppServices.accountManager().getAccount().thumbnailHelper.getShortcuts()
                val shortCutIconColor = activity.getResources().getColor(R.color.transparent)
                ivShortCut.setColorFilter(if (shortCutItems?.containsKey(key_tag) == true) activity.getResources().getColor(R.color.redesign_color_green) else shortCutIconColor, PorterDuff.Mode.SRC_ATOP)
                ivShortCut.setImageResource(R.drawable.redesign_vd_action_shortcut)
            } else {
                ivShortCut.setVisibility(View.GONE)
            }
            ivShortCut.setOnClickListener(TagShortcutClickListener(this, viewHolder, ivShortCut))

            val tvNoteCount = item.findViewById<View>(R.id.note_count) as TextView
            // Mode 3 shows a plural note count and, when the cursor reports children, the
            // child-tag count. Otherwise the child layout is hidden and its tag and listener are
            // cleared, so a recycled view cannot fire a stale child click.
            if (viewMode == 3) {
                tvNoteCount.setText(pluralsFormatter.format(R.string.plural_note_count, "N", viewHolder.noteCount.toString()))

                val childTagLayout = item.findViewById<View>(R.id.child_tag_layout)
                val tvChildTagsCount = childTagLayout.findViewById<View>(R.id.child_tags) as TextView
                val nChildTags = c.getChildCount()
                if (nChildTags > 0) {
                    childTagLayout.setVisibility(View.VISIBLE)
                    tvChildTagsCount.setText(nChildTags.toString())
                    childTagLayout.setTag(viewHolder)
                    childTagLayout.setOnClickListener(childTagsClickListener)
                } else {
                    childTagLayout.setVisibility(View.GONE)
                    childTagLayout.setTag(null)
                    childTagLayout.setOnClickListener(null)
                }
            } else {
                // Every mode other than 3 formats the count through a fragment string, which
                // requires a non-null fragment.
                tvNoteCount.text = fragment!!.getString(R.string.redesign_tags_note_count, viewHolder.noteCount)
            }


            item.setOnClickListener(tagClickListener)
            item.setOnLongClickListener(tagLongClickListener)

            // fragment!! here makes a fragment mandatory for any filled row, even though the
            // shortcut branch above checks it for null.
            val selectedTagItem = fragment!!.getSelectedTag()

            val root = item.findViewById<View>(R.id.lyt_item)
            val title = item.findViewById<View>(R.id.title) as TextView
            val countText = item.findViewById<View>(R.id.note_count) as TextView

            // Shortcut-mode selection takes precedence and marks the row with the accent colour
            // while leaving it unselected. Otherwise the fragment's selected tag, matched by guid,
            // selects lyt_item, or the whole item when that child is missing. Each branch sets
            // colours and the selected state again because views are recycled.
            if (fragment != null && fragment.isShortcutVisible()
                    && fragment.getSelectedMap() != null
                    && fragment.getSelectedMap()!!.containsKey(viewHolder.guid)) {
                root!!.isSelected = false
                title.setTextColor(accentColor)
                countText.setTextColor(accentColor)
            } else if (fragment!!.isSelectedTagVisible() && selectedTagItem != null && selectedTagItem.guid != null && selectedTagItem.guid == viewHolder.guid) {
                title.setTextColor(primaryTextColor)
                countText.setTextColor(tertiaryTextColor)
                if (root != null) {
                    root.isSelected = true
                } else {
                    item.isSelected = true
                }
            } else {
                title.setTextColor(primaryTextColor)
                countText.setTextColor(tertiaryTextColor)
                if (root != null) {
                    root.isSelected = false
                } else {
                    item.isSelected = false
                }
            }
        }


        // On tablets lyt_item gets the theme's primary background drawable; the ripple hotspot
        // listener is applied on every device.
        val highlightChild = item.findViewById<View>(R.id.lyt_item)
        if (TabletDetector.isTablet() && highlightChild != null) {
            highlightChild.setBackgroundResource(activity.resolveResourceId(R.attr.bgPrimaryDrawable))
        }

        ViewUtils.setRippleHotspotListener(highlightChild)
        return item
    }

    /**
     * View holder stored as each row view's tag: viewType 1 marks a plain row and 2 a header row,
     * while the remaining fields mirror the cursor row filled in by getView.
     */
    class TagItem {

        var viewType = 0

        var position = 0
        var name: String? = null
        var guid: String? = null
        var parentGuid: String? = null
        var noteCount = 0
        var notebookGuid: String? = null
        var isPersonal: Boolean = false
        var isShared: Boolean = false
        var isBusiness: Boolean = false

        /**
         * Clears everything except viewType, which has to keep describing the layout that the
         * holder is attached to.
         */
        fun reset() {
            position = 0
            name = null
            parentGuid = null
            noteCount = 0
            notebookGuid = null
            guid = null
            isPersonal = false
            isShared = false
            isBusiness = false
        }

        /**
         * Builds a separate holder with every field copied, so a later reset of the recycled
         * view's holder does not change the copy.
         */
        fun clone(): TagItem {
            val itemCopy = TagItem()
            itemCopy.viewType = this.viewType
            itemCopy.name = this.name
            itemCopy.guid = this.guid
            itemCopy.parentGuid = this.parentGuid
            itemCopy.noteCount = this.noteCount
            itemCopy.notebookGuid = this.notebookGuid
            itemCopy.isPersonal = this.isPersonal
            itemCopy.isShared = this.isShared
            itemCopy.isBusiness = this.isBusiness
            itemCopy.position = this.position
            return itemCopy
        }

        /**
         * Writes every field into the given bundle under fixed keys and returns that same bundle,
         * so calls can be chained.
         */
        fun toBundle(bundle: Bundle): Bundle {
            bundle.putInt("TAG_ITEM_INFO_VIEW_TYPE", viewType)
            bundle.putString("TAG_ITEM_INFO_TAG_NAME", name)
            bundle.putString("TAG_ITEM_INFO_TAG_GUID", guid)
            bundle.putString("TAG_ITEM_INFO_PARENT_TAG_GUID", parentGuid)
            bundle.putInt("TAG_ITEM_INFO_TAG_NOTE_COUNT", noteCount)
            bundle.putString("TAG_ITEM_INFO_NOTEBOOK_GUID", notebookGuid)
            bundle.putBoolean("TAG_ITEM_INFO_IS_PERSONAL", isPersonal)
            bundle.putBoolean("TAG_ITEM_INFO_IS_SHARED", isShared)
            bundle.putBoolean("TAG_ITEM_INFO_IS_BUSINESS", isBusiness)
            bundle.putInt("TAG_ITEM_INFO_POS", position)

            return bundle
        }

        companion object {

            @JvmStatic
            fun fromBundle(bundle: Bundle): TagItem? {
                val viewType = bundle.getInt("TAG_ITEM_INFO_VIEW_TYPE", 0)
                if (viewType == 0) {
                    return null
                }

                val item = TagItem()
                item.viewType = viewType
                item.name = bundle.getString("TAG_ITEM_INFO_TAG_NAME")
                item.guid = bundle.getString("TAG_ITEM_INFO_TAG_GUID")
                item.parentGuid = bundle.getString("TAG_ITEM_INFO_PARENT_TAG_GUID")
                item.noteCount = bundle.getInt("TAG_ITEM_INFO_TAG_NOTE_COUNT")
                item.notebookGuid = bundle.getString("TAG_ITEM_INFO_NOTEBOOK_GUID")
                item.isPersonal = bundle.getBoolean("TAG_ITEM_INFO_IS_PERSONAL")
                item.isShared = bundle.getBoolean("TAG_ITEM_INFO_IS_SHARED")
                item.isBusiness = bundle.getBoolean("TAG_ITEM_INFO_IS_BUSINESS")
                item.position = bundle.getInt("TAG_ITEM_INFO_POS")
                return item
            }
        }
    }
}
