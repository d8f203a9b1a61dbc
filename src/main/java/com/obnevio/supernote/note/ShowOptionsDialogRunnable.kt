package com.obnevio.supernote.note

import com.obnevio.supernote.views.CreateTaskInputDialog

/** Class that builds and shows an input dialog with the given title and hint texts */
class ShowOptionsDialogRunnable(
    private val fragment: SuperNoteFragment,
    private val titleText: String?, private val hintText: String?
) : Runnable {
    /**
     * With no context (fragment detached) nothing is shown and no tracking callback is wired.
     */
    override fun run() {
        fragment.context?.let { context ->
            CreateTaskInputDialog(titleText, hintText, context,
                fragment.commandDispatcher) { trackValue ->
                fragment.trackRteAction(trackValue)
            }.show()
        }
    }
}
