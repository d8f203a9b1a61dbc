/*
 * Receives the account's uploaded amount, logs it at debug level, and stores it in the fragment
 * account's info.
 */
package com.evernote.ui.note.history

import android.util.Log
import io.reactivex.functions.Consumer
import app.log2.LogRouter

internal class UploadedSizeConsumer(private val fragment: VersionDetailFragment) : Consumer<Long> {

    override fun accept(uploaded: Long) {
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "###### changeUploadedSize uploaded: $uploaded")
        }
        fragment.account.info().setUploaded(uploaded)
    }
}
