/*
 * Handles the insert tap. It normalizes the typed address and fetches a URL preview. On success it
 * asks the dialog's EditorCommands to insert a bookmark from the preview and closes the dialog;
 * otherwise it shows a matching error in the status line.
 */
package com.obnevio.supernote.views

import android.view.View
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.oldEverTask.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import urlpreview.UrlPreviewFetcher
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class BookmarkSubmitClickListener(private val dialog: BookmarkInsertDialog) : View.OnClickListener {
    private var fetch: Disposable? = null

    override fun onClick(v: View?) {
        // Taps are ignored when the field is empty or while an earlier fetch is still live, so
        // only one request runs at a time.
        if (dialog.mEdt.text.isEmpty() || fetch?.isDisposed == false) {
            return
        }
        var url = dialog.mEdt.text.toString()
        if (!url.startsWith("http")) {
            url = "https://$url"
        }

        dialog.showStatusFor(true, R.string.everpen_loading)

        // The fetch runs on the io scheduler and the results are handled on the main thread. If no
        // preview comes within 30 seconds, it fails with TimeoutException. Closing the dialog
        // disposes it, so a cancelled dialog inserts nothing.
        dialog.setOnDismissListener { fetch?.dispose() }
        fetch = UrlPreviewFetcher(dialog.context)
                .fetchPreview(url)
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dialog.dispatcher.insertBookmark(
                            url, it.image, it.title, it.description, it.thumbnail, it.id)
                    dialog.showStatusFor(false)
                    dialog.dismiss()
                }, Consumer {
                    // No-network and timeout errors get their own messages, and every other
                    // failure is reported as an unusable address. The dialog stays open so the
                    // user can edit the address and retry.
                    dialog.showStatusFor(true, when(it) {
                        is NetworkUtils.NoNetworkException -> R.string.insert_bookmark_network_unavailable
                        is TimeoutException -> R.string.timeout
                        else -> R.string.insert_bookmark_url_unavailable
                    })
                })
    }
}
