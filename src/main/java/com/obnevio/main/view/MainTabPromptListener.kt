/*
 * Hide listener for the first-note tap-target prompt: it does nothing when hiding starts, and once
 * hiding completes it sets PROMPT_CREATE_FIRST_TEXT_NOTE to false.
 */
package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.Pref
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * 创建第一条笔记提示
 */
class MainTabPromptListener : MaterialTapTargetPrompt.OnHidePromptListener {
    override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {
    }

    override fun onHidePromptComplete() {
        Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.set(false)
    }
}
