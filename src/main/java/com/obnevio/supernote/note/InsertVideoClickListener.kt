package com.obnevio.supernote.note

import android.view.View

/**
 * Click listener that tracks the selection and shows the insert video dialog
 */
class InsertVideoClickListener(
    private val fragment: SuperNoteFragment
) : View.OnClickListener {

  /**
   * Tracking happens before the dialog is posted, so the selection is recorded even if the
   * fragment has lost its context by the time the runnable runs.
   */
  override fun onClick(view: View?) {
    fragment.trackBlockSelection("insert_block_video")
    fragment.requireActivity().runOnUiThread(ShowSuperNoteDialogRunnable(fragment))
  }
}
