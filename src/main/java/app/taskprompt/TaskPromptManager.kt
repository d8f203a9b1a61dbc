/*
 * Entry points that link the task prompt and task label parts together. showTaskPromptIfNeeded
 * runs TaskPromptChecker on the io scheduler and sends its Boolean to TaskPromptShower on the main
 * thread; errors go to TaskPromptErrorHandler. bindTaskVisibility subscribes label visibility to
 * the default task query.
 */
package app.taskprompt

import android.app.Activity
import android.view.View
import android.widget.TextView
import queries.TaskFilters
import com.evernote.task.helper.TaskRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions

/**
 * 任务引导提示的管理器
 *
 * 负责协调任务引导提示的检查、显示和任务列表可见性的管理
 */
object TaskPromptManager {

    /**
     * 检查并显示任务引导提示
     *
     * 如果满足显示条件，则显示 PromptBuilder 提示
     *
     * @param activity 宿主 Activity
     * @param view 默认的提示锚点视图
     * @param fabMenu 平板或大屏横屏时的提示锚点视图
     */
    fun showTaskPromptIfNeeded(activity:Activity,view:View,fabMenu:View) {
        // observeOn must come after subscribeOn here. The check reads the database off the main
        // thread, while the prompt is built on it.
        RxJavaPlugins.onAssembly(ObservableCreate(TaskPromptChecker))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        TaskPromptShower(activity, view, fabMenu),
                        TaskPromptErrorHandler,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                    )
    }

    /**
     * 绑定任务列表可见性观察器
     *
     * 根据任务数据动态显示或隐藏任务标签
     *
     * @param view 任务标签
     * @param fabMenu 任务标签
     */
    fun bindTaskVisibility(view: TextView, fabMenu:TextView) {
        val observable = TaskRepository().getCompleteTasksByQuery(TaskFilters.DEFAULT)
        // Both labels get the same visibility, so the order in which they are passed to the
        // observer has no effect on the result.
        observable.subscribe(TaskListVisibilityObserver(fabMenu, view))
    }
}
