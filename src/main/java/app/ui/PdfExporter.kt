package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.webkit.WebView
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Writes what a web view shows to a PDF file: its whole content, drawn at the view's width and cut
 * into pages of the A4 proportion, each page an image of that part of the view (OpenPDF writes the
 * file). Runs on the main thread, where the view draws.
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
        val page = Bitmap.createBitmap(width, pageHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(page)
        try {
            FileOutputStream(file).use { out ->
                val document = Document(Rectangle(width.toFloat(), pageHeight.toFloat()), 0f, 0f, 0f, 0f)
                PdfWriter.getInstance(document, out)
                document.open()
                var top = 0
                while (top < contentHeight) {
                    page.eraseColor(Color.WHITE)
                    canvas.save()
                    canvas.translate(0f, -top.toFloat())
                    webView.draw(canvas)
                    canvas.restore()
                    val png = ByteArrayOutputStream()
                    page.compress(Bitmap.CompressFormat.PNG, 100, png)
                    val image = Image.getInstance(png.toByteArray())
                    image.scaleAbsolute(width.toFloat(), pageHeight.toFloat())
                    image.setAbsolutePosition(0f, 0f)
                    document.newPage()
                    document.add(image)
                    top += pageHeight
                }
                document.close()
            }
            callback.onSuccess()
        } catch (e: Exception) {
            file.delete()
            callback.onFailure()
        } finally {
            page.recycle()
        }
    }
}
