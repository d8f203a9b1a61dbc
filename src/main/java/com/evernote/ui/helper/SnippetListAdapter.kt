/*
 * Renders notes as an expandable list of cards, with group headers, normal note rows and reminder
 * rows with checkboxes, from a NoteCursorList whose groups hold flat offsets into its rows. Row
 * binding reads the helper on the UI thread and asks ThumbnailLoader for snippet text and
 * thumbnails. The loader reports back through onResult, which rebinds the matching holder by guid.
 * Tag strings are built on a background worker under the shared lock and cached in tagStrings; a
 * delayed message 100 on the outer handler follows each new string. swapHelper replaces the
 * helper, groups and sections together, and release frees the loader and placeholder bitmaps.
 */
package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.annotation.VisibleForTesting

import com.evernote.AppPreferences
import com.evernote.PreferenceRegistry
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.ui.NoteListFragment
import com.evernote.ui.ViewOptionsHelper
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.widget.StringListTextView
import com.evernote.ui.widget.SvgImageView
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.util.CollectionUtil
import com.evernote.util.DurationUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.MemoryUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ViewUtils
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.content.ContentClass
import app.notebook.AppUtils
import logging.Logger2
import app.util.flags.FlagBits
import display.DisplayUtils
import android.utils.getThemeColor
import android.utils.resolveResourceId

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Adapter for an expandable list that also serves SectionIndexer positions and receives thumbnail
 * and snippet results from the ThumbnailLoader it creates in init with itself as callback. Child
 * positions are mapped to helper rows through each group's startOffset.
 */
