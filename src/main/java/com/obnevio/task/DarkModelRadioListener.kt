/*
 * Stores the picked radio button as the fragment's mode, then asks for confirmation before
 * applying it. DarkModeConfirmListener saves the choice and restarts, while cancel leaves the
 * preferences untouched.
 */
package com.obnevio.task

import android.widget.RadioGroup
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.oldEverTask.R

internal class DarkModelRadioListener(private val fragment: DarkModelFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // 0: 浅色模式, 1: 深色模式, 2: 跟随系统
        when (checkedId) {
            R.id.rb_light_model -> fragment.mode = 0
            R.id.rb_dark_model -> fragment.mode = 1
            R.id.rb_follow_model -> fragment.mode = 2
        }
        // With no host activity no dialog appears, though the mode set above stays on the
        // fragment.
        fragment.getHostActivity()?.let {
            val alertDialog = ENAlertDialogBuilder(it)
                    .setMessage(R.string.dark_mode_restart_app_tip)
                    .setPositiveButton(R.string.apply, DarkModeConfirmListener(
                            fragment, it))
                    .setNegativeButton(R.string.cancel, NoOpClickListener.NO_OP).create()
            alertDialog.show()
        }
    }
}
