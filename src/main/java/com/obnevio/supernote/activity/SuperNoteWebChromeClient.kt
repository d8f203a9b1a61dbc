/*
 * Copies each non-null title the web view reports into the activity's title view.
 */
package com.obnevio.supernote.activity

import android.webkit.WebChromeClient
import android.webkit.WebView

class SuperNoteWebChromeClient(private val activity: SuperNoteWebActivity) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        title?.let { SuperNoteWebActivity.getTitleView(activity).text = it }
    }

}
