/*
 * Error consumer for the task count subscription. It logs the throwable, then sends false and
 * completes the outer Boolean emitter, so the prompt check ends even when the count fails.
 */
package app.taskprompt

import android.util.Log
import app.log2.LogRouter
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * 处理任务数量查询错误的 Handler
 *
 * 当查询发生错误时，发射 false 到下游
 */
class TaskCountErrorHandler(private val emitter: ObservableEmitter<Boolean>) : Consumer<Throwable> {

    override fun accept(ex: Throwable) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "queryTasksCount error,$ex")
        }
        this.emitter.onNext(false)
        this.emitter.onComplete()
    }

}
