/*
 * A click listener whose only action is to dismiss the given popup.
 */
package com.evernote.ui.widget

import android.view.View

internal class DismissClickListener(private val popup: EditPrivilegePopup) : View.OnClickListener {

  override fun onClick(v: View?) {
    popup.dismiss()
  }
}
