/*
 * Runs once the create-note prompt has fully hidden: marks the prompt as shown in preferences,
 * then asks TaskPromptManager to show the task prompt on the home header's portrait and landscape
 * task views, but only if the home fragment is still added to a host activity.
 */
package com.obnevio.main.activity

import android.view.MotionEvent
import android.widget.FrameLayout
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import app.taskprompt.TaskPromptManager
import app.ui.PreferenceHelper
import com.obnevio.oldEverTask.R

class TaskPromptCallback(private val activity: MainActivity) : MaterialTapTargetPrompt.OnHidePromptListener {

    override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {  }

    override fun onHidePromptComplete() {
        // The flag is written even when the fragment check below ends the call.
        PreferenceHelper.putBoolean(MainActivity.mainTabViewOf(activity).context, "sp_home_main_tab_create_note_show_prompt", true)
        val fragment = MainActivity.homeFragmentOf(activity)
        if (fragment == null || fragment.getHostActivity() == null || !fragment.isAdded) {
            return
        }
        TaskPromptManager
            .showTaskPromptIfNeeded(fragment.getHostActivity()!!, fragment.requireView().findViewById<FrameLayout>(R.id.home_header_view_task), fragment.requireView().findViewById<FrameLayout>(R.id.home_header_view_task_land));
    }
}
