/*
 * Any touch on the tutorial prompt hides its skittle and dismisses the prompt. Returning false
 * leaves the touch unconsumed for other handlers.
 */
package com.evernote.messages.card

import android.view.MotionEvent
import android.view.View
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt

internal class SkittleDismissListener(
        private val skittle: Skittle,
        private val prompt: SkittleTutorialPrompt
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        skittle.isVisible = false
        prompt.dismiss(false, false)
        return false
    }
}
