/*
 * Logs at INFO any error from the prompt check stream. No prompt is shown and nothing else
 * changes.
 */
package app.taskprompt

import android.util.Log
import app.log2.LogRouter
import io.reactivex.functions.Consumer

/**
 * 处理任务引导提示出现异常的 Consumer
 *
 * 仅记录日志，不影响正常流程
 */
object TaskPromptErrorHandler : Consumer<Throwable> {

    override fun accept(ex: Throwable) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "checkShowTaskPromptNeeded false $ex")
        }
    }

}
