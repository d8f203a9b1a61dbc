/*
 * Transcribes an audio resource in a note. transcribeAudio checks the fragment and the local sync
 * state, finds the matching draft resource and reads its length with MediaPlayer. It then runs a
 * TranscribeRunnable, either directly or through a dialog, and that runnable calls
 * requestTranscription. requestTranscription posts a task request on an IO thread, and
 * handleResponse receives the reply on the main thread and maps the server code to a callback
 * action.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import app.analytics.AnalyticsTracker
import app.audio.AudioRecorder
import app.dialogs.DialogHelper
import app.log2.LogRouter
import app.auth.ClickDebouncer
import app.ui.EnumConverter
import app.voice.VoiceService
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.google.gson.JsonObject
import com.obnevio.library.bean.CommonResponse
import com.obnevio.oldEverTask.R
import io.reactivex.schedulers.Schedulers
import network.RetrofitManager
import com.evernote.AppPreferences
import speech.AudioMode
import com.obnevio.wallet.request.reply.model.RequestType
import com.evernote.publicinterface.ProviderUris
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import com.evernote.note.composer.draft.BaseDraft
import kotlin.jvm.internal.Ref

/**
 * Desc:听写，需要跟笔记相关
 */
class NoteTranscribeController(private val fragment: NewNoteFragment<RichTextComposerCe>, private val noteType: Int) : BaseTranscribeController(fragment) {

    /**
     * A failure here, such as requireActivity throwing for an unattached fragment, is swallowed
     * and leaves the callback null.
     */
    init {
        runCatching {
            setCallback(AudioRecorder(fragment.requireActivity(), noteType))
        }
    }

    override fun getFragment(): NewNoteFragment<RichTextComposerCe> {
        return fragment
    }

    fun getNoteFragment(): NewNoteFragment<RichTextComposerCe> {
        return fragment
    }

    /**
     * Expects the activity, the CommonResponse and the note guid at positions 0 to 2. A wrong type
     * or too few arguments throws inside runCatching and ends in stopPlayback, while an empty call
     * does nothing.
     */
    fun handleResponse(vararg objects: Any?) {
        if (objects.isEmpty()) return
        runCatching {
            val activity = objects[0] as Activity
            val response = objects[1] as CommonResponse
            val noteGuid = objects[2] as String
            //按服务端返回码分发
            when (response.code) {
                // Codes 0 and 66200 both pass the response data to handleEvent and record a
                // success event; any unlisted code stops playback.
                0,
                66200 -> {
                    getCallback()?.handleEvent(activity, response.data)
                    AnalyticsTracker.trackNoteEvent(noteType, "audio_asr_success", noteGuid)
                }
                66204 -> {
                    getCallback()?.saveRecording(noteGuid)
                }
                66703 -> {
                    getCallback()?.resume()
                }
                66705 -> {
                    getCallback()?.seekTo(response.data)
                }
                else -> {
                    getCallback()?.stopPlayback()
                }
            }
        }.onFailure { getCallback()?.stopPlayback() }
    }

