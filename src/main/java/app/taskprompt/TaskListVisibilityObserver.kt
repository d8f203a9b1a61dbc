/*
 * Sets both task labels from each emitted task list. A list with items shows them; an empty list
 * hides them. Every emission applies this again.
 */
package app.taskprompt

import android.view.View
import android.widget.TextView
import io.reactivex.observers.DisposableObserver

/**
 * 任务列表可见性观察器
 *
 * 根据任务数据动态显示或隐藏任务标签
 */
class TaskListVisibilityObserver(
    private val view: TextView,
    private val view1: TextView
) : DisposableObserver<List<*>>() {

    override fun onNext(tasksList: List<*>) {
        if (!tasksList.isEmpty()) {
            this.view.visibility = View.VISIBLE
            this.view1.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so an empty list also frees the labels' layout space.
            this.view1.visibility = View.GONE
            this.view.visibility = View.GONE
        }
    }

    // A failed query leaves the labels as they are.
    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
