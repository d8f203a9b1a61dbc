/*
 * On each keyboard visibility change, detaches the fragment's block menu callback from the
 * attachment menu, and half-expands the bottom sheet only when the keyboard hides.
 */
package com.obnevio.supernote.note

import com.evernote.util.KeyboardVisibilityDetector

class SoftKeyboardListener(
  private val fragment: SuperNoteFragment
) : KeyboardVisibilityDetector.KeyboardStateListener {

  override fun onSoftKeyboardStateChanged(isVisible: Boolean) {
    fragment.attachmentMenu?.removeListener(fragment.blockMenuCallback)
    if (!isVisible) {
      fragment.halfExpandBottomSheet()
    }
  }
}