open class SnippetListAdapter(
        protected var activity: Activity,
        protected var account: Account,
        protected var listFragment: SearchResultsView,
        protected var avatarViewers: Map<String, HashMap<Int, RecipientEntry>>,
        protected var handler: Handler,
        helper: CursorListBase,
        protected var showExtraInfo: Boolean
): BaseExpandableListAdapter(), SectionIndexer, ThumbnailLoader.ThumbnailCallbackResult
{

    companion object {
        /**
         * Shared logger; the worker handler and both click listeners write their caught exceptions
         * here.
         */
        @JvmField protected val log = Logger2(SnippetListAdapter::class.java.simpleName, null)
    }

    // When true, normal rows show the checkmark image and a checked or unchecked background; when
    // false the checkmark is hidden. Setting it does not refresh the list by itself.
    @JvmField protected var selectionMode = false
    // Applied only in getChildViewSpecial, where it is combined with canUpdateContent on every
    // bind.
    private var interactionDisabled = false // Disables the reminder checkbox and date of the reminder rows

    // Holder stored as the tag of an inflated group header. getGroupView matches the tag's exact
    // class before reusing a header view.
    private class GroupViewHolder2 {
        var container: ViewGroup? = null
        lateinit var titleView: TextView
        /**
         * Found only in the search-results header layout; for other headers it stays null and is
         * never touched.
         */
        var countView: TextView? = null
    }

    // Holder for reminder rows. Because it extends SnippetViewHolder, both child view methods
    // compare the exact tag class and do not use an is check, so the two row kinds are never
    // reused for each other.
    private class ReminderViewHolder: SnippetViewHolder() {
        lateinit var checkBox: CheckBox
    }

    // Decoded once in init and shown while a real image thumbnail loads; release recycles it and
    // sets it to null.
    protected var thumbnailPlaceholder: Bitmap? = null
    protected var videoPlaceholder: Bitmap? = null
    // The current helper; null after release or after swapHelper(null). onResult and
    // handleWorkerMessage return early on null.
    protected var noteHelper: NoteCursorList? = null
    // Set in init and cleared in release. Most methods dereference it with !!, so calling them
    // after release throws.
    protected var snippetLoader: ThumbnailLoader?
    protected var tagStrings = ConcurrentHashMap<String, String>()
    // Bit set read from preferences by loadViewOptions; ViewOptionsHelper decides the images, text
    // and tag bits, and bit 16 controls the size label.
    private var viewOptions = 0
    // Date formatter given to each helper through setDateStrategy before its date strings are
    // read.
    private var imageCache: DurationUtil.TimeFormatter
    protected lateinit var inflater: LayoutInflater
    protected var imageWidth = 0
    // Single highlighted note; a normal row is drawn selected when its guid equals this or when it
    // is checked.
    @JvmField protected var selectedGuid: String? = null

    // One fast-scroll section. position is its header's index in the flattened list of headers
    // plus children, and the label is always a single space.
    class Section(var label: String, var position: Int) {
        override fun toString(): String {
            return label
        }
    }

    // Rebuilt from groups whenever groups change. It is null when swapHelper gets a null helper,
    // and the section methods then throw on !!.
    @JvmField protected var sections: Array<Section>? = arrayOf()
    // Monitor shared by the worker handler, release, swapHelper and the group accessors, so a
    // helper swap never overlaps a tag query. Java monitors are reentrant, so isValidGroup may run
    // while a caller already holds it.
    protected val lock = Object()

    // Created once in init and reused for every row; the same span object is set again on each
    // bind's new Spannable.
    protected lateinit var tertiaryColorSpan: ForegroundColorSpan
    protected lateinit var boldSpan: StyleSpan

    /**
     * The IDs of the notes that are checked
     */
    @JvmField protected var checkedGuids: Set<String> = HashSet()

    /**
     * The IDs of the reminder rows that are shown as selected
     */
    @JvmField protected var selectedGuids: Set<String> = HashSet()

    private lateinit var pluralsFormatter: PluralFormatter
    // Group sections of noteHelper, replaced together with sections in swapHelper.
    protected var groups: List<NoteCursorList.GroupSection>? = null
    // Runs on BackgroundLooper's thread. Each message is handled while holding lock, so it waits
    // for any helper swap or release in progress. Exceptions are logged and not rethrown, which
    // keeps the looper alive.
    protected val workerHandler = object : Handler(BackgroundLooper.getLooper()) {
        override fun handleMessage(msg: Message) {
            synchronized(lock) {
                try {
                    handleWorkerMessage(msg)
                } catch (e: Exception) {
                    log.error("mWorkerHandler" + e.toString(), e)
                }
            }
        }
    }
    // Set in init; it opens the due-date action for the reminder row position stored in the view's
    // note_position tag.
    protected lateinit var noteMenuClickListener: View.OnClickListener
    // Set in init; it toggles the task checkbox for the reminder row position stored in the view's
    // note_position tag.
    protected lateinit var noteClickListener: View.OnClickListener

    // Reads the saved view options, which default to 6 when none are stored. Called in init and on
    // every swapHelper, so a change in preferences shows up after the next swap.
    private fun loadViewOptions(): Int {
        log.debug("getViewOptions - called", null)
        return AppPreferences.getAppPreferences(activity)
                .getInt("NoteListFragmentVIEW_OPTIONS", 6)
    }

    // Attached only to image thumbnails. It returns false, so hover events go on to the view's
    // default handling.
    private var hoverListener: View.OnHoverListener = object : View.OnHoverListener {
        override fun onHover(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

    // Shows or hides the whole error row: the holder, its icon and its text.
    private fun setErrorVisibility(holder: SnippetViewHolder, visibility: Int) {
        holder.errorHolder.visibility = visibility
        holder.errorIconView.visibility = visibility
        holder.errorTextView.visibility = visibility
    }

    // Applies a loader result to one holder. Bit 2 of kind resets contentView to the spannable
    // prefix kept from the last bind and then appends the trimmed text when the text option is on.
    // Bit 1 puts the cached thumbnail in with 8dp rounded corners. So kind 3 does both. If text
    // came back empty and an image arrived, the title may grow to two lines.
    private fun bindSnippetText(guid: String, kind: Int, holder: SnippetViewHolder, viewOptions: Int) {
        // kind is a bit mask: 2 = snippet text loaded, 1 = thumbnail loaded
        var path: String? = null
        var hadSnippetText = false
        if (kind == 2 || kind and 2 == 2) {
            path = snippetLoader!!.getThumbnailPath(guid)
            if (path != null) {
                // Trims every char up to and including space, so control characters at either end
                // go as well.
                path = path.trim { it <= ' ' }
                holder.contentView.text = holder.contentSpannable
                if (ViewOptionsHelper.hasTextOption(viewOptions)) {
                    holder.contentView.append(path)
                    hadSnippetText = path.isNotEmpty()
                    // the bind hid the line while it was empty
                    if (hadSnippetText) {
                        holder.contentView.visibility = View.VISIBLE
                    }
                }
            }
        }
        // A thumbnail is applied only when bit 1 is set and the loader reports one; a null cached
        // bitmap leaves the current image in place.
        if ((kind == 1 || kind and 1 == 1) && snippetLoader!!.hasThumbnail(guid)) {
            val t = snippetLoader!!.getCachedThumbnail(guid)
            if (t != null) {
                holder.pictureView.setImageBitmap(AppUtils.roundCorners(t, DisplayUtils.dpToPx(activity, 8f)))
                if (path != null && !hadSnippetText) {
                    holder.titleView.setSingleLine(false)
                    holder.titleView.maxLines = 2
                }
            }
        }
    }

    // Loader callback for a finished load. With a SnippetViewHolder payload it binds that holder
    // directly, but only if the holder still shows this guid, since recycled views may hold
    // another note by now. Without one it searches the visible rows of the list for a holder with
    // the guid and stops at the first match.
    override fun onResult(guid: String, kind: Int, payload: Any?) {
        if (noteHelper == null || snippetLoader == null) {
            return // shutting down
        }

        try {
            // Exact class match: reminder holders, a subclass, are never updated here.
            if (payload != null && payload.javaClass == SnippetViewHolder::class.java) {
                val holder = payload as SnippetViewHolder
                if (holder.guid != guid) {
                    return
                }
                bindSnippetText(guid, kind, holder, viewOptions)
                return
            }
            val listView = listFragment.getListView() as ViewGroup?
            if (listView != null) {
                // In a DragSortListView each row is wrapped, so the holder is the tag of the
                // wrapper's first child.
                val isFolderList = listView is DragSortListView
                for (i in 0 until listView.childCount) {
                    var child = listView.getChildAt(i)
                    if (isFolderList && child is ViewGroup && child.childCount > 0) {
                        child = child.getChildAt(0)
                    }
                    if (child.tag != null && child.tag.javaClass == SnippetViewHolder::class.java) {
                        val holder = child.tag as SnippetViewHolder
                        if (holder.guid != null && holder.guid!!.equals(guid)) {
                            bindSnippetText(guid, kind, holder, viewOptions)
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            log.error("onSnippetLoaded()", e)
        }
    }

    // Maps each group to the flat index of its header row. groups only count children, so every
    // earlier header shifts the index by one. Example: groups with startOffsets 0, 3 and 7 give
    // section positions 0, 4 and 9. groups must be set before this is called.
    fun buildSections(): Array<Section> {
        val sections = ArrayList<Section>()
        var i = 0
        for (groupSection in groups!!) {
            val section = Section(" ", groupSection.startOffset + i)
            sections.add(section)
            // Each group adds its header row to the flat list
            i++
        }
        return sections.toTypedArray()
    }

    @VisibleForTesting
    private open class SnippetViewHolder {
        @VisibleForTesting
        lateinit var titleView: TextView
        lateinit var dateAndSizeView: TextView
        @VisibleForTesting
        lateinit var contentView: TextView
        var contentSpannable: Spannable? = null
        lateinit var pictureView: ImageView
        lateinit var progressBar: ProgressBar
        lateinit var videoOverlayView: ImageView
        lateinit var syncStatusView: ImageView
        lateinit var checkmarkView: ImageView
        lateinit var itemContainer: LinearLayout
        lateinit var errorHolder: LinearLayout
        lateinit var errorIconView: SvgImageView
        lateinit var errorTextView: TextView
        lateinit var reminderDateView: TextView
        lateinit var reminderIconView: ImageView
        lateinit var tagTextView: StringListTextView
        lateinit var viewPresenceLayout: ViewPresenceLayout

        var guid: String? = null
    }

    /**
     * Release all the resources held by the note list adapter
     */
    fun release() {
        synchronized(lock) {
            snippetLoader!!.clear()
            snippetLoader = null
            handler.removeMessages(100)
            thumbnailPlaceholder!!.recycle()
            thumbnailPlaceholder = null
            videoPlaceholder!!.recycle()
            videoPlaceholder = null
            noteHelper = null
        }
    }

    // Read-only view of the account this adapter was built with.
    val account_: Account
        get() = account

    fun getViewOptions(): Int {
        return viewOptions
    }

    // SectionIndexer
    override fun getPositionForSection(section: Int): Int {
        val sections = sections!!
        return if (section >= sections.size) {
            val groups = groups!!
            val lastGroup = groups[groups.size - 1]
            lastGroup.startOffset + lastGroup.itemCount + groups.size
        } else sections[section].position
    }

    // Walks forward while the position is strictly past the next section's start and returns the
    // section before the one that stops it. With positions [0, 4, 9], position 5 passes 4 but not
    // 9 and gives 1, and position 0 gives 0.
    override fun getSectionForPosition(position: Int): Int {
        var section = 1
        while (section < sections!!.size) {
            if (position > sections!![section].position) {
                ++section
            } else {
                break
            }
        }
        return section - 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun getSections(): Array<Any>? {
        return sections as Array<Any>?
    }

    /**
     * Returns the flat position of the given group and child positions,
     * or -1 if the group position is not valid.
     */
    fun getFlatPosition(groupPos: Int, childPos: Int): Int {
        // Copied to a local so a concurrent swap cannot change the list between the check and the
        // lookup; the index ignores header rows.
        val groups = groups
        if (groups != null && CollectionUtil.isValidIndex(groupPos, groups)) {
            return groups[groupPos].startOffset + childPos
        }
        return -1
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getNoteGuid(pos: Int): Any? {
        val entityHelper = noteHelper!!.findSubHelper(pos)
        return if (entityHelper == null) null else entityHelper.helper
    }

    // Returns the note guid of the child's flat row, taken from the helper's secondary text.
    override fun getChild(groupPos: Int, childPos: Int): Any? {
        return noteHelper!!.getSecondaryText(groups!![groupPos].startOffset + childPos)
    }

    // Ids are child positions, so they repeat across groups and change when rows move.
    override fun getChildId(groupPos: Int, childPos: Int): Long {
        return childPos.toLong()
    }

    // Routes by getChildType: 2 is a normal note card and any other value is a reminder row.
    override fun getChildView(groupPos: Int, childPos: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val type = getChildType(groupPos, childPos)
        return when(type) {
            2 -> getChildViewNormal(groupPos, childPos, isLastChild, convertView, parent)
            else -> getChildViewSpecial(groupPos, childPos, isLastChild, convertView, parent)
        }
    }

    // Binds one note card. It reuses or inflates the view and works out checked and highlighted
    // state from the guid. It then resolves the sub helper that owns the flat row and fills sync,
    // reminder, tag, date, size, snippet and thumbnail parts. Missing tags or thumbnails are
    // queued for background loading and arrive later through handleWorkerMessage and onResult.
    protected open fun getChildViewNormal(groupPos: Int, childPos: Int, @Suppress("UNUSED_PARAMETER") isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        val viewOptions = viewOptions
        var v = convertView

        // Exact class match; a recycled reminder row, whose tag is a subclass, is dropped and a
        // new card is inflated.
        if (v != null && v.tag.javaClass != SnippetViewHolder::class.java) {
            v = null
        }

        var holder: SnippetViewHolder
        if (v == null) {
            v = inflater.inflate(R.layout.note_list_child_card_snippets, parent, false)
            holder = SnippetViewHolder()
            holder.pictureView = v.findViewById<ImageView>(R.id.picture)
            holder.progressBar = v.findViewById<ProgressBar>(R.id.progress_bar)
            holder.videoOverlayView = v.findViewById<ImageView>(R.id.video_overlay)
            holder.titleView = v.findViewById<TextView>(R.id.title)
            holder.dateAndSizeView = v.findViewById<TextView>(R.id.note_date_and_size)
            holder.contentView = v.findViewById<TextView>(R.id.content)
            holder.syncStatusView = v.findViewById<ImageView>(R.id.sync_status)
            holder.checkmarkView = v.findViewById<ImageView>(R.id.multiselect_checkmark_imageview)
            holder.itemContainer = v.findViewById<LinearLayout>(R.id.item_container)
            holder.errorHolder = v.findViewById<LinearLayout>(R.id.error_holder)
            holder.errorIconView = v.findViewById<SvgImageView>(R.id.error_icon)
            holder.errorTextView = v.findViewById<TextView>(R.id.error_text)
            holder.reminderDateView = v.findViewById<TextView>(R.id.reminder_date)
            holder.reminderIconView = v.findViewById<ImageView>(R.id.reminder_icon)
            holder.tagTextView = v.findViewById<StringListTextView>(R.id.tag_text)
            holder.viewPresenceLayout = v.findViewById<ViewPresenceLayout>(R.id.view_presence_layout)
            // Two avatar templates and a limit of two shown viewers are set only at inflate time,
            // since a reused view already has them.
            holder.viewPresenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_notelist, R.layout.view_presence_collapsed_notelist)
            holder.viewPresenceLayout.setMaxElementsToShow(2)
            v.tag = holder
            ViewUtils.setRippleHotspotListener(v)
        } else {
            holder = v.tag as SnippetViewHolder
        }

        // Flat row index without header rows, the same index that noteHelper and getFlatPosition
        // use.
        val flatPosition = groups!![groupPos].startOffset + childPos
        val noteGuid = noteHelper!!.getSecondaryText(flatPosition)
        val checked = checkedGuids.contains(noteGuid)
        // The row is highlighted when checked in selection mode or when it is the single selected
        // note.
        val highlighted: Boolean = checked or (selectedGuid != null && (selectedGuid == noteGuid))

        if (selectionMode) {
            if (checked) {
                val checkResourceId = activity.resolveResourceId(R.attr.circleCheckmarkButton)
                holder.checkmarkView.setImageResource(if (ErrorReporter.isFlowDevice()) R.drawable.vd_checkcircle_checked_flow else checkResourceId)
                holder.itemContainer.setBackgroundDrawable(activity.resources.getDrawable(R.mipmap.item_note_list_press))
            } else {
                holder.checkmarkView.setImageResource(if (ErrorReporter.isFlowDevice()) R.drawable.checkcircle_empty_flow else R.drawable.checkcircle_empty)
                holder.itemContainer.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.item_note_list))
            }
            holder.checkmarkView.visibility = View.VISIBLE
        } else {
            holder.checkmarkView.visibility = View.GONE
            holder.itemContainer.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.item_note_list))
        }

        // Padding of 18dp on every side is reset on each bind, so a recycled view never keeps
        // other padding.
        val paddingPx = DisplayUtils.dpToPx(activity, 18f)
        holder.itemContainer.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)

        v!!.isSelected = highlighted

        val showThumbnail = ViewOptionsHelper.hasImagesOption(viewOptions)
        val showSnippet = ViewOptionsHelper.hasTextOption(viewOptions)
        val entityHelper = noteHelper!!.findSubHelper(flatPosition)
        val helper: NoteCursorList
        val position: Int

        // findSubHelper gives the helper that owns this flat row and the row's offset inside it;
        // both are used for every read below.
        if (entityHelper != null) {
            helper = entityHelper.helper
            position = entityHelper.offset
        } else {
            ErrorReporter.reportCrash(Exception("NoteListAdapterSnippet.fillChildViewNormal(): " +
                    " failed to get notes helper id: it's null, from pos:" + flatPosition + " mEntityHelper of count:" + noteHelper!!.count))
            helper = noteHelper!!
            position = flatPosition
        }
        val guid = helper.getSecondaryText(position)
        holder.guid = guid

        val viewers: HashMap<Int, RecipientEntry>? = if (guid != null) { avatarViewers[guid] } else { null }
        if (guid == null) {
            ErrorReporter.reportCrash(Exception("NoteListAdapterSnippet.fillChildViewNormal(): pos:" + position + " is null in mEntityHelper of count:"
                    + noteHelper!!.count + " entityHelper of count:" + helper.count))
        }

        // Avatars come from the viewers map by guid. Without an entry they are cleared, unless the
        // fake view presence test preference is on, in which case the layout is left untouched.
        if (viewers != null) {
            holder.viewPresenceLayout.setViewers(viewers)
        } else if (!PreferenceRegistry.TestPrefs.testFakeViewPresence.getValue()) {
            // no viewers for this note, so clear the presence avatars
            holder.viewPresenceLayout.setViewers(null as Collection<RecipientEntry>?)
        }

        // The result of this call and of getNotebookGuid below is not used here.
        helper.getContentClass(position)
        if (showExtraInfo) {
            helper.getNotebookGuid(position)
        }
        // Thumbnail tags and listeners are cleared first, so a recycled view that now has no
        // thumbnail cannot act on another note's image.
        holder.pictureView.setTag(R.integer.note_position, null)
        holder.pictureView.setTag(R.integer.image_position, null)
        holder.pictureView.setOnClickListener(null)
        holder.pictureView.setOnHoverListener(null)
        holder.titleView.setSingleLine(false)
        holder.titleView.maxLines = 2
        holder.titleView.text = helper.getKey(position)
        holder.titleView.invalidate()

        // Any state flag wins and shows the sync error icon with the error row hidden. Otherwise a
        // dirty note gets the sync icon, and the error row is shown only when the account's sync
        // status is 1 and sync is on.
        if (FlagBits.hasAnyFlagSet(helper.getStateMask(position))) {
            holder.syncStatusView.setImageResource(R.drawable.ic_sync_error)
            holder.syncStatusView.visibility = View.VISIBLE
            setErrorVisibility(holder, View.GONE)
        } else if (helper.isDirty(position)) {
            holder.syncStatusView.setImageResource(R.drawable.ic_note_sync)
            holder.syncStatusView.visibility = View.VISIBLE
            val accountInfo = account.accountInfo()
            if (accountInfo != null && accountInfo.syncStatus.status == 1
                    && accountInfo.isSyncEnabled()) {
                setErrorVisibility(holder, View.VISIBLE)
            } else {
                setErrorVisibility(holder, View.GONE)
            }
        } else {
            setErrorVisibility(holder, View.GONE)
            holder.syncStatusView.visibility = View.GONE
        }

        // The date and icon show only for an undone reminder that has a reminder set; every other
        // case hides both.
        val reminder = helper.getReminder(position)
        if (reminder.isUndone) {
            if (reminder.isUndoneWithReminder) {
                val reminderDateString = helper.getReminderDateString(position)
                holder.reminderDateView.visibility = View.VISIBLE
                holder.reminderIconView.visibility = View.VISIBLE
                holder.reminderDateView.text = reminderDateString

            } else {
                holder.reminderDateView.visibility = View.GONE
                holder.reminderIconView.visibility = View.GONE
            }
        } else {
            holder.reminderDateView.visibility = View.GONE
            holder.reminderIconView.visibility = View.GONE
        }
        // Tags are shown from the cache. A missing entry queues a query; an empty entry means no
        // tags, so the line is hidden and nothing is queued.
        if (ViewOptionsHelper.hasTagOption(viewOptions) && guid != null) {
            val tagStr = tagStrings[guid]
            // -1 means the tags are already cached. Because the value is either position or -1,
            // every request that is sent goes to the front of the worker's queue.
            val requestPosition = if (tagStr == null) position else -1
            if (!TextUtils.isEmpty(tagStr)) {
                holder.tagTextView.visibility = View.VISIBLE
                holder.tagTextView.setStrings(tagStr!!.split(",").dropLastWhile { it.isEmpty() }.toTypedArray())
            } else {
                holder.tagTextView.visibility = View.GONE
            }

            var requestNotebookGuid: String? = null
            // Only a TagCursorAdapter helper passes its notebook guid as the request's extra text;
            // all other helpers pass null.
            if (helper is TagCursorAdapter) {
                requestNotebookGuid = helper.getNotebookGuid(position)
            }
            if (requestPosition != -1) {
                val m = workerHandler.obtainMessage(1,
                        SnippetRequest(helper.getSecondaryText(requestPosition), requestNotebookGuid))
                if (requestPosition == position) {
                    workerHandler.sendMessageAtFrontOfQueue(m)
                } else {
                    workerHandler.sendMessage(m)
                }
            }
        } else {
            holder.tagTextView.visibility = View.GONE
        }
        // The size label needs bit 16 of the view options and is left out whenever showExtraInfo
        // is set.
        val showSize = viewOptions and 16 == 16 && !showExtraInfo
        helper.setDateStrategy(imageCache)
        val sb = StringBuilder()
        val dateAndSize = StringBuilder()
        // When sorting by creation date, the date string of kind 2 is always used. Otherwise kind
        // 3 is tried first and kind 2 is used if it comes back empty.
        var dateTimeString: String?
        if (helper.getSortCriteria() == NoteCursorList.SortCriteria.BY_DATE_CREATED_19 ||
                helper.getSortCriteria() == NoteCursorList.SortCriteria.BY_DATE_CREATED_91) {
            dateTimeString = helper.getDateString(position, 2)
        } else {
            dateTimeString = helper.getDateString(position, 3)
            if (TextUtils.isEmpty(dateTimeString)) {
                dateTimeString = helper.getDateString(position, 2)
            }
        }

        var size: String? = null
        if (showSize) {
            // Only positive sizes are formatted, so a size of zero or an unknown size shows the
            // date alone.
            val sz = account.notesHelper().getNoteSize(holder.guid)
            if (sz > 0) {
                size = MemoryUtils.formatKilobytes(sz)
            }
        }

        // sb is still empty at this point, so startPos and stopPos are both 0 and the tertiary
        // span below covers no text.
        val startPos = sb.length
        if (!TextUtils.isEmpty(size)) {
            // When sorting by size the size comes first, as size | date; otherwise the order is
            // date | size.
            if (helper.getSortCriteria() == NoteCursorList.SortCriteria.BY_NOTE_SIZE) {
                dateAndSize.append(size).append(" | ").append(dateTimeString)
                holder.dateAndSizeView.text = dateAndSize
            } else {
                holder.dateAndSizeView.text = dateAndSize.append(dateTimeString).append(" | ").append(size).toString()
            }
        } else {
            holder.dateAndSizeView.text = dateTimeString
        }
        val stopPos = sb.length
        // Column 16 holds the content class name; notes of the DALTETRO class get the daltetro
        // label as the start of the content line.
        val isDaltetro = ContentClass.forName(helper.getString(position, 16)).hasPrefix(ContentClass.DALTETRO)

        if (isDaltetro) {
            sb.append(activity.getString(R.string.daltetro))
        }

        holder.contentView.setText(sb.toString(), TextView.BufferType.SPANNABLE)
        val spannedText = holder.contentView.text as Spannable
        spannedText.setSpan(tertiaryColorSpan, startPos, stopPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isDaltetro) {
            // Starting at stopPos + 1 leaves the first character of the daltetro label outside the
            // bold span.
            spannedText.setSpan(boldSpan, stopPos + 1, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Kept so that bindSnippetText can restore this prefix before it appends snippet text that
        // arrives later.
        holder.contentSpannable = spannedText

        // The loader's cached text wins; column 30 of the helper is the fallback. Either one is
        // appended only when the text option is on.
        var snippet = snippetLoader!!.getThumbnailPath(guid)
        if (snippet == null) {
            snippet = helper.getString(position, 30)
        }
        if (snippet != null) {
            snippet = snippet.trim { it <= ' ' }
            if (snippet.isNotEmpty() && showSnippet) {
                holder.contentView.append(snippet)
            }
        }
        if (!selectionMode) {
            // Set the max lines depending on the number of lines of title text
            holder.contentView.maxLines = if (holder.titleView.lineCount > 1) 2 else 3
        }
        holder.contentView.ellipsize = TextUtils.TruncateAt.END
        // The line is hidden when neither the label nor the snippet added any text.
        holder.contentView.visibility = if (TextUtils.isEmpty(holder.contentView.text.toString())) View.GONE else View.VISIBLE
        // Column 26 names the thumbnail; a value starting with image or video picks the hover and
        // overlay handling below.
        val noteThumbnail = helper.getString(position, 26)
        if (showThumbnail && !TextUtils.isEmpty(noteThumbnail)) {
            var bitmap = snippetLoader!!.getThumbnail(guid, noteThumbnail)
            val thumbnailRequested: Boolean
            holder.pictureView.visibility = View.VISIBLE
            // The note and image position tags and the holder are read by the click listeners
            // attached on the next lines.
            holder.pictureView.setTag(R.integer.note_position, flatPosition)
            holder.pictureView.setTag(R.integer.image_position, 0)
            holder.pictureView.setTag(R.integer.snippet_holder, holder)
            holder.pictureView.setOnClickListener(NoteClickListener(this))
            holder.pictureView.setOnLongClickListener(NoteLongClickListener(this))
            if (noteThumbnail!!.startsWith("image")) {
                holder.progressBar.visibility = View.GONE
                holder.pictureView.setOnHoverListener(hoverListener)
            }
            holder.videoOverlayView.visibility = View.GONE
            // With no cached bitmap, a placeholder for the type is shown and a load is queued. The
            // holder travels with the request as payload, and onResult rebinds it only if its guid
            // has not changed.
            if (bitmap == null) {
                if (noteThumbnail.startsWith("video")) {
                    holder.videoOverlayView.visibility = View.GONE
                    bitmap = videoPlaceholder
                } else {
                    bitmap = thumbnailPlaceholder
                }
                thumbnailRequested = true
            } else {
                // The video overlay appears only over a real video thumbnail and never over the
                // placeholder.
                if (noteThumbnail.startsWith("video")) {
                    holder.videoOverlayView.visibility = View.VISIBLE
                }
                thumbnailRequested = false
            }
            holder.pictureView.setImageBitmap(AppUtils.roundCorners(bitmap, DisplayUtils.dpToPx(activity, 8f)))
            if (thumbnailRequested) {
                // Columns 31, 32 and 7 are passed to the loader with the guid and thumbnail name,
                // and message 1 is the load request that cancelPendingLoads removes.
                snippetLoader!!.enqueueMessage(1,
                        guid, noteThumbnail, helper.getString(position, 31),
                        helper.getInt(position, 32),
                        helper.getInt(position, 7), holder)
            }
        } else {
            holder.pictureView.visibility = View.GONE
            holder.videoOverlayView.visibility = View.GONE
        }

        // Smaller title when only the lowest view options are enabled
        if (viewOptions < 2) {
            holder.titleView.setTextAppearance(activity, R.style.snippet_title_small)
        }
        return v!!
    }

    // Binds a reminder row: title, due date, checkbox and strike-through, with completed state
    // taken from the database or from the fragment's in-memory state. The checkbox and due date
    // are wired to the click listeners only when the content can be updated, and a row the
    // fragment reports as selected slides in.
    protected open fun getChildViewSpecial(groupPos: Int, childPos: Int, @Suppress("UNUSED_PARAMETER") isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        var v = convertView

        if (v != null && ReminderViewHolder::class.java != v.tag.javaClass) {
            v = null
        }

        var holder: ReminderViewHolder
        if (v == null) {
            v = inflater.inflate(R.layout.note_list_child_card_snippets_reminder, parent, false)
            holder = ReminderViewHolder()
            holder.checkBox = v.findViewById<CheckBox>(R.id.checkbox)
            holder.titleView = v.findViewById<TextView>(R.id.title)
            holder.dateAndSizeView = v.findViewById<TextView>(R.id.note_date_and_size)
            holder.contentView = v.findViewById<TextView>(R.id.content)
            v.tag = holder
        } else {
            holder = v.tag as ReminderViewHolder
        }

        val flatPosition = groups!![groupPos].startOffset + childPos
        // Reminder rows read from the helper's reminder cache, so the flat position is mapped to a
        // cache position first; every read below uses that position.
        val position = noteHelper!!.getReminderCachePosition(flatPosition)
        holder.titleView.text = noteHelper!!.getKey(position)
        holder.titleView.ellipsize = TextUtils.TruncateAt.END
        holder.titleView.maxLines = 1
        holder.titleView.setSingleLine(true)
        val guid = noteHelper!!.getSecondaryText(position)
        holder.guid = guid
        val taskDueDate = noteHelper!!.getTaskDueDate(position)
        var taskCompleteDate = noteHelper!!.getTaskCompleteDate(position)
        // A due date of 0 means no due date, so the date line is hidden.
        if (taskDueDate == 0L) {
            holder.contentView.visibility = View.GONE
        } else {
            val due = noteHelper!!.getReminderDateString(position).uppercase(Locale.getDefault())
            holder.contentView.visibility = View.VISIBLE
            holder.contentView.text = due
        }

        // Prefer the in-memory completion state kept by the fragment, if any
        val completed: Boolean? = listFragment.lookupItem(guid)
        if (completed != null) {
            // When the fragment's state agrees with the stored completion date, the guid is handed
            // back through onQueryChanged. Otherwise the fragment's state wins for this bind: 100
            // stands for completed and 0 for not completed.
            if (completed && taskCompleteDate != 0L || !completed && taskCompleteDate == 0L) {
                listFragment.onQueryChanged(guid)
            } else if (completed) {
                taskCompleteDate = 100
            } else {
                taskCompleteDate = 0
            }
        }

        val textFlags = holder.titleView.paintFlags
        if (taskCompleteDate == 0L) {
            holder.checkBox.isChecked = false
            // The strike-through flag is toggled only when its state is wrong, so the other paint
            // flags are kept.
            if (textFlags and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = textFlags xor Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(activity.getThemeColor(R.attr.typeSecondary))
        } else {
            holder.checkBox.isChecked = true
            if (!(textFlags and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG)) {
                holder.titleView.paintFlags = textFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(activity.getThemeColor(R.attr.typeTertiary))
        }

        // Further sanity check on enablement and UI
        holder.titleView.setEnabled(noteHelper!!.canUpdateTitle(position))
        val canUpdateContent = noteHelper!!.canUpdateContent(position)
        if (!canUpdateContent) {
            holder.checkBox.isEnabled = false
            holder.contentView.isEnabled = false
            holder.checkBox.setOnClickListener(null)
            holder.checkBox.setTag(R.integer.note_position, null)
            holder.contentView.setOnClickListener(null)
            // Clearing the listener makes the view clickable; a tap on it goes to the row again.
            holder.contentView.isClickable = false
            holder.contentView.setTag(R.integer.note_position, null)
        } else {
            holder.checkBox.setOnClickListener(noteClickListener)
            // The position stored here is the reminder cache position, which the click listeners
            // pass to the fragment.
            holder.checkBox.setTag(R.integer.note_position, position)
            holder.contentView.setOnClickListener(noteMenuClickListener)
            holder.contentView.setTag(R.integer.note_position, position)
        }
        // This runs after the canUpdateContent branch, so the final enabled state depends on
        // both interactionDisabled and whether the content can be updated.
        holder.checkBox.isEnabled = !interactionDisabled && canUpdateContent
        holder.contentView.isEnabled = !interactionDisabled && canUpdateContent
        if (listFragment.isItemSelected(holder.guid)) {
            // The row slides in from 1000px to the right over 500ms and stays where it ends.
            val anim: Animation = TranslateAnimation(1000f, 0f, 0f, 0f)
            anim.fillAfter = true
            anim.duration = 500
            v!!.startAnimation(anim)
        }
        // Selection for reminder rows comes from selectedGuids and not from the single
        // selectedGuid used by normal rows.
        v!!.isSelected = selectedGuids.contains(noteHelper!!.getSecondaryText(position))
        ViewUtils.setRippleHotspotListener(v)

        return v
    }

    // Reminder sections give type 3 and all other groups give type 2; both are below
    // getChildTypeCount, as the list's view recycling requires.
    override fun getChildType(groupPos: Int, @Suppress("UNUSED_PARAMETER") childPos: Int): Int {
        return when {
            !groups!![groupPos].isReminderSection -> 2
            else -> 3
        }
    }

    override fun getChildTypeCount(): Int {
        return 4
    }

    override fun getChildrenCount(groupPos: Int): Int {
        // A null group list counts as zero children, so the list asks for no child views before a
        // helper is set.
        synchronized(lock) {
            val groups = groups
            return if (groups == null) {
                0
            } else groups[groupPos].itemCount
        }
    }

    // Returns the group's title, or null for an invalid index.
    override fun getGroup(groupPos: Int): Any? {
        synchronized(lock) {
            if (isValidGroup(groupPos)) {
                return groups!![groupPos].title
            }
            return null
        }
    }

    // Returns the whole GroupSection and not just its title, or null for an invalid index.
    fun getGroupAt(groupPos: Int): Any? {
        synchronized(lock) {
            if (isValidGroup(groupPos)) {
                return groups!![groupPos]
            }
            return null
        }
    }

    override fun getGroupId(groupPos: Int): Long {
        return groupPos.toLong()
    }

    override fun getGroupView(groupPos: Int, @Suppress("UNUSED_PARAMETER") isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val type = getGroupType(groupPos)

        // Header groups get a new zero-height view each time, so they take no space in the list.
        if (type == 1) {
            synchronized(lock) {
                val view = View(activity)
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.height = 0
                view.layoutParams = lp
                return view
            }
        }

        var v = convertView

        // A view without a GroupViewHolder2 tag, such as the zero-height header view, is not
        // reused and a new header is inflated.
        if (v != null && (v.tag == null || v.tag.javaClass != GroupViewHolder2::class.java)) {
            v = null
        }

        synchronized(lock) {
            val group = groups!![groupPos]
            var name: String? = group.title
            val isSearchResult = listFragment is SearchResultsListFragment
            var countInfo: String? = null

            val holder: GroupViewHolder2
            if (v == null) {
                holder = GroupViewHolder2()
                val layout = if (isSearchResult) R.layout.search_list_header_note else R.layout.list_header_note
                val view = View.inflate(activity, layout, null)
                holder.titleView = view.findViewById<TextView>(R.id.list_header_title)
                holder.container = view.findViewById<ViewGroup>(R.id.list_header)

                if (isSearchResult) {
                    holder.countView = view.findViewById<TextView>(R.id.list_header_count)
                }

                view.tag = holder

                v = view
            } else {
                holder = v!!.tag as GroupViewHolder2
            }

            if (isSearchResult) {
                // A search with one group named SingleGroup shows a result count as its title,
                // with the business name added for business users. Other search groups keep their
                // title and show an upper-case count on a second line.
                if (groups!!.size == 1 && name == "SingleGroup") {
                    val accountInfo = account.accountInfo()
                    val businessName = accountInfo.businessName
                    if (accountInfo.isBusinessUser() && businessName != null) {
                        val format = pluralsFormatter.format(R.string.plural_num_results_business, "N", getChildrenCount(groupPos).toString())
                        name = String.format(Locale.getDefault(), format, businessName)
                    } else {
                        name = pluralsFormatter.format(R.string.plural_num_results, "N", getChildrenCount(groupPos).toString())
                    }
                }
                else {
                    countInfo = pluralsFormatter.format(R.string.plural_num_results_in_notebook, "N", getChildrenCount(groupPos).toString())
                            .uppercase(Locale.getDefault())
                }
            }

            if (name == null) {
                name = ""
            }

            // In a reminder section, a title starting with the given prefix is cut down to the
            // prefix alone.
            var displayName = name

            if (group.isReminderSection && displayName.startsWith("空间")) {
                displayName = "空间"
            }
            holder.titleView.text = displayName

            // On tablets the title is set to 16sp unless the test preference overrides the label
            // size.
            if (PreferenceRegistry.TestPrefs.overrideSectionLabelSize.getValue() <= 0 && TabletDetector.isTablet()) {
                holder.titleView.textSize = 16f
            }

            if (isSearchResult && countInfo != null) {
                holder.countView!!.text = countInfo
                holder.countView!!.visibility = View.VISIBLE
            }

            val container = holder.container
            // A group with no items keeps its row but hides the header container.
            container?.visibility = if (group.itemCount <= 0) View.GONE else View.VISIBLE
        }

        val groupView: View = v!!
        // Clicks on the header are cleared, so the list's own group click handling applies.
        groupView.setOnClickListener(null)

        return groupView
    }

    override fun getGroupType(groupPos: Int): Int {
        // isHeader equal to 1 gives type 1, the zero-height view; every other value gives the
        // normal header type 0.
        return if (groups!![groupPos].isHeader == 1) 1 else 0
    }

    override fun getGroupTypeCount(): Int {
        return 2
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    open fun isHeaderGroup(groupPos: Int): Boolean {
        // The validity check comes first, so an invalid index gives false and does not throw.
        synchronized(lock) { return isValidGroup(groupPos) && getGroupType(groupPos) == 1 }
    }

    open fun isSpecialGroup(groupPos: Int): Boolean {
        synchronized(lock) { return isValidGroup(groupPos) && groups!![groupPos].isReminderSection }
    }

    override fun isChildSelectable(@Suppress("UNUSED_PARAMETER") groupPosition: Int, @Suppress("UNUSED_PARAMETER") childPosition: Int): Boolean {
        return true
    }

    // Drops the cached tags when the intent says they changed, so the next bind queries them
    // again. It returns true if the loader handled the broadcast or if tags were dropped.
    fun onNoteChanged(guid: String, intent: Intent): Boolean {
        var tagsRemoved = false
        if (intent.getBooleanExtra("EXTRA_TAGS_CHANGED", false) && tagStrings.remove(guid) != null) {
            tagsRemoved = true
        }
        return snippetLoader!!.handleBroadcast(guid, intent.action) || tagsRemoved
    }

    // Replaces every occurrence of oldName in each cached string in place through the entry
    // iterator, which the concurrent map allows while the worker is writing.
    fun replaceTagName(oldName: String, newName: String) {
        val itr = tagStrings.entries.iterator()
        while (itr.hasNext()) {
            val e = itr.next()
            val str = e.value
            if (str != null) {
                if (TextUtils.indexOf(str, oldName) >= 0) {
                    e.setValue(TextUtils.replace(str, arrayOf(oldName), arrayOf<CharSequence>(newName)).toString())
                }
            }
        }
    }

    // Switches to a new helper under lock: the loader gets the new source, any pending message 100
    // is cancelled, and groups, sections and view options are rebuilt. A null helper clears groups
    // and sections. notifyDataSetChanged runs after the lock is released.
    fun swapHelper(helper: CursorListBase?) {
        synchronized(lock) {
            snippetLoader!!.setSource(helper)
            handler.removeMessages(100)
            noteHelper = (helper as NoteCursorList?)
            if (noteHelper != null) {
                groups = noteHelper!!.groups
                sections = buildSections()
            } else {
                groups = null
                sections = null
            }
            viewOptions = loadViewOptions()
        }

        notifyDataSetChanged()
    }


    // Bounds check against the current groups, which may be null.
    protected fun isValidGroup(groupPos: Int): Boolean {
        return synchronized(lock) {
            val groups = groups
            groups != null && CollectionUtil.isValidIndex(groupPos, groups)
        }
    }

    // Removes queued loader messages 1, 2 and 3; a load already running is not stopped.
    open fun cancelPendingLoads() {
        val loader = snippetLoader!!
        loader.handler.removeMessages(1)
        loader.handler.removeMessages(2)
        loader.handler.removeMessages(3)
    }

    // Takes effect only on the next bind of reminder rows.
    fun setInteractionDisabled(interactionDisabled: Boolean) {
        this.interactionDisabled = interactionDisabled
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    // Accepts only a String or null and throws IllegalArgumentException for anything else. It
    // refreshes the list so the highlight moves.
    fun setSelectedGuid(selectedGuid: Any?) {
        if (selectedGuid !is String && selectedGuid != null) {
            throw IllegalArgumentException("Must be a guid")
        }
        this.selectedGuid = selectedGuid as String?
        notifyDataSetChanged()
    }

    // Tag query for one note: its guid and optional extra text passed to queryTags.
    protected class SnippetRequest(val guid: String, val extraText: String?)

    /**
     * Sets the checked IDs of the notes on the list.
     */
    fun setCheckedGuids(guids: Collection<String>) {
        this.checkedGuids = HashSet<String>(guids)
    }

    fun setSelectedGuids(guids: Collection<String>) {
        this.selectedGuids = HashSet<String>(guids)
    }

    // Clears the loader's caches if the loader still exists; it does nothing after release.
    open fun reloadPending() {
        if (snippetLoader != null) {
            snippetLoader!!.clearCaches()
        }
    }

    // Resets the loader; it throws once release has run.
    fun clearCache() {
        snippetLoader!!.reset()
    }

    // Handles one tag request on the worker thread under lock. Each guid is queried at most once.
    // An empty result caches an empty string and sends no refresh; otherwise the names are joined
    // with a comma and a space, so a and b become a, b, and message 100 is sent to the outer
    // handler after 300ms.
    open fun handleWorkerMessage(msg: Message?) {
        if (msg == null || noteHelper == null) {
            return
        }
        val req = msg.obj as SnippetRequest
        var dataChanged = false
        val type = msg.what
        if ((type == 1 || type and 1 == 1) && !tagStrings.containsKey(req.guid)) {
            val tagNames = noteHelper!!.queryTags(req.guid, req.extraText)
            if (tagNames.isEmpty()) {
                tagStrings[req.guid] = ""
            } else {
                var first = true
                val sb = StringBuilder("")
                for (tn in tagNames) {
                    if (first) {
                        first = false
                    } else {
                        sb.append(", ")
                    }
                    sb.append(tn)
                }
                tagStrings[req.guid] = sb.toString()
                dataChanged = true
            }
        }
        if (dataChanged) {
            handler.sendEmptyMessageDelayed(100, 300)
        }
    }

    // Returns 0 while groups is null, for example after swapHelper(null).
    override fun getGroupCount(): Int {
        synchronized(lock) {
            val groups = groups
            return if (groups == null) {
                0
            } else groups.size
        }
    }

    // Order matters: noteHelper and groups must be set before buildSections, which dereferences
    // groups. The loader is created with this adapter as its callback and the shared handler.
    init {
        pluralsFormatter = ComponentLocator.find(activity, PluralFormatterProvider::class.java).getFormatter()
        inflater = activity.layoutInflater
        noteHelper = helper as NoteCursorList
        groups = noteHelper!!.groups
        sections = buildSections()
        snippetLoader = ThumbnailLoader(activity, account, this, handler, noteHelper!!.notesUri)
        tertiaryColorSpan = ForegroundColorSpan(this.activity.getThemeColor(R.attr.typeTertiary))
        boldSpan = StyleSpan(Typeface.BOLD)
        viewOptions = loadViewOptions()
        imageCache = DurationUtil.DefaultTimeFormatter(activity.applicationContext)
        // Both listeners read the position that getChildViewSpecial stored in the note_position
        // tag and return when it is missing. They cast the fragment to NoteListFragment, so any
        // failure is logged and the click is ignored.
        noteClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val position = v.getTag(R.integer.note_position) as Int? ?: return
                    (listFragment as NoteListFragment).onTaskCheckboxClicked(v, position)
                } catch (e: Exception) {
                    log.error("handleNoteClick()::error=" + e.toString(), null)
                }

            }
        }
        noteMenuClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val position = v.getTag(R.integer.note_position) as Int? ?: return
                    (listFragment as NoteListFragment).onTaskDueDateClicked(v, position)
                } catch (e: Exception) {
                    log.error("handleNoteClick()::error=" + e.toString(), null)
                }

            }
        }
        // The placeholders are decoded once with these options and kept until release recycles
        // them.
        imageWidth = activity.resources
                .getDimensionPixelSize(R.dimen.snippet_image_width)
        val op = BitmapFactory.Options()
        op.outWidth = imageWidth
        op.outHeight = imageWidth
        thumbnailPlaceholder = BitmapFactory.decodeResource(activity.resources,
                R.drawable.thumbnail_placeholder, op)
        videoPlaceholder = BitmapFactory.decodeResource(activity.resources,
                R.drawable.ic_attach_video_snippet, op)
    }
}
