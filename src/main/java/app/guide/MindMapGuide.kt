/*
 * Shows each mind map tap-target guide once per account and tracks the one on screen in
 * currentGuide. showGuide checks whether the guide may appear, dismisses any current guide and
 * then builds one through buildPrompt. The build happens at once when the soft keyboard is open
 * for the indent guide, and after the next layout pass otherwise. When a prompt finishes hiding,
 * its listener runs onDismiss and records the key as shown. It then clears currentGuide only if
 * that prompt is still the current one.
 */
package app.guide

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.notebook.NotebookDbUtil
import com.evernote.AppPreferences
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActivityUtils
import com.evernote.util.Global
import com.obnevio.oldEverTask.R
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt as Prompt

/**
 * Mind map guide helper.
 */
object MindMapGuide {

    /**
     * Shared by showGuide, dismiss and the hide listener, so at most one guide is held at a time.
     */
    private var currentGuide: Prompt? = null

    fun buildGuide(
        target: View,
        activity: Activity,
        guideKey: String,
        onDismiss: (() -> Unit)?
    ): Prompt {
        return buildPrompt(target, activity, guideKey, onDismiss)
    }

    fun getCurrentGuide(): Prompt? = currentGuide

    fun markGuideShown(guideKey: String) {
        AppPreferences.writeBoolean("prefer_mind_map_guide", guideKey(guideKey), true)
    }

    fun setCurrentGuide(guide: Prompt?) {
        currentGuide = guide
    }

    /**
     * Scopes the stored flag to the signed-in user, e.g. user 42 and "guide_add_node" give
     * "42_guide_add_node".
     */
    private fun guideKey(guideKey: String): String {
        return Global.accountManager().account.userId.toString() + "_" + guideKey
    }

    fun dismiss() {
        currentGuide?.dismiss()
        currentGuide = null
    }

    /**
     * @param guideKey A key to indicate which guide should be shown
     * @param onDismiss Call back called after a Guide is dismissed
     */
    fun showGuide(target: View, activity: Activity?, guideKey: String, onDismiss: (() -> Unit)?) {
        if (activity == null || activity.isFinishing || !Global.accountManager().account.info().isGuideEnabled()) return
        // A guide that was already marked shown for this account is never shown again.
        if (AppPreferences.getBooleanValue("prefer_mind_map_guide", guideKey(guideKey), false)) return
        val isAdjustIndentGuide = guideKey == "guide_adjust_indent"
        if (ActivityUtils.isLandscape(activity) && isAdjustIndentGuide) return // 横屏下调整缩进排版不展示提示
        // The previous guide is removed before a new one replaces it.
        currentGuide?.dismiss()
        currentGuide = null
        if (isAdjustIndentGuide && activity is EvernoteFragmentActivity && activity.isSoftKeyboardVisible()) {
            //软键盘弹出状态
            currentGuide = buildPrompt(target, activity, guideKey, onDismiss)
            currentGuide?.show()
        } else {
            // Waits for layout so the target's measuredWidth, which the focal radius reads, is
            // set; the listener removes itself, so it fires once.
            target.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    target.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    currentGuide = buildGuide(target, activity, guideKey, onDismiss)
                    currentGuide?.show()
                }
            })
        }
    }

    private fun buildPrompt(
        target: View,
        activity: Activity,
        guideKey: String,
        onDismiss: (() -> Unit)?
    ): Prompt {
        // Set once create returns, so the hide listener can compare identity with currentGuide.
        var prompt: Prompt? = null
        val builder = Prompt.Builder(activity)
        builder.setTarget(target)
        builder.setBackgroundColour(activity.resources.getColor(R.color.new_evernote_green))
        builder.setPrimaryTextColour(activity.resources.getColor(R.color.yxcommon_day_ffffff))
        builder.setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
        // The focal radius is a third of the target but at least 50dp, e.g. a 120px target on a 3x screen
        // gives 150px, not 40px.
        var maxWidth: Int = if (target.measuredWidth / 3 < NotebookDbUtil.dpToPx(activity, 50)) {
            NotebookDbUtil.dpToPx(activity, 50)
        } else {
            target.measuredWidth / 3
        }
        builder.setFocalRadius(maxWidth.toFloat())
        builder.setAutoFinish(true)
        // Any other key falls back to R.string.empty.
        builder.setPrimaryText(
            when (guideKey) {
                "guide_switch_mode" -> R.string.guide_switch_mode
                "guide_adjust_indent" -> R.string.guide_adjust_indent
                "guide_add_node" -> R.string.guide_add_node
                else -> R.string.empty
            }
        )
        builder.setAnimationInterpolator(FastOutSlowInInterpolator())
        builder.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
        builder.setOnHidePromptListener(object : Prompt.OnHidePromptListener {
            override fun onHidePromptComplete() {
                onDismiss?.invoke()
                markGuideShown(guideKey)
                // The identity check keeps a newer guide that replaced this one while it was
                // hiding.
                if (currentGuide === prompt) setCurrentGuide(null)
            }

            override fun onHidePrompt(event: MotionEvent, tappedTarget: Boolean) {}
        })
        return builder.create().also { prompt = it }
    }
}
