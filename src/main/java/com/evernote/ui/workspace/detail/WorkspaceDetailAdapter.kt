/*
 * Shows a workspace's notebooks and notes in a RecyclerView, each non-empty section led by a
 * header row. WorkspaceItems turns the two lists into flat positions, and the adapter uses each
 * position's ItemType ordinal as the view type to pick one of three holder classes. A row click
 * pushes its item into itemClicks. The sort arrow on the first header inverts the value in
 * orderRelay, and every bound header subscribes to that relay to update its label and animate its
 * arrow. notifyDataSetChanged diffs the old and new layouts and dispatches the changes, while
 * setItems swaps the data without notifying.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceItem
import com.evernote.database.dao.WorkspaceSort
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.oldEverTask.R
import kotlin.math.abs
import display.DisplayUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions

class WorkspaceDetailAdapter(
    notebooks: List<NotebookWorkspaceItem>,
    notes: List<NoteWorkspaceItem>,
    initialOrder: WorkspaceSort
) :
    RecyclerView.Adapter<WorkspaceDetailAdapter.DetailViewHolder>() {

    // Layout: notebook header + notebooks, then note header + notes; an empty section has no header.
    private class WorkspaceItems(
        private val notebooks: List<NotebookWorkspaceItem>,
        private val notes: List<NoteWorkspaceItem>
    ) {
        /**
         * Notebooks sit at positions 1..notebookCount, so this also equals the position of the
         * last notebook row.
         */
        val notebookCount: Int = notebooks.size

        /**
         * A header position is -1 when its section is empty. With 2 notebooks and 3 notes:
         * notebook header 0, notebooks 1–2, note header 3, notes 4–6, itemCount 7.
         */
        val notebookHeaderPosition: Int
        private val noteHeaderPosition: Int
        private val itemCount: Int

        init {
            var count = 0

            if (notebooks.isNotEmpty()) {
                notebookHeaderPosition = count
                count += 1 + notebooks.size
            } else {
                notebookHeaderPosition = -1
            }

            // When there are no notebooks, count is still 0 here, so the note header lands at
            // position 0.
            if (notes.isNotEmpty()) {
                noteHeaderPosition = count
                count += 1 + notes.size
            } else noteHeaderPosition = -1

            itemCount = count
        }

        fun getItemCount(): Int = itemCount

        /**
         * Header positions have no item and throw IndexOutOfBoundsException.
         */
        fun getItem(position: Int): WorkspaceItem =
            when (getItemType(position)) {
                // Whenever notebooks exist, their header is at 0, so subtracting one gives the
                // list index.
                ItemType.NOTEBOOK -> notebooks[position - 1]
                // Skips the notebook section. In the example above, position 4 gives 4 - 1 - 3 =
                // 0, the first note.
                ItemType.NOTE -> notes[position - 1 - (if (notebooks.isNotEmpty()) 1 + notebooks.size else 0)]
                else -> throw IndexOutOfBoundsException("Position $position, notebooks size ${notebooks.size}, notes size ${notes.size}")
            }

        /**
         * For an empty section the header is -1, so its range becomes 0 until 0 and never matches.
         */
        fun getItemType(position: Int): ItemType = when {
            position == notebookHeaderPosition -> ItemType.NOTEBOOK_HEADER
            position == noteHeaderPosition -> ItemType.NOTE_HEADER
            noteHeaderPosition + 1 <= position && position < noteHeaderPosition + 1 + notes.size -> ItemType.NOTE
            notebookHeaderPosition + 1 <= position && position < notebookHeaderPosition + 1 + notebooks.size -> ItemType.NOTEBOOK
            else -> TODO()
        }
    }

    /**
     * onBindViewHolder chooses which bind to call by the holder's subtype.
     */
    sealed class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class NotebookViewHolder(view: View) : DetailViewHolder(view) {
            private val context = view.context
            private val title: TextView = view.findViewById(R.id.title)
            private val description: TextView = view.findViewById(R.id.description)
            private val noteCountView = view.findViewById<TextView>(R.id.textView_note_count)
            private val divider: View = view.findViewById(R.id.divider)

            @SuppressLint("SetTextI18n")
            fun bind(notebook: NotebookWorkspaceItem, relay: PublishRelay<WorkspaceItem>, removeBottomPadding: Boolean) {
                // The listener is replaced on every bind, so a recycled row reports the item it
                // currently shows.
                itemView.setOnClickListener { relay.accept(notebook) }

                title.setText(notebook.name)
                noteCountView.setText("(" + notebook.notes.size + ")")

                // A negative updatedOn hides the description. Otherwise it shows a numeric date
                // with the year, upper-cased.
                if (notebook.updatedOn >= 0) {
                    description.setText(
                        DateUtils.formatDateTime(
                            context, notebook.updatedOn,
                            DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                        ).toUpperCase()
                    )
                    description.visibility = View.VISIBLE
                } else description.visibility = View.GONE

                // The last notebook row drops its divider and gets 16dp of bottom padding. Both
                // branches set padding and visibility because holders are reused across positions.
                if (removeBottomPadding) {
                    divider.visibility = View.GONE
                    itemView.setPadding(0, DisplayUtils.dpToPx(context, 16f), 0, DisplayUtils.dpToPx(context, 16f))
                } else {
                    divider.visibility = View.VISIBLE
                    itemView.setPadding(0, DisplayUtils.dpToPx(context, 16f), 0, 0)
                }
            }
        }

        /**
         * Same binding as the notebook row, but without a note count.
         */
        class NoteViewHolder(view: View) : DetailViewHolder(view) {
            private val context = view.context
            private val title: TextView = view.findViewById(R.id.title)
            private val description: TextView = view.findViewById(R.id.description)
            private val divider: View = view.findViewById(R.id.divider)

            fun bind(noteItem: NoteWorkspaceItem, relay: PublishRelay<WorkspaceItem>, removeBottomPadding: Boolean) {
                itemView.setOnClickListener { relay.accept(noteItem) }

                title.setText(noteItem.name)

                // A negative updatedOn hides the date. Otherwise it is formatted as for notebooks.
                if (noteItem.updatedOn >= 0) {
                    description.setText(
                        DateUtils.formatDateTime(
                            context, noteItem.updatedOn,
                            DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                        ).toUpperCase()
                    )
                    description.visibility = View.VISIBLE
                } else description.visibility = View.GONE

                // Here removeBottomPadding is true only for the last row of the whole list.
                if (removeBottomPadding) {
                    divider.visibility = View.GONE
                    itemView.setPadding(0, DisplayUtils.dpToPx(context, 16f), 0, DisplayUtils.dpToPx(context, 16f))
                } else {
                    divider.visibility = View.VISIBLE
                    itemView.setPadding(0, DisplayUtils.dpToPx(context, 16f), 0, 0)
                }
            }
        }

        class HeaderViewHolder(view: View) : DetailViewHolder(view) {
            private val title: TextView = view.findViewById(R.id.title)
            private val sortOrder: TextView = view.findViewById(R.id.sort_order)
            private val downArrow: ImageView = view.findViewById(R.id.down_arrow)
            /**
             * Holds the relay subscription from the most recent bind.
             */
            private var orderDisposable: Disposable? = null

            fun bind(type: ItemType, showSort: Boolean, orderRelay: BehaviorRelay<WorkspaceSort>) {
                // Disposing first stops a recycled header from still reacting to the relay on
                // behalf of its earlier binding.
                orderDisposable?.dispose()
                orderDisposable = null
                title.setText(
                    when (type) {
                        ItemType.NOTEBOOK_HEADER -> R.string.notebooks
                        ItemType.NOTE_HEADER -> R.string.notes
                        else -> throw IllegalArgumentException()
                    }
                )

                sortOrder.visibility = if (showSort) View.VISIBLE else View.GONE
                downArrow.visibility = if (showSort) View.VISIBLE else View.GONE

                if (showSort) {
                    downArrow.setOnClickListener {
                        // Reads the relay's current value, inverts it and pushes it back, which
                        // every subscribed header then renders.
                        val order: WorkspaceSort? = orderRelay.getValue()
                        order?.let { orderRelay.accept(it.inverted()) }
                    }

                    // Subscribes on every bind; the previous subscription is disposed first.
                    orderDisposable = orderRelay
                        .subscribe({ order ->
                            when (order!!) {
                                // BehaviorRelay replays its current value on subscribe, so a fresh
                                // bind sets the label and arrow at once. Ascending turns the arrow
                                // to 180°.
                                WorkspaceSort.UPDATED_ASC -> {
                                    sortOrder.setText(R.string.recently_updated)

                                    // Shorten the animation by the part of the turn already done
                                    val duration = ANIMATION_DURATION_MS -
                                            (abs(180f - downArrow.rotation) % 180f / 180f * ANIMATION_DURATION_MS).toLong()
                                    // At rotation 90, abs(90) % 180 = 90, so 100 ms is taken off
                                    // and 100 ms remain. At rotation 0 the full 200 ms is used.
                                    downArrow.animate()
                                        .rotation(180f)
                                        .setDuration(duration)
                                        .start()
                                }
                                // Descending turns the arrow back to 0°.
                                WorkspaceSort.UPDATED_DESC -> {
                                    sortOrder.setText(R.string.recently_updated)

                                    // A rotation of 270 becomes -90, so the arrow turns 90°
                                    // forward to 0 instead of 270° back.
                                    if (downArrow.rotation % 360f > 180f) {
                                        downArrow.rotation = downArrow.rotation % 360f - 360f
                                    }

                                    // At -90, (270 % 180) = 90 gives 100 ms. At 180, (540 % 180) =
                                    // 0 gives the full 200 ms.
                                    val duration = ANIMATION_DURATION_MS -
                                            (((downArrow.rotation + 360f) % 180f) / 180f * ANIMATION_DURATION_MS).toLong()
                                    downArrow.animate()
                                        .rotation(0f)
                                        .setDuration(duration)
                                        .start()
                                }
                                else -> Unit
                            }
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
            }
        }
    }

    /**
     * The ordinal is the view type and, for headers, the stable id. Both headers share one layout.
     */
    enum class ItemType(@LayoutRes private val layout: Int) {
        NOTEBOOK_HEADER(R.layout.workspace_header_item),
        NOTE_HEADER(R.layout.workspace_header_item),
        NOTEBOOK(R.layout.workspace_notebook_item),
        NOTE(R.layout.workspace_note_item);

        fun getLayout(): Int = layout
    }

    /**
     * Replaced whole on each update and never mutated, so the old instance can still be read
     * during diffing.
     */
    private var items = WorkspaceItems(notebooks, notes)
    /**
     * Every row click emits its item here.
     */
    val itemClicks: PublishRelay<WorkspaceItem> = PublishRelay.create()
    /**
     * Holds the current sort, starting at initialOrder. Headers both read it and write its
     * inverse.
     */
    val orderRelay = BehaviorRelay.createDefault(initialOrder)

    init {
        // Ids come from getItemId below.
        setHasStableIds(true)
    }

    fun notifyDataSetChanged(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) {
        val oldItems = items
        val newItems = WorkspaceItems(notebooks, notes)

        // Assigned before dispatching, so adapter callbacks fired by the dispatch read the new
        // layout.
        items = newItems

        // Move detection is on, because the last argument is true.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.getItemCount()
            override fun getNewListSize(): Int = newItems.getItemCount()
            // Rows match by type alone, so any two notebooks are paired and areContentsTheSame
            // decides whether the row rebinds.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems.getItemType(oldItemPosition) == newItems.getItemType(newItemPosition)

            // A header only changes when it moves to or away from the top
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when (oldItems.getItemType(oldItemPosition)) {
                ItemType.NOTEBOOK -> oldItems.getItem(oldItemPosition) == newItems.getItem(newItemPosition)
                ItemType.NOTE -> oldItems.getItem(oldItemPosition) == newItems.getItem(newItemPosition)
                // If the notebooks are removed, the note header moves from 3 to 0 and counts as
                // changed. It is rebound so it shows the sort controls.
                ItemType.NOTEBOOK_HEADER, ItemType.NOTE_HEADER -> oldItemPosition == newItemPosition ||
                        (oldItemPosition != 0 && newItemPosition != 0)
            }
        }, true).dispatchUpdatesTo(this)
    }

    /**
     * Does not notify the RecyclerView, so the caller has to.
     */
    fun setItems(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) {
        items = WorkspaceItems(notebooks, notes)
    }

    override fun getItemCount(): Int = items.getItemCount()

    /**
     * Headers get the fixed ids 0 and 1. Rows use their item's hash, so equal items share an id.
     */
    override fun getItemId(position: Int): Long = when (items.getItemType(position)) {
        ItemType.NOTEBOOK_HEADER -> ItemType.NOTEBOOK_HEADER.ordinal.toLong()
        ItemType.NOTE_HEADER -> ItemType.NOTE_HEADER.ordinal.toLong()
        ItemType.NOTEBOOK -> items.getItem(position).hashCode().toLong()
        ItemType.NOTE -> items.getItem(position).hashCode().toLong()
    }

    /**
     * onCreateViewHolder decodes this ordinal back into an ItemType.
     */
    override fun getItemViewType(position: Int): Int = items.getItemType(position).ordinal

    /**
     * Exposed as Observable, so callers of these getters can only subscribe.
     */
    fun getItemClicks(): Observable<WorkspaceItem> = itemClicks

    fun getOrderRelay(): Observable<WorkspaceSort> = orderRelay

    /**
     * For notebooks, position == notebookCount marks the last notebook. The sort controls appear
     * only on the first header, which is the note header when there are no notebooks.
     */
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val type: ItemType = items.getItemType(position)
        when (holder) {
            is DetailViewHolder.NotebookViewHolder ->
                holder.bind(
                    items.getItem(position) as NotebookWorkspaceItem,
                    itemClicks,
                    position == items.notebookCount
                )
            is DetailViewHolder.NoteViewHolder ->
                holder.bind(
                    items.getItem(position) as NoteWorkspaceItem,
                    itemClicks,
                    position == items.getItemCount() - 1
                )
            is DetailViewHolder.HeaderViewHolder ->
                holder.bind(
                    type,
                    type == ItemType.NOTEBOOK_HEADER || items.notebookHeaderPosition < 0,
                    orderRelay
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        // Reverses the ordinal set in getItemViewType.
        val type = ItemType.values()[viewType]
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(type.getLayout(), parent, false)
        return when (type) {
            ItemType.NOTEBOOK_HEADER, ItemType.NOTE_HEADER -> DetailViewHolder.HeaderViewHolder(view)
            ItemType.NOTEBOOK -> DetailViewHolder.NotebookViewHolder(view)
            ItemType.NOTE -> DetailViewHolder.NoteViewHolder(view)
        }
    }

    companion object {
        /**
         * Duration of a full 180° arrow turn.
         */
        private const val ANIMATION_DURATION_MS: Long = 200
    }
}
