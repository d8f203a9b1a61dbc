/*
 * Collapses skittlesController and shows the step's dialog; nothing happens if the fragment has
 * exited or has no controller.
 */
package com.evernote.ui

internal class ShowDialogRunnable(private val step: ShowDialogStep) : Runnable {
    override fun run() {
        if (step.fragment.mbIsExited) {
            return
        }
        val skittles = step.fragment.skittlesController
        if (skittles != null) {
            skittles.collapse(true)
            step.fragment.betterShowDialog(step.dialogId)
        }
    }
}