    /**
     * 超级笔记中点击资源听写，用来获取资源对应的长传信息
     *
     * @param srcNoteGuid
     * @param draft          原笔记草稿中的超级笔记实例
     * @param resourceBodyId 资源id
     */
    fun transcribeAudio(srcNoteGuid: String?, draft: BaseDraft?, resourceBodyId: String?) {
        //没有笔记guid,没有id，音频资源为空，则直接返回
        if (TextUtils.isEmpty(srcNoteGuid) || draft == null || TextUtils.isEmpty(resourceBodyId)) {
            return
        }
        // The click event is recorded before canTranscribe, so it is logged even when
        // transcription is then refused.
        AnalyticsTracker.trackNoteEvent(noteType, if (noteType == AudioMode.AUDIO_SUPER_NOTE.value) "audio_bottom_click_asr" else "audio_click_asr", srcNoteGuid)
        if (!canTranscribe()) return
        // Because runCatching is inline, the returns inside this block leave transcribeAudio
        // itself. Exceptions are logged and reported as the sync-note error.
        runCatching {
            val accountManager = Global.accountManager()
            val findResourceCount = countNotesByGuid(accountManager.account, srcNoteGuid)
            // When neither the personal nor the linked URI has a row for this note, the user is
            // asked to sync.
            if (findResourceCount <= 0) {
                getCallback()?.reportError(fragment.getString(R.string.toast_sync_note))
                return
            }
            // The Refs let TranscribeRunnable read the guid and duration through shared holders
            // when it runs.
            val resourceGuid = Ref.ObjectRef<String>().apply { element = "" }
            var usn = 0
            var resourceUri: Uri? = null
            for (resource in draft.getResources(false)) {
                // Resources are matched by the hex form of their hash against resourceBodyId, and
                // the first match wins.
                if (EnumConverter.bytesToHex(resource.hash) == resourceBodyId) {
                    resourceGuid.element = resource.guid
                    usn = resource.usn
                    resourceUri = resource.getUri()
                    break
                }
            }
            // usn stays 0 when no resource matched. Both that case and a matched usn of 0 or less
            // lead to the sync-note error.
            if (usn <= 0) {
                getCallback()?.reportError(fragment.getString(R.string.toast_sync_note))
                return
            }
            // Returns silently, with no message, if the fragment has lost its activity or the
            // matched resource has an empty guid.
            if (fragment.activity == null || TextUtils.isEmpty(resourceGuid.element)) {
                return
            }
            val audioDuration = Ref.LongRef().apply { element = 0L }
            //获取音频时长
            resourceUri?.toString()?.let {
                // prepare runs synchronously on the calling thread. Any failure is logged and
                // leaves the duration at 0 milliseconds.
                var duration = 0L
                // Each call opens one MediaPlayer instance and releases it once the duration is
                // read.
                val player = MediaPlayer()
                try {
                    player.setDataSource(Evernote.getAppContext(), Uri.parse(it))
                    player.prepare()
                    duration = player.duration.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogRouter.e(msg = "getAudioDuration error:$e")
                } finally {
                    player.release()
                }
                //上传音频资源的时候，时长是毫秒
                audioDuration.element = duration
            }
            val activity = fragment.activity!!
            // The runnable passes resourceGuid.element, not resourceBodyId, as the third argument
            // of requestTranscription.
            val transcribeRunnable = TranscribeRunnable(resourceGuid, audioDuration, this@NoteTranscribeController, srcNoteGuid, draft, resourceBodyId)
            // The preference defaults to false, so with no stored value the request is sent at
            // once. Otherwise the runnable is handed to the dialog built by DialogHelper.
            val show = AppPreferences.getDefaultPreferences().getBoolean("show_submit_audio_transcriptions_popup", false)
            if (show) {
                DialogHelper.createApplyJoinDialog(activity, activity.getString(R.string.dialog_submit_transcriptions_title),
                        activity.getString(R.string.dialog_submit_transcriptions_msg),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_no),
                        null, transcribeRunnable, null).show()
            } else {
                transcribeRunnable.run()
            }
        }.onFailure {
            LogRouter.e(msg = "NoteTranscribeController ,audio transcriptions in super note error:${it.message}")
            getCallback()?.reportError(fragment.getString(R.string.toast_sync_note))
        }
    }

    /** The note's rows in local storage, personal and linked. */
    private fun countNotesByGuid(account: com.evernote.client.Account, guid: String?): Int {
        var count = 0
        for (uri in arrayOf(ProviderUris.NoteUris.buildNoteUri(guid), ProviderUris.LinkedNoteUris.buildLinkedNoteUri(guid))) {
            account.getContentReader().query(uri, arrayOf("guid"), null, null, null)?.use { count += it.count }
        }
        return count
    }

    fun requestTranscription(vararg objects: Any?) {
        // The debounce check comes before the argument checks, so a rejected quick repeat returns
        // without touching the callback.
        if (ClickDebouncer.isDoubleClick()) {
            return
        }
        if (objects.isEmpty()) return
        // The positional arguments are the activity, the note guid, the resource id and the
        // duration, and the fourth must be a boxed Long. These casts are not wrapped in
        // runCatching, so a wrong type throws to the caller.
        val activity = objects.get(0) as Activity
        val noteGuid = objects.get(1) as String
        val resourceBodyId = objects.get(2) as String
        val duration = objects.get(3) as Long
        LogRouter.d(msg = "NoteTranscribeController duration=$duration")
        val account = Global.accountManager().account
        // A logged-out account returns without notifying the callback.
        if (!account.isLoggedIn) return
        if (!TextUtils.isEmpty(noteGuid) && !TextUtils.isEmpty(resourceBodyId)) {
            if (NetworkUtils.isNetworkUnavailable(activity)) {
                // Without a network connection, the recorder is released rather than stopped.
                getCallback()?.release()
                return
            }
            val reqParams = JsonObject().apply {
                addProperty("requestType", RequestType.YX_CLIENT.ordinal)
                addProperty("noteGuid", noteGuid)
                addProperty("resourceGuid", resourceBodyId)
                addProperty("shardId", account.info().shardId)
                // The duration is sent only when it is positive, so a failed MediaPlayer read of 0
                // leaves the field out.
                if (duration > 0) {
                    addProperty("duration", duration)
                }
            }
            runCatching {
                val vs = RetrofitManager.getInstance().retrofit!!.create(VoiceService::class.java)
                // A null token returns from requestTranscription, because runCatching is inline.
                val authToken = account.authToken ?: return
                vs.createVoiceTextTask(authToken, reqParams)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t ->
                            LogRouter.d(msg = "NoteTranscribeController transcribeAudioInNote,$t")
                            handleResponse(activity, t, noteGuid)
                        }, { t ->
                            getCallback()?.stopPlayback()
                            LogRouter.e(msg = "NoteTranscribeController transcribeAudioInNote error=$t")
                        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }


        } else {
            getCallback()?.reportError(fragment.getString(R.string.toast_sync_note))
        }
    }
}
