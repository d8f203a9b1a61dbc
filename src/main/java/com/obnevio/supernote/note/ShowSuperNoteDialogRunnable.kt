package com.obnevio.supernote.note

import com.obnevio.supernote.views.InsertVideoDialog

/** Class that builds and shows a superNote dialog when needed */
class ShowSuperNoteDialogRunnable(
    private val fragment: SuperNoteFragment
) : Runnable {

  /**
   * A detached fragment has no context, so the dialog is silently skipped.
   */
  override fun run() {
    fragment.context?.let { context ->
      val dialog = InsertVideoDialog(context, fragment.commandDispatcher, fragment)
      dialog.show()
      // The dismiss listener is set after show(); the keyboard returns to the block whenever the
      // dialog closes.
      dialog.setOnDismissListener {
        fragment.showKeyboardForBlock()
      }
    }
  }
}
