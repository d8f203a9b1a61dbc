/*
 * Turns any error from the task count query into a count of 0, logging it at INFO only when that
 * level is loggable.
 */
package app.taskprompt

import android.util.Log
import app.log2.LogRouter
import io.reactivex.functions.Function

/**
 * 任务数量查询异常的降级处理
 *
 * 当查询发生错误时，返回默认值 0
 */
object TaskCountErrorFallback : Function<Throwable, Int> {

    override fun apply(ex: Throwable): Int {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "queryTasksCount error:$ex")
        }
        return 0
    }

}
