/*
 * Lets the user edit a short text passed in through the own_words extra and returns it with
 * RESULT_OK once it is accepted. onSaveClicked stores the text, then either finishes at once for
 * empty text or, for up to 100 characters, sends it to a check endpoint. The reply is handled by
 * onCheckResponse. It either finishes with the text, marks the field as holding sensitive words,
 * or shows a retry toast.
 */
package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global2
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.oldEverTask.R

import httpclient.HttpClient

import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONObject

/**
 * 自留言内容编辑页
 */
class EverHubOwnWordsEditActivity : EvernoteActivity() {

    // The views of activity_ever_hub_own_words_edit that this screen uses.
    private val input: TextInputLayout get() = findViewById(R.id.input)
    /**
     * Each of these getters calls findViewById on every access instead of caching the view.
     */
    private val et_content: TextInputEditText get() = findViewById(R.id.et_content)
    private val tv_finish: TextView get() = findViewById(R.id.tv_finish)
    private val tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
    private var ownWords: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)

        intent?.let {
            ownWords = it.getStringExtra("own_words")
            et_content.setText(ownWords)
        }
        // Puts the cursor after the loaded text; with no extra it goes to position 0.
        et_content.setSelection(ownWords?.length ?: 0)
        KeyboardUtils.showKeyboardDelayed(et_content, 100)

        // The counter only displays the count against 100. Longer text is kept from being sent by
        // the length check in onSaveClicked, not by the field.
        input.counterMaxLength = 100
        et_content.maxEms = 100
        input.isErrorEnabled = true

        tv_finish.setOnClickListener(EverHubOwnWordsSaveListener(this))
        tv_cancel.setOnClickListener(EverHubOwnWordsCloseListener(this))
    }

    companion object {
        const val RESULT_NONE = 0
        /**
         * Text over 100 characters matches no branch, so the tap does nothing and the screen stays
         * open. Null or empty text finishes with RESULT_OK and no server check.
         */
        fun onSaveClicked(activity: EverHubOwnWordsEditActivity, str: String?) {
            activity.ownWords = str
            when {
                str.isNullOrEmpty() -> {
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("own_words", activity.ownWords))
                    activity.finish()
                }
                str.length <= 100 -> {
                    // When offline, only a toast shows and the screen stays open.
                    if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.showShortResource(R.string.net_error_retry_later)
                    } else {
                        BitmapCapture.showLoadingDialog(activity, R.string.ever_hub_saving, true)
                        val request = HttpClient.getInstance().newRequest()
                        request.url(Global2.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/share/blog-note/check")
                        request.addHeader("auth", Global2.accountManager().account.authToken)
                        request.addParam("shareComment", str)
                        request.execute(EverHubOwnWordsCallback(activity))
                    }

                }
            }
        }

        /**
         * Malformed JSON or a missing commonResponse yields null and falls through. A missing
         * commonCode yields an empty string and hits the else branch. Only SUCCESS and
         * AUDIT_STATUS_REJECTED return early.
         */
        fun onCheckResponse(activity: EverHubOwnWordsEditActivity, string: String) {
            runCatching { JSONObject(string) }.getOrNull()?.optJSONObject("commonResponse")?.optString("commonCode")?.let {
                when (it) {
                    "SUCCESS" -> {
                        activity.setResult(Activity.RESULT_OK, Intent().putExtra("own_words", activity.ownWords))
                        activity.finish()
                        return
                    }
                    "AUDIT_STATUS_REJECTED" -> {
                        activity.findViewById<TextInputLayout>(R.id.input).error = activity.getString(R.string.has_sensitive_words)
                        return
                    }
                    else -> {}
                }
            }
            // Every other outcome clears any earlier sensitive-words error and asks the user to
            // try again.
            activity.findViewById<TextInputLayout>(R.id.input).error = null
            ToastUtils.showShortResource(R.string.net_error_retry_later)
        }
    }
}
