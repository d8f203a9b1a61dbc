package com.obnevio.supernote.note

import android.view.View

/*
 * Click listener that hides the bottom sheet of the fragment
 */
class ToolbarClickListener(
  private val fragment: SuperNoteFragment
) : View.OnClickListener {
  /**
   * The clicked view is ignored; any click just hides the bottom sheet.
   */
  override fun onClick(view: View?) {
    fragment.hideBottomSheet()
  }
}
