/*
 * Turns the tapped row of the privilege list into a FetchSharedEditPrivilege event posted on
 * BadgeNotifier, then dismisses the popup. Rows 0, 1 and 2 map to ActivationResult codes 3, 2 and
 * 1.
 */
package com.evernote.ui.widget

import android.view.View
import android.widget.AdapterView
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import enums.ActivationResult
import eventbus.BadgeNotifier

internal class PrivilegeItemClickListener(private val popup: EditPrivilegePopup) : AdapterView.OnItemClickListener {

  override fun onItemClick(
      parent: AdapterView<*>?,
      view: View?,
      position: Int,
      id: Long
  ) {
    when (position) {
      0 -> BadgeNotifier.getInstance().post(FetchSharedEditPrivilege(ActivationResult.fromCode(3)))
      1 -> BadgeNotifier.getInstance().post(FetchSharedEditPrivilege(ActivationResult.fromCode(2)))
      2 -> BadgeNotifier.getInstance().post(FetchSharedEditPrivilege(ActivationResult.fromCode(1)))
    }
    // Any other position posts nothing but still dismisses.
    popup.dismiss()
  }
}
