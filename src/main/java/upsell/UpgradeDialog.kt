package upsell

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import com.obnevio.oldEverTask.R

/**
 * The dialog a feature shows when the account's tier doesn't include it: a title, the message
 * (followed by a promotion's text when one is running), an upgrade button and a dismiss button.
 */
object UpgradeDialog {

    @JvmStatic
    fun create(
        activity: Activity,
        title: String,
        message: String,
        text: String,
        cancelText: String,
        onUpgrade: Runnable,
        onCancel: Runnable
    ): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(if (text == message) message else message + "\n\n" + text)
            .setPositiveButton(R.string.upgrade) { _, _ -> onUpgrade.run() }
            .setNegativeButton(cancelText) { _, _ -> onCancel.run() }
            .setOnCancelListener { onCancel.run() }
            .create()
    }
}
