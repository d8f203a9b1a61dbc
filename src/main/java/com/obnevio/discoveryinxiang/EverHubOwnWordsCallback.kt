/*
 * Handles the reply to an own-words check. A 200 reply with a non-empty body goes to
 * onCheckResponse, and the loading indicator is dismissed on every outcome.
 */
package com.obnevio.discoveryinxiang

import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.oldEverTask.R
import httpcallback.HttpCallback2

class EverHubOwnWordsCallback(private val activity: EverHubOwnWordsEditActivity) :
    HttpCallback2() {
    override fun onFailure(status: Int, message: String?) {
        // On failure, shows a retry-later toast and passes the message to trackEverHubShare before
        // dismissing the loading indicator.
        ToastUtils.showShortResource(R.string.net_error_retry_later)
        BitmapCapture.trackEverHubShare("checkOwnWords onFailure $message")
        BitmapCapture.dismissLoading()
    }

    override fun onSuccess(status: Int, response: String?) {
        if (status == 200 && !response.isNullOrEmpty()) {
            EverHubOwnWordsEditActivity.onCheckResponse(activity, response)
        }
        BitmapCapture.dismissLoading()
    }
}
