/*
 * Renders a titled, read-only list of tasks so the whole view can be captured as a picture and
 * saved to the device's image gallery. showShareList sets the title and attaches a
 * ShareListAdapter to the RecyclerView; each row shows the task title and a finished or unfinished
 * icon, with finished titles struck through. saveBitmapToAlbum later reads the view's drawn bitmap
 * and inserts it into MediaStore, showing a toast on success. The layout is inflated only by the
 * two-argument constructor, so with the one-argument constructor the lookups in showShareList find
 * nothing and do nothing.
 */
package com.evernote.task.ui.widget

import android.content.Context
import android.graphics.Paint
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.Task
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R

class ShareTaskListView : ConstraintLayout {
    /**
     * Looks up the two child views once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    inner class ShareListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.share_task_item_title)
        val stateView: ImageView = itemView.findViewById(R.id.share_task_item_state)
    }

    /**
     * Keeps the given list as is and calls no notify methods, so changes to the list after the
     * adapter is set are not shown.
     */
    inner class ShareListAdapter(private val tasks: List<Task>) : RecyclerView.Adapter<ShareListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.share_task_list_item, parent, false)
            return ShareListViewHolder(view)
        }

        override fun onBindViewHolder(holder: ShareListViewHolder, position: Int) {
            val task = tasks[position]
            holder.titleView.text = task.title
            if (task.isTaskFinished) {
                holder.titleView.setTextColor(0xFFA6A6A6.toInt())
                holder.titleView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            } else {
                holder.titleView.setTextColor(0xFF363636.toInt())
                // Rows are recycled, so the flags must be cleared here; otherwise a row that last
                // showed a finished task would keep its strike-through when rebound to an
                // unfinished one.
                holder.titleView.setPaintFlags(0)
            }
            holder.stateView.setImageResource(if (task.isTaskFinished) R.drawable.task_finished_img else R.drawable.ic_task_state_uncomplete)

        }

        override fun getItemCount(): Int {
            return tasks.size;
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        View.inflate(context, R.layout.task_list_share_view, this)
    }

    /** Shows the list's title and its tasks, as the picture to be saved will show them. */
    fun showShareList(title: String?, tasks: List<Task>) {
        findViewById<TextView>(R.id.share_task_list_title)?.text = title
        findViewById<RecyclerView>(R.id.share_task_list_recycler)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = ShareListAdapter(tasks)
        }
    }

    /**
     * The capture is posted to run after 100 ms instead of now. If no bitmap comes back, nothing
     * happens. The title is used as both the image title and its description. A null result from
     * insertImage means the save failed, and then no toast is shown.
     */
    fun saveBitmapToAlbum(title: String) {
        postDelayed({
            ViewUtils.getDrawingCacheBitmap(this@ShareTaskListView)?.apply {
                if (MediaStore.Images.Media.insertImage(context.contentResolver, this, title, title) != null) {
                    ToastUtils.showShortResource(R.string.picture_save_album)
                }
            }
        }, 100)
    }
}
