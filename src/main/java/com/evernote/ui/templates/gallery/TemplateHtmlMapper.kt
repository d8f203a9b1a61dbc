/*
 * Wraps HTML from the server, paired with the module's URL, as a WebView source for use as an
 * RxJava mapping function.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Function

internal class TemplateHtmlMapper<T : Any, R : Any>(private val entry: TemplateGalleryModule) : Function<T, R> {
    override fun apply(htmlFromServer: T): R {
        // The input must be a String at runtime, or the cast throws.
        @Suppress("UNCHECKED_CAST")
        return TemplateGalleryState.WebViewSource.WebViewFromServer(entry.url, htmlFromServer as String) as R
    }
}
