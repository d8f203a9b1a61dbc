/*
 * Builds share analytics events. Each log helper fills in a fixed label or action and a user id,
 * either the current account's or one passed in, and every path ends in logShareEvent. That method
 * puts the non-null values into a map for Tracker2.trackEvent and also passes a one-line summary
 * to BitmapCapture.trackEverHubShare.
 */
package com.obnevio.discoveryinxiang.util

import com.evernote.client.tracker.Tracker2
import com.evernote.util.Global

object ShareTracker {

    //分享点击
    fun logClickShareButton(source: String?) {
        logShareWithAccount(
                "click_share_button",
                source
        )
    }

    fun logNullfanShare(label: String) {
        logShareWithAccount(label, "nullfan", null, null)
    }

    fun logShareWithAccount(label: String, source: String? = null, to: String? = null, customContent: Boolean? = null) {
        logShareEvent(label, "shitang_share", source,
                to, customContent, Global.accountManager().account.userId.toString())
    }

    fun logSocialShare(label: String, source: String?, userId: String?) {
        logShareEvent(label, "shitang_social", source, null, null, userId)
    }

    fun logShareEvent(
            label: String,
            action: String,
            source: String?,
            to: String?,
            customContent: Boolean?,
            userId: String?
    ) {
        val bundle: MutableMap<String, String> = HashMap()
        source?.let {
            bundle["source"] = source
        }
        userId?.let {
            bundle["userid"] = userId
        }
        to?.let {
            bundle["to"] = to
        }
        customContent?.let {
            // true is sent as "1" and false as "0"; a null flag leaves the key out.
            bundle["custom_content"] = if (customContent == true) "1" else "0"
        }
        // Unlike in the map, null values appear in this string as the text "null".
        BitmapCapture.trackEverHubShare("label:$label;action:$action;source:$source;to:$to;hasCustomContent:$customContent;userId:$userId")

        Tracker2.trackEvent("discover", action, label, null, bundle)
    }

}
