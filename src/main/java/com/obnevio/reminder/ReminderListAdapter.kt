/*
 * Lays reminders out as one flat list of sections, each a header row followed by its items. A
 * NoteCursorList supplies groups, text, dates and completion state; updateHelper swaps it in and
 * copies its groups, which getItemCount, getItemViewType and onBindViewHolder use to map a flat
 * position to a group and a row within it. Item rows draw their done or pending look through
 * updateItemView and report clicks to the NoteItemListener.
 */
package com.obnevio.reminder

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.NoteCursorList
import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R
import app.notes.list.NoteItemListener
import android.utils.getThemeColor

class ReminderListAdapter(private val context: Context, listener: NoteItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var viewItemListenr: NoteItemListener

    /**
     * Starts with a list for the current account, but groupList stays empty, so the count is 0,
     * until updateHelper runs.
     */
    private var entityHelper: NoteCursorList? = NoteCursorList(AppServices.accountManager().getAccount())

    private var groupList: ArrayList<NoteCursorList.GroupSection> = ArrayList();

    private val viewHeaderType = 1

    init {
        viewItemListenr = listener
    }

    override fun getItemViewType(position: Int): Int {
        // A row is a header when its position equals its group's rawPosition; a null helper falls
        // back to group 0.
        val group = groupList[entityHelper?.findGroupIndex(position, groupList) ?: 0]
        return if (group.rawPosition == position) viewHeaderType else 0
    }

    private fun getGroup(index: Int) = groupList[index]

    fun updateHelper(helper: NoteCursorList) {
        entityHelper = helper
        // The groups are copied into groupList, and a null groups list leaves the adapter empty.
        groupList.clear()
        if (entityHelper?.groups != null) {
            groupList.addAll(entityHelper!!.groups)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One row per group header plus each group's items: groups of 3 and 2 items give 2 + 3 + 2
        // = 7 rows.
        var cnt: Int = 0
        groupList?.let {
            if (it.isNotEmpty()) {
                cnt += groupList.size
                for (i in groupList) {
                    cnt += i.itemCount
                }
            }
        }
        return cnt
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val groupIndex = entityHelper?.findGroupIndex(position, groupList) ?: 0
        val currentGroup = getGroup(groupIndex)
        // Row within the group, skipping the header: for a group at rawPosition 4, position 6
        // gives 1, the second item. A header gives -1, which is not used.
        val inGroupPosition = position - currentGroup.rawPosition - 1
        if (getItemViewType(position) == viewHeaderType) {
            val headerHolder = holder as ReminderHeaderViewHolder
            headerHolder.getTitle().text = currentGroup.title
        } else {
            val holder = holder as ReminderViewHolder

            // The group's startOffset plus that row gives an index, mapped by
            // getReminderCachePosition to the position every getter below uses.
            val index = getGroup(groupIndex).startOffset + inGroupPosition
            val generalPosition = entityHelper!!.getReminderCachePosition(index)

            holder.titleView.text = entityHelper?.getKey(generalPosition)

            holder.setBody(entityHelper?.getSecondaryText(generalPosition))

            val dueDate = entityHelper?.getTaskDueDate(generalPosition)
            val completeTime = entityHelper?.getTaskCompleteDate(generalPosition)

            // A due date of 0 hides the date; otherwise the helper's date string is shown
            // upper-cased.
            if (dueDate == 0L) {
                holder.dateView.visibility = View.GONE
            } else {
                val dateStr = entityHelper?.getReminderDateString(generalPosition)
                val upperText = dateStr?.toUpperCase()
                holder.dateView.visibility = View.VISIBLE
                holder.dateView.text = upperText
            }

            // checked is true when the reminder has no completion time, which selects the
            // unfinished look.
            var checked = completeTime == 0L

            // The closure keeps checked for this bind, so each checkbox tap flips it again and
            // redraws the row.
            val updateStatusRunnable = fun(b: Boolean) {
                checked = b
                updateItemView(b, holder)
            }

            updateStatusRunnable(checked)
            holder.titleView.isEnabled = entityHelper!!.canUpdateTitle(generalPosition)

            // The new state is applied before the listener hears it, so onItemCheckedChanged gets
            // the flipped value.
            holder.checkBox.setOnClickListener { view ->
                updateStatusRunnable(!checked)
                viewItemListenr.onItemCheckedChanged(view, generalPosition, checked)
            }
            // The date listener is attached at bind time and reports the date view
            holder.dateView.setOnClickListener { view ->
                viewItemListenr.onItemSelected(view, generalPosition)
            }
            holder.itemView.setOnClickListener {
                viewItemListenr.onItemClick(generalPosition, holder.itemView)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 1 inflates a header and builds a ReminderHeaderViewHolder; any other builds a
        // ReminderViewHolder, matching the casts in onBindViewHolder.
        return if (viewType == viewHeaderType) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.redesign_reminder_item_header, viewGroup, false)
            ReminderHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.redesign_reminder_item, viewGroup, false)
            ReminderViewHolder(view)
        }
    }


    /**
     * checked true gives an unfinished look without strikethrough; false gives a finished look
     * with strikethrough; flag is the title's current flags.
     */
    private fun updateItemView(checked: Boolean, holder: ReminderViewHolder) {
        val flag = holder.titleView.paintFlags
        val right: Drawable?

        if (checked) {
            holder.checkBox.setImageResource(R.drawable.redesign_vd_shortcut_unselect)
            // The strike flag is toggled off with xor only when set, and turned on with or only
            // when clear, so repeated calls leave it stable.
            if (flag and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = flag xor (Paint.STRIKE_THRU_TEXT_FLAG)
            }
            holder.titleView.setTextColor(context.getThemeColor(R.attr.typeSecondary))
            right = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_green);
        } else {
            holder.checkBox.setImageResource(R.drawable.redesign_vd_reminder_finish)
            if (flag and Paint.STRIKE_THRU_TEXT_FLAG != Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = flag or (Paint.STRIKE_THRU_TEXT_FLAG)
            }
            holder.titleView.setTextColor(context.getThemeColor(R.attr.typeTertiary))
            right = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_gray)
        }
        // Date text is green for unfinished and gray for finished, and the chosen drawable goes in
        // the date's left slot.
        val textColor = if (checked) context.resources.getColor(R.color.redesign_color_green) else context.resources.getColor(R.color.gray_aa)

        holder.dateView.setTextColor(textColor)
        holder.dateView.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
    }
}
