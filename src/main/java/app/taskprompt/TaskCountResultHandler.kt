/*
 * Turns the task count into the final Boolean for the prompt check. Any positive count gives true;
 * zero or a negative count gives false. It then completes the emitter it was given.
 */
package app.taskprompt

import android.util.Log
import app.log2.LogRouter
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * 处理任务数量查询结果的 Handler
 *
 * 根据任务数量决定发射到下游的最终结果
 */
class TaskCountResultHandler(private val emitter: ObservableEmitter<Boolean>) : Consumer<Int> {

    override fun accept(tasksCount: Int) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "queryTasksCount count=$tasksCount")
        }
        if (tasksCount > 0) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }

}
