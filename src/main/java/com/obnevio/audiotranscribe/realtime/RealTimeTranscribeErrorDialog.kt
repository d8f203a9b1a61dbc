/*
 * Turns the real-time transcription states reported through the TranscriptionDialogs callbacks
 * into confirm dialogs or a toast, each built from string resources and shown at once. The string
 * argument carries the recorded time in seconds: the stopped dialog formats it into its message,
 * and the quota path passes it unchanged to every analytics event it logs. Button actions are
 * plain Runnables; the two singleton ones do nothing, while the quota ones open the payment screen
 * or record the user's choice.
 */
package com.obnevio.audiotranscribe.realtime

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import app.dialogs.DialogHelper
import transcription.TranscriptionDialogs

class RealTimeTranscribeErrorDialog(type: Int) : TranscriptionDialogs(type) {

    override fun onPrepare(activity: Activity, s: String?) {

        // Seconds are turned into whole minutes by integer division: "150" gives 2, so the message
        // shows 2 minutes and drops the other 30 seconds, while "45" gives 0 and takes the seconds
        // branch with the raw string.
        val message = try {
            val second = s?.toLong()
            val minute = second?.div(60)
            // A null s leaves minute null so the !! throws, and a non-numeric s throws
            // NumberFormatException; both cases reach the catch.
            if (minute!! > 0) {
                String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt), minute, activity.getString(R.string.units_minutes))
            } else {
                String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt), s, activity.getString(R.string.units_seconds))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback formats s exactly as received with the seconds unit, so a bad value
            // shows up verbatim in the message.
            String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt), s, activity.getString(R.string.units_seconds))
        }

        val dlg = DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_transcribe_stopped_title),
                message,
                activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
                "",
                TranscribeStoppedDismissRunnable,
                null
        )
        dlg.show()
    }

    override fun onStop(activity: Activity) {
        // No dialog here, only a long toast with the title and message joined by a newline.
        ToastUtils.showText(activity.getString(R.string.dialog_no_network_title) + "\n" +
                activity.getString(R.string.dialog_no_network_message), Toast.LENGTH_LONG)
    }

    override fun onPause(activity: Activity) {
        val dlg = DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_network_unstable_title),
                activity.getString(R.string.dialog_network_unstable_message_rt),
                activity.getString(R.string.dialog_network_unstable_btn_ok),
                "",
                NetworkUnstableDismissRunnable,
                null
        )
        dlg.show()
    }

    override fun onSave(activity: Activity, s: String?) {
        // The use-up event is logged before the dialog is built, so it counts every time the
        // dialog is shown, whichever button is pressed later.
        AnalyticsTracker.trackRealTimeAudioEvent(
                "audio_recording_show_asr_time_useup", s)
        val dlg = DialogHelper.createConfirmDialog(
                activity,
                activity.getString(R.string.dialog_no_transcribe_quota_title),
                activity.getString(R.string.dialog_no_transcribe_quota_message_rt),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
                Runnable {
                    // The positive button opens the payment screen first and then logs the
                    // purchase click with the same recorded time.
                    TranscriptionsPaymentActivity.start(activity)
                    AnalyticsTracker.trackRealTimeAudioEvent(
                            "audio_recording_click_asr_time_useup_buy", s)
                },
                ContinueAsrLogRunnable(s)
        )
        dlg.show()
    }

    override fun onFinish(activity: Activity) {

    }

    /**
     * No-op actions, so pressing the button runs no code of this class.
     */
    private object TranscribeStoppedDismissRunnable : Runnable {
        override fun run() {}
    }

    private object NetworkUnstableDismissRunnable : Runnable {
        override fun run() {}
    }

    /**
     * Keeps the recorded time so the continue click is logged with the same value as the use-up
     * event.
     */
    private class ContinueAsrLogRunnable(private val
                                         recordTime: String?) : Runnable {
        override fun run() {
            AnalyticsTracker.trackRealTimeAudioEvent(
                    "audio_recording_click_asr_time_useup_continue", recordTime)
        }
    }
}
