/*
 * Binds TaskItem rows for a multitype RecyclerView adapter. Each row inflates item_task_home into
 * an ItemHolder, and binding passes the item and the shared TaskListActions to the holder.
 */
package app.task.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.task.group.TaskListActions
import com.evernote.task.model.TaskItem
import com.evernote.task.ui.binder.ItemHolder
import com.obnevio.oldEverTask.R
import me.drakeet.multitype.ItemViewBinder

/**
 * Encapsulate the details of setting up tasks in recycler view
 */
class TaskAdapter<T : TaskItem>(private val callbacks: TaskListActions) : ItemViewBinder<T, ItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder =
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_task_home, parent, false)
                    .let(::ItemHolder)

    override fun onBindViewHolder(holder: ItemHolder, item: T) {
        holder.bind(item, callbacks)
    }
}
