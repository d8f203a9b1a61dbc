/*
 * Shows ShortcutItem rows in a RecyclerView, each with an icon and title plus a checkbox image
 * that is visible only in selectable mode. The caller replaces the whole list through setData and
 * switches modes through setSelectable, and both rebind every row. Checkbox clicks, taps and long
 * presses each get a listener built from the adapter, holder, item and position. toggleItem flips
 * an item's selection, redraws its checkbox and reports the new state to the owning fragment.
 */
package com.obnevio.shortcut

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R
import shortcut.ShortcutItem

class ShortcutListAdapter(
    internal val context: Context,
    internal val fragment: ShortcutListFragment,
    internal var selectable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows read from this list, which setData clears and refills with the caller's items.
     */
    private val data = ArrayList<ShortcutItem>()

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<ShortcutItem>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ShortcutViewHolder instances.
        val shortcutViewHolder = holder as ShortcutViewHolder
        // With an empty list the holder is left unbound.
        if (data.isNotEmpty()) {
            val item = data[position]
            
            shortcutViewHolder.checkBox.visibility = if (selectable) View.VISIBLE else View.GONE
            updateIcon(shortcutViewHolder, item)
            
            val drawable = context.resources.getDrawable(item.iconResId)
            shortcutViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            shortcutViewHolder.titleView.text = item.title
            
            shortcutViewHolder.checkBox.setOnClickListener(
                ItemClickListener(this, shortcutViewHolder, item, position)
            )
            shortcutViewHolder.itemView.isClickable = !selectable
            
            shortcutViewHolder.itemView.setOnLongClickListener(
                ItemLongClickListener(this, shortcutViewHolder, item, position)
            )
            shortcutViewHolder.itemView.setOnClickListener(
                ItemTapListener(this, shortcutViewHolder, item, position)
            )
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.redesign_shortcut_item, viewGroup, false)
        return ShortcutViewHolder(view)
    }

    /**
     * The checkbox image follows isSelected, so call this after every change to that flag.
     */
    internal fun updateIcon(holder: ShortcutViewHolder, item: ShortcutItem) {
        val iconRes = if (item.isSelected) {
            R.drawable.redesign_vd_shortcut_select
        } else {
            R.drawable.redesign_vd_shortcut_unselect
        }
        holder.checkBox.setImageDrawable(context.resources.getDrawable(iconRes))
    }

    companion object {
        // Flips the item's selection, refreshes its icon and reports the change to the fragment
        @JvmStatic
        fun toggleItem(adapter: ShortcutListAdapter, item: ShortcutItem, holder: ShortcutViewHolder, position: Int) {
            // Flip first so the icon and the fragment both see the new state, for example false
            // becomes true, the select drawable is shown and the fragment gets (position, true).
            item.isSelected = !item.isSelected
            adapter.updateIcon(holder, item)
            adapter.fragment.toggleItemSelected(position, item.isSelected)
        }
    }

}
