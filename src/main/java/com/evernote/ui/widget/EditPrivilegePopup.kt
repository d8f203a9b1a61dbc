/*
 * A full-width popup listing privilege options from ProfileEditPrivilegeAdapter for the given
 * privilegeType. The init block configures the window, inflates its layout as content and wires
 * the view with id empty to dismiss. It also hooks item clicks to PrivilegeItemClickListener,
 * which posts the chosen value and then dismisses. Since all setup happens in init, callers only
 * need to show it.
 */
package com.evernote.ui.widget

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.evernote.sharing.profile.ProfileEditPrivilegeAdapter
import com.obnevio.oldEverTask.R

class EditPrivilegePopup(
    private val mContext: FragmentActivity,
    private val privilegeType: Int
) : PopupWindow(mContext)  {

  private lateinit var popupListView: ListView

  init {

    // A non-null background lets outside touches dismiss the window on older platform versions.
    setBackgroundDrawable(ColorDrawable())
    width = ViewGroup.LayoutParams.MATCH_PARENT // 设置PopupWindow宽度
    height = ViewGroup.LayoutParams.WRAP_CONTENT // 设置PopupWindow高度
    isOutsideTouchable = true // 点击PopupWindow外可消失
    isFocusable = true // 可获得focus

    // The root is inflated without a parent and used as the content; the chain then yields the
    // list view found inside it.
    popupListView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_privilege, null, false)
      .apply {
      contentView = this
      findViewById<View>(com.obnevio.oldEverTask.R.id.empty).setOnClickListener(DismissClickListener(this@EditPrivilegePopup))
    }.findViewById(com.obnevio.oldEverTask.R.id.popupListView)

    popupListView.adapter = ProfileEditPrivilegeAdapter(mContext, privilegeType)
    popupListView.onItemClickListener = PrivilegeItemClickListener(this)
  }
}
