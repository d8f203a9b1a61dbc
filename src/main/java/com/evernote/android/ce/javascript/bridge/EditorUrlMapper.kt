/*
 * Given whether a web URL is configured, chooses where the editor page comes from: the server's
 * HTML, or the current editor's local file URL. For SUPERNOTE templates it first switches the
 * controller's editor, so the file URL read next belongs to that editor.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import ce.dispatch.EditorType
import io.reactivex.internal.operators.single.SingleJust
import logging.Logger2
import editor.EditorType as TemplateType

class EditorUrlMapper(private val adapter: CeJsBridgeAdapter) : io.reactivex.functions.Function<@JvmSuppressWildcards Boolean, @JvmSuppressWildcards io.reactivex.Single<WebViewSource>> {

    override fun apply(isWebUrlConfigured: Boolean): io.reactivex.Single<WebViewSource> {
        if (adapter.urlBuilder.templateType == TemplateType.SUPERNOTE) {
            adapter.editorController.selectEditor(EditorType.SUPERNOTE_TEMPLATE)
        }

        val fileUrl = adapter.editorController.currentEditor.fileUrl

        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "current editor is ${adapter.editorController.currentEditor}, url is $fileUrl")
        }

        return if (isWebUrlConfigured) {
            // Any error in resolving or mapping the server response is replaced by the local file
            // URL source.
            adapter.webUrlSource.resolve().map(HtmlResponseMapper(fileUrl)).onErrorReturnItem(WebViewSource.WebViewFromLocal(fileUrl))
        } else {
            // The cast types the item as the sealed base class to match the declared return type.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleJust(WebViewSource.WebViewFromLocal(fileUrl) as WebViewSource))
        }
    }

}
