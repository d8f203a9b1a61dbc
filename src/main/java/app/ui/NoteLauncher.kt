/*
 * Note helpers for building the intent that opens a new note of a given type, applying the last
 * selected notebook to an intent, and asking the server to stop sharing notes. A stop-sharing
 * request merges the newly requested guids with guids that earlier failed attempts saved in
 * preferences under delete_notes_guids, then signs them and posts them. DeleteNotesCallback then
 * clears or rewrites that saved list depending on the reply, so failed guids are sent again on the
 * next call.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2 as EventTracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.util.Global
import com.evernote.util.StringUtils as StringUtil
import app.content.ContentClassConstants
import app.http.UserAgentInterceptor
import httpcallback.HttpCallback2
import crypto.TokenHasher
import httpclient.HttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import selection.LastSelectedNotebook

object NoteLauncher : org.jetbrains.anko.AnkoLogger {
    /**
     * Holds the merged, sorted guid list of one request, so that list can be written back to
     * preferences when the request does not clearly succeed.
     */
    class DeleteNotesCallback(private val list: ArrayList<String>?) : HttpCallback2() {
         /**
          * Any transport failure saves the whole list, so the next stopSharingNotes call resends
          * it.
          */
         override fun onFailure(code: Int, error: String?) {
             PreferenceHelper.putStringList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", list)
         }

        override fun onSuccess(code: Int, response: String?) {
           try {
               var json = JSONObject(response)
               // Success needs both HTTP 200 and a body field code equal to the string "200"; a
               // 200 reply with code "500", or a body that is not JSON, still saves the list for
               // retry.
               if (code == 200 && json.has("code") && "200"== json.optString("code")) {
                   PreferenceHelper.putStringList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", ArrayList<String>())
                   return
               }
           } catch (e: JSONException) {
               e.printStackTrace()

           }
            PreferenceHelper.putStringList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", this@DeleteNotesCallback.list)
        }

    }

    private fun getAccount() = Global.accountManager().account

    fun stopSharingNotes(list: ArrayList<String>?) {
        try {
            val delList = PreferenceHelper.getStringList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids")
            if (list.isNullOrEmpty() && delList.isNullOrEmpty()) return

            // Saved guids come first, then new ones; duplicates are kept, so a guid present in
            // both is sent twice.
            val callBackList = ArrayList<String>();
            if (!delList.isNullOrEmpty()) {
                callBackList.addAll(delList);
            }
            if (!list.isNullOrEmpty()) {
                callBackList.addAll(list);
            }
            // The callback gets this same list object, so the in-place sort below also fixes the
            // order it would save.
            val callback = DeleteNotesCallback(callBackList);

            if (callBackList.size > 1) {
                Collections.sort(callBackList)
            }

            val guidStringBuilder = StringBuilder()
            val guidJSONArray = JSONArray()
            // Guids go into both the signature string and the JSON array in the same sorted order.
            for (i in callBackList.indices) {
                guidStringBuilder.append(callBackList[i])
                guidJSONArray.put(callBackList[i])
            }

            val mUserInfo = getAccount().info();
            val url = mUserInfo.getServiceUrl() + "/third/share/note/batchStopSharing";
            val timeStamp = System.currentTimeMillis().toString() + "";

            // Request signature: sorted guids, timestamp and a fixed suffix
            val token = "${guidStringBuilder.toString()}" + "${timeStamp}BST";

            // Example: guids b and a with timestamp 123 sort to "ab" and sign "ab123BST"; the hash
            // of that string is sent as token, alongside the raw timestamp.
            val md5Token = TokenHasher.getInstance().hash(token);

            val jsonObject = JSONObject();
            jsonObject.put("authToken", getAccount().authToken)
            jsonObject.put("guidArr", guidJSONArray)
            jsonObject.put("timeStamp", timeStamp)
            jsonObject.put("token", md5Token)
            jsonObject.put("userAgent", UserAgentInterceptor.defaultUserAgent())
            val builder = HttpClient.getInstance().post()
            builder.url(url)
            builder.jsonContent(jsonObject)
            builder.execute(callback)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in and returns the caller's noteIntent itself rather than a new intent, and returns
     * null for a null or unlisted note type. Each type sets the target activity, adds an action or
     * extras where it needs them, and picks a label for tracking.
     */
    fun buildNewNoteIntent(context: Context, noteIntent: Intent, noteType: NoteType?, shouldTrack: Boolean, coSpaceId: String?, coSpaceNotebookGuid: String?): Intent? {
        var intent: Intent? = null
        var trackEvent = ""
        if (noteType == null) {
            return null
        }
        when (noteType) {
            NoteType.TEXT -> {
                trackEvent = "new_note"
                intent = noteIntent
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.LIBRARY -> {
                trackEvent = "new_note"
                intent = noteIntent
                intent.action = "com.obnevio.action.NEW_LIBRARY_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.CAMERA -> {
                trackEvent = "quick_camera"
                intent = noteIntent
                intent.putExtra("NOTE_TYPE", 1)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.AUDIO -> {
                intent = noteIntent
                intent.putExtra("NOTE_TYPE", 2)
                intent.setClass(context, NewNoteActivity::class.java)
                // Audio notes log an extra create event before the shared new_note event at the
                // end; both are sent only when shouldTrack is set.
                if (shouldTrack) {
                    EventTracker.trackEvent("create", "audio_entrance", " ", null)
                }
                trackEvent = "quick_audio"
            }
            NoteType.ATTACHMENT -> {
                intent = noteIntent
                intent.putExtra("NOTE_TYPE", 7)
                intent.setClass(context, NewNoteActivity::class.java)
                trackEvent = "quick_attach"
            }
            NoteType.HANDWRITING -> {
                intent = noteIntent
                intent.action = "com.obnevio.action.NEW_HANDWRITING"
                intent.setClass(context, NewNoteActivity::class.java)
                trackEvent = "quick_handwriting"
            }
            NoteType.REMINDER -> {
                intent = noteIntent
                intent.setClass(context, ReminderDialogActivity::class.java)
                trackEvent = "quick_reminder"
            }
            NoteType.SUPER_NOTE -> {
                trackEvent = "new_note"
                intent = noteIntent
                intent.putExtra("SOURCE", ContentClassConstants.SUPER_NOTE_VALUE)
                intent.action = "com.obnevio.action.SUPER_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.MIND_MAP -> {
                trackEvent = "new_note"
                intent = noteIntent
                intent.putExtra("CONTENT_CLASS", ContentClassConstants.MIND_MAPPING_VALUE)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            else -> {
                return null
            }
        }
        intent!!.putExtra("ACTION_CAUSE", 2)
        // Classifies accounts: 1 if the current account is linked, 0 if another account is,
        // otherwise 4 or 3 depending on business linking; only 1 changes the intent below.
        val linked = when {
            Global.accountManager().account.isLinked() -> {
                1
            }
            Global.accountManager().accounts.any { it.isLinked() } -> {
                0
            }
            else -> {
                when (!Global.accountManager().account.info().isBusinessLinked()) {
                    true -> {
                        4
                    }
                    false -> {
                        3
                    }
                }
            }
        }
        when (linked) {
            1 -> {
                // A LINKED_NOTEBOOK_GUID the caller already put is kept; otherwise the current
                // account's default notebook guid is used.
                if (!intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
                    intent.putExtra("LINKED_NOTEBOOK_GUID",
                        Global.accountManager().account.info().getDefaultNotebookGuid())
                }
            }
            else -> {
            }
        }
        // Co-space extras are added only when non-empty, so a null or empty id leaves any earlier
        // value in the intent.
        if (!StringUtil.isEmpty(coSpaceId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", coSpaceId)
        }
        if (!StringUtil.isEmpty(coSpaceNotebookGuid)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookGuid)
        }
        if (shouldTrack)
            EventTracker.trackEvent("new_note", trackEvent, "skittle", null)
        return intent
    }

    fun applyNotebookGuid(intent: Intent?) {

        // Does nothing when no notebook was last selected; a null intent also leaves nothing
        // changed, though the notebook lookup still runs.
        if (!TextUtils.isEmpty(LastSelectedNotebook.getGuid())) {
            val notebookGuid = LastSelectedNotebook.getGuid()
            val isGuid = getAccount().notebooks().hasRemoteNotebook(notebookGuid)
            // A guid the account knows as a remote notebook goes in LINKED_NOTEBOOK_GUID, which is
            // the extra buildNewNoteIntent checks before adding a default; any other guid goes in
            // NOTEBOOK_GUID.
            if (isGuid) {
                intent?.putExtra(
                    "LINKED_NOTEBOOK_GUID",
                    LastSelectedNotebook.getGuid()
                )
            } else {
                intent?.putExtra(
                    "NOTEBOOK_GUID",
                    LastSelectedNotebook.getGuid()
                )
            }
        }
    }
}
