/*
 * Wraps a subclass's data list behind a run of header views, so adapter positions below
 * headerViews.size are header rows and every later position is a data item shifted by that count.
 * getItemViewType, onCreateViewHolder and onBindViewHolder send each position either down the
 * header path, which moves a stored header view into a row container, or to the subclass's
 * abstract data hooks. updateData diffs old and new data through HeaderDiffCallback, which offsets
 * the subclass's data callback past the headers, then swaps the list and dispatches the changes.
 * The size of headerViews is the offset used by all of these methods.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.Global
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R

/**
 * An implementation of [RecyclerView.Adapter] that supports multiple view types including
 * header rows placed ahead of the data rows, one header view per row.  The
 * data bindings work just the same as if it were a standard [RecyclerView.Adapter].
 *
 * The view type `0` is reserved internally to define the header row.
 * Subclasses must not make use of the value `0`!
 */
abstract class RecyclerViewHeaderAdapter<T>(data: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Its itemView is the inflated header row container, which onBindViewHolder fills with the
     * header view for that position.
     */
    class HeaderViewHolderItem constructor(view: View) : RecyclerView.ViewHolder(view)

    private var data: List<T> = data
    private val headerViews: MutableList<View> = ArrayList()

    /**
     * Turns an adapter position into a data index by subtracting the header count; with two
     * headers, position 2 returns data[0]. It is only meant for data positions, since a header
     * position gives a negative index.
     */
    protected fun getItem(index: Int): T = data[index - headerViews.size]

    override fun getItemCount(): Int = data.size + headerViews.size

    override fun getItemViewType(position: Int): Int {
        if (position < headerViews.size) {
            return TYPE_HEADER
        }

        // The subclass receives the adapter position unchanged, header offset included, so it must
        // use getItem to reach its data.
        val viewType = getDataItemViewType(position)
        // The collision check runs only while Global.features().isReady is true; otherwise a
        // returned 0 is passed on, and onCreateViewHolder treats it as a header.
        if (viewType == TYPE_HEADER && Global.features().isReady) {
            throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
        }

        return viewType
    }

    fun updateData(newData: List<T>) {
        // The diff is computed before data is replaced, because the data callback compares the
        // current list with newData. headerViews is passed as both old and new list, so header
        // rows always match and only data rows produce updates.
        val result = DiffUtil.calculateDiff(
                HeaderDiffCallback(headerViews, headerViews, createDataDiffCallback(data, newData)))
        data = newData
        // Dispatching after the assignment means rebinds triggered by the updates read the new
        // list.
        result.dispatchUpdatesTo(this@RecyclerViewHeaderAdapter)
    }

    abstract fun createDataDiffCallback(oldData: List<T>, newData: List<T>): DiffUtil.Callback
    abstract fun getDataItemViewType(position: Int): Int
    abstract fun bindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolderItem -> {
                val view = holder.itemView as ViewGroup
                // The container is emptied, and the header is detached from any earlier parent,
                // before it is added, because a view can have only one parent and a recycled
                // holder may still hold another header.
                view.removeAllViews()
                ViewUtils.removeFromParent(headerViews[position])
                view.addView(headerViews[position])
            }
            else -> bindDataViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolderItem(
                    LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_header_row, parent, false))
        } else {
            createDataViewHolder(parent, viewType)
        }
    }

    /**
     * Presents headers followed by data as one list; each size is the header count plus the data
     * callback's size.
     */
    class HeaderDiffCallback(private val oldHeaderList: List<View>,
                             private val newHeaderList: List<View>,
                             private val dataDiffCallback: DiffUtil.Callback) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = dataDiffCallback.oldListSize + oldHeaderList.size
        override fun getNewListSize(): Int = dataDiffCallback.newListSize + newHeaderList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldHeader = oldItemPosition < oldHeaderList.size
            val newHeader = newItemPosition < newHeaderList.size

            // Example: with one old and one new header, positions (3, 3) are checked as data items
            // (2, 2). A header is never the same as a data row, and two headers match when they
            // are equal under ==.
            return when {
                oldHeader && newHeader -> oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
                oldHeader || newHeader -> false
                else -> dataDiffCallback.areItemsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldHeader = oldItemPosition < oldHeaderList.size
            val newHeader = newItemPosition < newHeaderList.size

            // Follows the same header and offset rules as areItemsTheSame.
            return when {
                oldHeader && newHeader -> oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
                oldHeader || newHeader -> false
                else -> dataDiffCallback.areContentsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
    }
}
