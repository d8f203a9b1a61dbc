/*
 * Applies the theme choice held in the fragment's mode once the user confirms: it writes the two
 * theme preferences, reapplies the theme, then relaunches the app's launch activity with
 * task-clearing flags so screens are recreated under the new setting.
 */
package com.obnevio.task

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.ui.ThemeHelper
import com.evernote.Pref

/**
 * 暗模式
 */
internal class DarkModeConfirmListener(private val fragment: DarkModelFragment,
                                       private val activity: FragmentActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Modes 0, 1 and 2 mean light, dark and follow-system; any other value leaves both
        // preferences unchanged but still reapplies the theme and restarts.
        when (fragment.mode) {
            0 -> {
                Pref.USE_DARK_THEME.set(false)
                Pref.USE_FOLLOW_SYSTEM.set(false)
            }
            1 -> {
                Pref.USE_DARK_THEME.set(true)
                Pref.USE_FOLLOW_SYSTEM.set(false)
            }
            2 -> {
                Pref.USE_FOLLOW_SYSTEM.set(true)
                Pref.USE_DARK_THEME.set(false)
            }
        }
        ThemeHelper.applyThemeSetting()
        // 重启应用
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        fragment.startActivity(launchIntent)
    }
}
