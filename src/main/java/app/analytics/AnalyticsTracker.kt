/*
 * Sends analytics events through Tracker2. Each event carries a user dimension built from the
 * current account's type, plus note and material dimensions when those ids are given. The public
 * entry points only choose a category and action. Library events are fixed, and note events depend
 * on the audio mode. trackLibraryEvent and trackNoteEvent pass their choices to the private
 * trackEvent.
 */
package app.analytics

import android.text.TextUtils
import com.evernote.client.tracker.Tracker2
import com.evernote.util.Global
import speech.AudioMode
import tracking.event.CustomDimension

object AnalyticsTracker {

    private fun trackEvent(category: String, action: String?, label: String?, noteId: String?, materialId: String?) {
        val dimensions = HashMap<CustomDimension, String>()
        val accountManagerLocal = Global.accountManager()
        val accountLocal = accountManagerLocal.account
        val accountInfoLocal = accountLocal.info()

        // USER_ID is always set from the account info's getType() value, read fresh from the
        // account manager on every event.
        dimensions[CustomDimension.USER_ID] = "${accountInfoLocal.getType()}"
        // Null or empty ids are skipped, so the !! below never meets null.
        if (!TextUtils.isEmpty(noteId)) {
            dimensions[CustomDimension.NOTE_ID] = noteId!!
        }
        if (!TextUtils.isEmpty(materialId)) {
            dimensions[CustomDimension.MATERIAL_ID] = materialId!!
        }

        // A null or empty label is sent as a single space.
        Tracker2.sendEvent(category, action, if (TextUtils.isEmpty(label)) " " else label!!, dimensions, null)
    }

    @JvmStatic
    fun trackLibraryEvent(action: String?, label: String?, materialId: String?) {
        trackEvent("Library", action, label, null, materialId)
    }

    @JvmStatic
    fun trackNoteEvent(mode: Int, label: String?, noteId: String?) {
        var category = "note"
        var action = "note_editor"
        // Real-time and super-note modes give "supernote"/"note_editor_block". Any other mode
        // keeps "note"/"note_editor", so the uno-note branch leaves both values unchanged.
        if (mode == AudioMode.AUDIO_REAL_TIME.value || mode == AudioMode.AUDIO_SUPER_NOTE.value) {
            category = "supernote"
            action = "note_editor_block"
        } else if (mode == AudioMode.AUDIO_UNO_NOTE.value) {
            category = "note"
        }
        trackEvent(category, action, label, noteId, null)
    }

    @JvmStatic
    fun trackRealTimeAudioEvent(label: String?, noteId: String?) {
        trackNoteEvent(AudioMode.AUDIO_REAL_TIME.value, label, noteId)
    }

    @JvmStatic
    fun trackUnoNoteAudioEvent(label: String?, noteId: String?) {
        trackNoteEvent(AudioMode.AUDIO_UNO_NOTE.value, label, noteId)
    }

}
