/*
 * Implements RecorderListener by turning each callback into a dialog or a long toast. The
 * callbacks cover: quota exhausted with a purchase offer, transcription stopped, unstable or
 * missing network, cannot transcribe, still transcribing, and errors. The type given at
 * construction is compared with AudioMode values to choose the analytics calls and click labels in
 * onSave. Each dialog receives a Runnable for its action. Apart from the purchase action, these
 * Runnables do nothing.
 */
package transcription

import android.app.Activity
import android.widget.Toast
import app.analytics.AnalyticsTracker
import app.audio.RecorderListener
import app.dialogs.DialogHelper
import com.evernote.util.Global2
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import speech.AudioMode
import tracking.event.CustomDimension

open class TranscriptionDialogs(val type: Int): RecorderListener {

    override fun onSave(activity: Activity, msg: String?) {
        val customDimensions = HashMap<CustomDimension, String>()
        val userIdKey = CustomDimension.USER_ID
        val account = Global2.accountManager().account
        customDimensions[userIdKey] = account.userId.toString()

        // The show event and the later click label are chosen together. For example,
        // AUDIO_UNO_NOTE records "audio_asr_show_time_limit" now and "audio_asr_click_buy" on
        // purchase. Any other unmatched type records no show event and leaves clickAction empty.
        val clickAction: String
        if (type == AudioMode.AUDIO_MATERIAL.value) {
            AnalyticsTracker.trackLibraryEvent("asr_time_limit", "show_time_limit", msg)
            clickAction = "click_buy"
        } else if (type == AudioMode.AUDIO_UNO_NOTE.value) {
            AnalyticsTracker.trackUnoNoteAudioEvent("audio_asr_show_time_limit", msg)
            clickAction = "audio_asr_click_buy"
        } else if (type == AudioMode.AUDIO_SUPER_NOTE.value) {
            AnalyticsTracker.trackNoteEvent(AudioMode.AUDIO_SUPER_NOTE.value, "audio_show_asr_time_limit", msg)
            clickAction = "audio_click_asr_buy"
        } else {
            clickAction = ""
        }

        // The confirm Runnable opens the payment screen and records the click. A fresh no-op
        // QuotaDismiss fills the last Runnable slot.
        DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_no_transcribe_quota_title),
                activity.getString(R.string.dialog_no_transcribe_quota_message),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_no),
                Runnable {
                    TranscriptionsPaymentActivity.start(activity)
                    TranscriptionsPaymentActivity.start(activity)
                    // Material clicks go to the library tracker. Every other type, including uno
                    // and super notes, goes through trackNoteEvent with the raw type value.
                    if (type == AudioMode.AUDIO_MATERIAL.value) {
                        AnalyticsTracker.trackLibraryEvent("asr_time_limit", clickAction, msg)
                    } else {
                        AnalyticsTracker.trackNoteEvent(type, clickAction, msg)
                    }
                },
                QuotaDismiss()
        ).show()
    }

    override fun onPrepare(activity: Activity, msg: String?) {
        // The format arguments are msg followed by the localized hours unit.
        val message = String.format(activity.getString(R.string.dialog_transcribe_stopped_message), msg,
                activity.getString(R.string.units_hours))
        DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_transcribe_stopped_title),
                message,
                activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
                "",
                StoppedDismiss,
                null
        ).show()
    }

    /**
     * Needs no activity: msg is shown directly in a long toast.
     */
    override fun onError(msg: String?) {
        ToastUtils.showText(msg, Toast.LENGTH_LONG)
    }

    /**
     * A pause callback is reported to the user as an unstable-network dialog.
     */
    override fun onPause(activity: Activity) {
        DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_network_unstable_title),
                activity.getString(R.string.dialog_network_unstable_message),
                activity.getString(R.string.dialog_network_unstable_btn_ok),
                "",
                NetworkUnstableDismiss,
                null
        ).show()
    }

    /**
     * msg becomes the dialog's message as given, under a fixed cannot-transcribe title.
     */
    override fun onPlay(activity: Activity, msg: String?) {
        DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.cannot_transcribe_title),
                msg,
                activity.getString(R.string.dialog_no_network_btn_ok),
                "",
                CannotTranscribeDismiss,
                null
        ).show()
    }

    /**
     * Joins the no-network title and message into one long toast, separated by a newline.
     */
    override fun onStop(activity: Activity) {
        ToastUtils.showText(activity.getString(R.string.dialog_no_network_title) + "\n" +
                activity.getString(R.string.dialog_no_network_message), Toast.LENGTH_LONG)
    }

    /**
     * The dialog has an empty title and only tells the user the audio is still being transcribed.
     */
    override fun onFinish(activity: Activity) {
        DialogHelper.createConfirmDialog(
                activity,
                "",
                activity.getString(R.string.dialog_audio_is_transcribing),
                activity.getString(R.string.dialog_no_network_btn_ok),
                "",
                TranscribingDismiss,
                null
        ).show()
    }

    /**
     * The dismiss objects do nothing when run. Each is a single instance shared by every dialog
     * that uses it.
     */
    object CannotTranscribeDismiss : Runnable {
        override fun run() {

        }
    }

    object TranscribingDismiss : Runnable {
        override fun run() {}
    }

    object NetworkUnstableDismiss : Runnable {
        override fun run() {}
    }

    /**
     * Unlike the other dismiss actions, this is a class, so each onSave call creates a new
     * instance.
     */
    class QuotaDismiss : Runnable {
        override fun run() {

        }
    }

    object StoppedDismiss : Runnable {
        override fun run() {}
    }
}
