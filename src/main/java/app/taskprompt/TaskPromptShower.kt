/*
 * Shows the task guide prompt when it receives true and does nothing on false. On tablets or large
 * screens in landscape, the prompt points at fabMenu; otherwise it points at view. It uses fixed
 * colors, sizes and text from resources. It is given a TaskPromptListener, which marks the prompt
 * as seen once it has been hidden.
 */
package app.taskprompt

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.log2.LogRouter
import com.evernote.util.TabletDetector
import com.obnevio.oldEverTask.R
import android.utils.isLandscape
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder as PromptBuilder
import io.reactivex.functions.Consumer

/**
 * 显示任务引导提示的 Consumer
 *
 * 当收到 true 时，构建并显示 PromptBuilder 提示
 */
class TaskPromptShower(
    private val activity: Activity,
    private val view: View,
    private val fabMenu: View
) : Consumer<Boolean> {

    /**
     * Runs on the main thread when called through TaskPromptManager, which is needed because it
     * builds and shows views.
     */
    override fun accept(showGuid: Boolean) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.logUntagged(Log.INFO, null, null, "checkShowTaskPromptNeeded $showGuid")
        }
        if (showGuid) {
            val isTableStyle = TabletDetector.isTablet() || TabletDetector.isLargeScreen()
            val isLandscape = activity.isLandscape()
            // For example, a phone in landscape has isTableStyle false, so view is the anchor. A
            // tablet in portrait also uses view.
            val anchorView = if (isTableStyle && isLandscape) {
                this.fabMenu
            } else {
                this.view
            }
            val prompt: PromptBuilder = PromptBuilder(activity).apply {
                setTarget(anchorView)
                setFocalRadius(R.dimen.redesign_main_radius)
                setBackgroundColour(activity.resources.getColor(R.color.new_evernote_green))
                setPrimaryTextColour(activity.resources.getColor(R.color.yxcommon_day_ffffff))
                setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                setPrimaryText(R.string.prompt_built_in_task_message)
                setAnimationInterpolator(FastOutSlowInInterpolator())
                setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                // Without this listener SHOW_TASK_PROMPT would never be set, and the prompt could
                // show again on every qualifying check.
                setOnHidePromptListener(TaskPromptListener())
            }
            prompt.show()
        }
    }
}
