/*
 * Records that the task prompt was seen. When the hide animation finishes, SHOW_TASK_PROMPT is set
 * to true, and later TaskPromptChecker runs then emit false. onHidePrompt only logs whether the
 * target was tapped.
 */
package app.taskprompt

import android.util.Log
import android.view.MotionEvent
import app.log2.LogRouter
import com.evernote.Pref
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.OnHidePromptListener as PromptListener

/**
 * PromptBuilder 的监听器实现
 *
 * 负责处理提示隐藏和隐藏完成事件
 */
class TaskPromptListener : PromptListener {

    override fun onHidePromptComplete() {
        Pref.SHOW_TASK_PROMPT.set(true)
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "showPrompt onHidePromptComplete")
        }
    }

    override fun onHidePrompt(event: MotionEvent, tappedTarget: Boolean) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "showPrompt onHidePrompt $tappedTarget")
        }
    }
}
