/*
 * Backs a list of shared notes and notebooks that is split into groups, each with a header row,
 * and maps every position to a header, note or notebook row. updateGroups replaces the groups and
 * the sort order and triggers a redraw; getCount, getItem and getView then resolve each position
 * through SharedWithMeRows. Each item click goes both to a public relay and to handleItemClick,
 * which closes any active search and opens the note or notebook. Clicks on the first header set
 * the arrow-animation flag and then reach a header relay. Recycled rows keep their holder in a
 * view tag and drop old subscriptions before they are rebound.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.client.Account
import com.evernote.messaging.MessageThreadAdapter
import com.evernote.messaging.SharedWithMeItem
import com.evernote.ui.SharedWithMeAction as SearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.TimeUtils
import com.evernote.util.ViewUtils
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.oldEverTask.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.message.AttachmentType
import notes.NoteLinks
import app.rx.replayLatest
import widget.ViewToggle
import android.utils.getThemeColor
import java.util.Locale

/**
 * This [BaseAdapter] supports the display of Shared Notes and Shared Notebooks in a list view under
 * the "Shared with me" section.  This class is also responsible for displaying item groups, headers
 * and opening Shared Notes and Shared Notebooks.
 */
class SharedWithMeAdapter(private val context: Context,
                          account: Account,
                          private val fragment: SharedWithMeFragment,
                          // The Search Manager
                          private val searchManager: SearchManager) : BaseAdapter() {

    /**
     * The adapter's own copy of the groups; updateGroups replaces its contents instead of keeping
     * the caller's list.
     */
    private val attachmentGroups = mutableListOf<MessageAttachmentGroup>()

    /**
     * Opens notes and notebooks when an item is clicked; it is built in init with a handler on the
     * main looper.
     */
    private val actions: MessageThreadAdapter.NoteOpener

    // Sort order shown in the label of the first header
    private var groupOrder = MessageAttachmentGroupOrder.DEFAULT

    // Emits whenever the first header is clicked
    private val headerClicks: PublishRelay<Unit> = PublishRelay.create()

    // Emits when any item is clicked in the list
    private val itemClicks: PublishRelay<SharedWithMeItem> = PublishRelay.create()

    /**
     * Set by a click on the first header and used up by the next header bind, so only that one
     * bind animates the arrow instead of snapping it into place.
     */
    private var shouldAnimateHeader: Boolean = false

    init {
        actions = MessageThreadAdapter.NoteOpener(account, fragment, Handler(Looper.getMainLooper()), false)
    }

    override fun getCount(): Int {
        return when {
            // The empty case is handled first because reduce throws on an empty list; otherwise
            // the per-group counts are summed, e.g. groups with counts 3 and 2 give 5.
            attachmentGroups.isEmpty() -> 0
            else -> attachmentGroups.map { it.count }.reduce { total, next -> total + next }
        }
    }

    private fun bindNoteView(view: View, noteViewHolder: NoteViewHolder, note: SharedWithMeItem) {
        // Views are recycled, so the previous item's subscriptions are dropped first; otherwise
        // one tap would fire for both the old item and the new one.
        noteViewHolder.disposables.clear()
        // one click stream feeds both the item relay and the click handler
        val clicks = view.clicks()
                .map(ItemClickMapper(note))
                .replayLatest()
        noteViewHolder.disposables.add(clicks.subscribe(itemClicks))
        noteViewHolder.disposables.add(clicks.subscribe { item: SharedWithMeItem ->
            handleItemClick(
                    item)
        })

        noteViewHolder.titleView.text = note.getTitle()

        val date: String
        // Items sent today show only the time, while older items show an abbreviated month and the
        // year; the string resource also switches between note and notebook wording.
        val stringId = if (TimeUtils.isSameDay(note.getSentAt())) {
            date = DateUtils.formatDateTime(context, note.getSentAt(), DateUtils.FORMAT_SHOW_TIME).uppercase(Locale.getDefault())
            if (note.getType() == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_at_time else R.string.sender_shared_a_note_at_time
        } else {
            date = DateUtils.formatDateTime(context, note.getSentAt(), DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR).uppercase(Locale.getDefault())
            if (note.getType() == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_on_date else R.string.sender_shared_a_note_on_date
        }

        // An empty contact name is replaced on the item itself with the external label, so later
        // binds of the same item already see that label.
        if (TextUtils.isEmpty(note.getContactName())) {
            note.setContactName(context.resources.getString(R.string.co_space_external))
        }

        // The resource takes the contact name and then the formatted date as its arguments.
        noteViewHolder.descriptionView.text = context.getString(stringId, note.getContactName(), date)

        noteViewHolder.avatarView.loadUrl(note.getContactPhotoUrl())
    }

    /**
     *
     * Emits when the first group header is clicked
     */
    fun observeHeaderClicks(): Observable<Unit> {
        return headerClicks
    }

    /**
     *
     * This emits when item is clicked in List view
     */
    fun observeItemClicks(): Observable<SharedWithMeItem> {
        return itemClicks
    }

    fun updateGroups(attachmentGroups: List<MessageAttachmentGroup>, groupOrder: MessageAttachmentGroupOrder) {
        this.attachmentGroups.clear()
        this.attachmentGroups.addAll(attachmentGroups)
        this.groupOrder = groupOrder
        // Makes the list query the count and views again against the new groups and order.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any? {
        // Returns the row's item when the position holds a note or notebook, otherwise the header
        // text, and null if neither resolves.
        return SharedWithMeRows.item(attachmentGroups, position) ?: SharedWithMeRows.header(attachmentGroups, position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Using the enum ordinal keeps every type in the range 0 until getViewTypeCount, which
        // ListView needs to recycle views by type.
        return SharedWithMeRows.viewType(attachmentGroups, position).ordinal
    }

    override fun getViewTypeCount(): Int {
        return SharedWithMeViewType.values().size
    }

    override fun getView(position: Int, currentView: View?, parent: ViewGroup): View {
        var convertView = currentView
        val item = SharedWithMeRows.viewType(attachmentGroups, position)
        when (item) {
            SharedWithMeViewType.HEADER -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.message_notes_overview_header_item, parent, false)
                }
                // The holder lives in a view tag; the safe cast gives null on a freshly inflated
                // view, which then gets a new holder.
                var holder = convertView!!.getTag(R.id.tag_view_holder) as? HeaderViewHolder
                if (holder == null) {
                    holder = HeaderViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }
                val headerItem = SharedWithMeRows.header(attachmentGroups, position)!!

                convertView.setBackgroundColor(context.getThemeColor(R.attr.bgPrimary))

                holder.titleView.text = headerItem.uppercase(Locale.getDefault())

                // A recycled view can still carry the first header's click subscription; disposing
                // it stops any other header from emitting header clicks.
                holder.subscription?.dispose() // drop the click subscription of the previous binding

                //position == 0 means the first view, the header row with the sort label
                if (position == 0) {
                    holder.sortOrderHelper.setVisibility(View.VISIBLE)
                    holder.sortOrderView.text = fragment.getSortOrderLabel(groupOrder.orderType)

                    // doOnNext sets the flag before the relay emits, so the flag is already set
                    // for any rebind that a subscriber's reaction causes.
                    holder.subscription = convertView.clicks()
                            // animate the arrow on the next bind
                            .doOnNext(HeaderClickObserver(this))
                            .subscribe(headerClicks)

                    // The first header gets a different top padding from the headers of later
                    // groups.
                    ViewUtils.setPaddingTop(convertView,
                            convertView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin))
                } else {
                    ViewUtils.setPaddingTop(convertView,
                            convertView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin_shared_with_me))
                    holder.sortOrderHelper.setVisibility(View.GONE)
                }

                // A reversed order turns the arrow to 180 degrees, otherwise it sits at 0; e.g.
                // with reverse true and the flag set, the arrow animates from its current angle to
                // 180.
                val nextRotation = if (groupOrder.reverse) 180f else 0f
                if (shouldAnimateHeader) {
                    // The flag is cleared before animating, so only this one bind animates and
                    // later binds set the rotation directly.
                    shouldAnimateHeader = false
                    holder.downArrowView.animate().rotation(nextRotation)
                } else {
                    holder.downArrowView.rotation = nextRotation
                }
            }
            SharedWithMeViewType.NOTE -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_note, parent, false)
                }
                var holder = convertView!!.getTag(R.id.tag_view_holder) as? NoteViewHolder
                if (holder == null) {
                    holder = NoteViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }

                // The non-null assertion relies on viewType having reported NOTE for this
                // position, which means an item exists there.
                val note = SharedWithMeRows.item(attachmentGroups, position)!!

                bindNoteView(convertView, holder, note)
            }
            SharedWithMeViewType.NOTEBOOK -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_notebook, parent, false)
                }
                var holder = convertView!!.getTag(R.id.tag_view_holder) as? NotebookViewHolder
                if (holder == null) {
                    holder = NotebookViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }

                val notebook = SharedWithMeRows.item(attachmentGroups, position)!!

                // NotebookViewHolder extends NoteViewHolder, so the shared binding fills in the
                // title, description, avatar and click handling.
                bindNoteView(convertView, holder, notebook)

                // Joined notebooks collapse the join prompt to zero height, while the others wrap
                // its content.
                holder.joinNotebookView.layoutParams.height = if (notebook.isJoined()) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        return convertView!!
    }

    fun handleItemClick(item: SharedWithMeItem) {
        // Any active search is closed before navigating away from the list.
        if (searchManager.isSearchActive()) {
            searchManager.closeSearch()
        }

        // Notebooks open by item and thread id; anything else opens as a note through a link built
        // from its guid, shard, note store URL and owner id.
        if (item.getType() == AttachmentType.NOTEBOOK) {
            actions.viewNotebook(item, item.getMessageThreadId())
        } else {
            actions.viewNote(NoteLinks.NoteLinkInfo(item.getGuid(), item.getShardId(), item.getNoteStoreUrl(), item.getOwnerUserId()), item.getMessageThreadId())
        }
    }

    private open class NoteViewHolder(view: View) {
        val titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        val descriptionView: TextView = view.findViewById<View>(R.id.description) as TextView
        val avatarView: AvatarImageView = view.findViewById<View>(R.id.avatar) as AvatarImageView
        /**
         * Holds this row's click subscriptions; it is cleared at the start of every bind.
         */
        val disposables: CompositeDisposable = CompositeDisposable()

    }

    private class NotebookViewHolder(view: View) : NoteViewHolder(view) {
        val joinNotebookView: TextView = view.findViewById<View>(R.id.join_notebook) as TextView

    }

    private class HeaderViewHolder(view: View) {
        val titleView = view.findViewById<View>(R.id.title) as TextView
        val sortOrderView = view.findViewById<View>(R.id.sort_order) as TextView
        val downArrowView: View = view.findViewById(R.id.down_arrow)
        val sortOrderHelper: ViewToggle = ViewToggle(downArrowView, sortOrderView)
        /**
         * The click subscription of the first header; it is assigned only at position 0 and
         * disposed on every header rebind.
         */
        var subscription: Disposable? = null

    }

    companion object {
        /**
         * Gives HeaderClickObserver write access to the private animate flag.
         */
        fun setAnimateHeader(adapter: SharedWithMeAdapter, animate: Boolean) {
            adapter.shouldAnimateHeader = animate
        }
    }
}
