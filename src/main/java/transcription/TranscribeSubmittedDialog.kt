/*
 * Shows a one-button dialog saying a transcription was submitted, with data formatted into the
 * localized message. When debug logging is enabled, data is logged first. The dialog's action is
 * the no-op SubmittedDismiss.
 */
package transcription

import android.app.Activity
import app.dialogs.DialogHelper
import android.util.Log
import app.log2.LogRouter
import com.obnevio.oldEverTask.R

class TranscribeSubmittedDialog {
    fun show(activity: Activity, data: String?) {
        // 3 is the debug log level
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "TranslateManager showTranscribeSubmittedDialog data=$data")
        }
        val message = String.format(activity.getString(R.string.dialog_transcribe_submitted_msg), data)
        DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_transcribe_submitted_title),
                message,
                activity.getString(R.string.dialog_transcribe_submitted_btn_ok),
                null,
                SubmittedDismiss,
                null
        ).show()
    }

    /**
     * A Runnable handed to the dialog that does nothing when run. As an object, it is one shared
     * instance.
     */
    object SubmittedDismiss : Runnable {
        override fun run() {
            // nothing
        }
    }
}
