package app.ui

import android.content.Context
import android.graphics.pdf.PdfDocument
import android.webkit.WebView
import java.io.File
import java.io.FileOutputStream

/**
 * Writes what a web view shows to a PDF file: its whole content, drawn at the view's width and cut
 * into pages of the A4 proportion. Runs on the main thread, where the view draws.
 */
class PdfExporter {

    interface Callback {
        fun onSuccess()

        fun onFailure()
    }

    fun export(context: Context, webView: WebView?, file: File, callback: Callback) {
        val width = webView?.width ?: 0
        if (webView == null || width <= 0) {
            callback.onFailure()
            return
        }
        val contentHeight = Math.max((webView.contentHeight * context.resources.displayMetrics.density).toInt(),
            webView.height)
        val pageHeight = (width * Math.sqrt(2.0)).toInt()
        val document = PdfDocument()
        try {
            var top = 0
            var number = 1
            while (top < contentHeight) {
                val page = document.startPage(PdfDocument.PageInfo.Builder(width, pageHeight, number++).create())
                page.canvas.translate(0f, -top.toFloat())
                webView.draw(page.canvas)
                document.finishPage(page)
                top += pageHeight
            }
            FileOutputStream(file).use { document.writeTo(it) }
            callback.onSuccess()
        } catch (e: Exception) {
            file.delete()
            callback.onFailure()
        } finally {
            document.close()
        }
    }
}
