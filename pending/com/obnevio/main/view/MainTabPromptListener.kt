package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.Pref
import prompt.view.PromptListener

/**
 * 创建第一条笔记提示
 */
class MainTabPromptListener : PromptListener {
    /**
     * Touches are ignored. Only dismissal changes state.
     */
    override fun onTouched(event: MotionEvent?, needRemove: Boolean) {
    }

    /**
     * Once the prompt is dismissed, the pref is cleared so the first-note prompt is not shown
     * again.
     */
    override fun onDismissed() {
        Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.set(false)
    }
}
