/*
 * Takes a string result from the detail web view, turns it into plain article text, and opens the
 * share-card screen with it. It then closes the selection action mode.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.webkit.ValueCallback
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.EverHubShareCardActivity
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.oldEverTask.R

internal class ArticleTextCallback<T>(
    private val detailWebView: EverHubDetailWebView,
    private val actionMode: ActionMode?
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        if (value != null) {
            // Nothing is shared when the view has no note info or share info, but the action mode
            // is still finished below.
            detailWebView.noteInfo?.shareInfo?.let { shareInfo ->
                shareInfo.shareType = 3

                ShareTracker.logClickShareButton("article_select")

                if (detailWebView.useContentBounds) {
                    ToastUtils.showShortResource(R.string.ever_hub_not_support_feature)
                } else {
                    val text = value.replace("\\u003Cbr/>", "\n")
                            .let {
                                // 去除头尾双引号
                                if (it.startsWith("\"")) it.substringAfter("\"") else it
                            }.let {
                                if (it.endsWith("\"")) it.substringBeforeLast("\"") else it
                            }

                    EverHubShareCardActivity.startWithArticleText(detailWebView.context, text, shareInfo)
                }
            }
        }

        // This also runs for null values, so the selection mode always closes once the result
        // arrives.
        actionMode?.finish()
    }
}
