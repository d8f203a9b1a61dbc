/*
 * Holds a WebView version string and its parsed major number.
 */
package com.evernote.android.ce.webview

data class WebViewVersion(
    val version: String?,
    val majorVersion: Int
) {
    companion object {
        private val EMPTY = WebViewVersion("", 0)

        val empty: WebViewVersion get() = EMPTY
    }

    /**
     * A major of 0, as in the empty value, counts as supported, so an unknown version is not
     * rejected; 45 would be rejected.
     */
    val isSupported: Boolean get() = majorVersion >= 46 || majorVersion == 0
}
