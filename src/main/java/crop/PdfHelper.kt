package crop

import com.itextpdf.text.BaseColor
import com.itextpdf.text.pdf.PdfContentByte
import com.itextpdf.text.pdf.PdfGState
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfNumber
import java.io.File

open class PdfHelper {
    companion object {
        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            return if (file.exists()) {
                // listFiles is null for a plain file or an unreadable directory, so only the file
                // itself is deleted then.
                file.listFiles()?.forEach {
                    if (it.isDirectory) {
                        deleteRecursively(it)
                    } else {
                        it.delete()
                    }
                }
                file.delete()
            } else {
                false
            }
        }
    }

    /** Strokes and fills in one colour (0xAARRGGBB). */
    open fun addPageEvents(canvas: PdfContentByte, color: Int) {
        canvas.setColorStroke(BaseColor(color))
        canvas.setColorFill(BaseColor(color))
    }

    /** Lines of the given width, with round caps and joins. */
    open fun setZoomLayout(canvas: PdfContentByte, width: Float) {
        canvas.setLineWidth(width)
        canvas.setLineCap(1)
        canvas.setLineJoin(1)
    }

    /** The same opacity is written for strokes (CA) and fills (ca) before the state is set. */
    open fun setPageScale(canvas: PdfContentByte, alpha: Float) {
        canvas.setGState(
            PdfGState().apply {
                this.put(
                    PdfName.CA,
                    PdfNumber(alpha.toDouble())
                )
                this.put(
                    PdfName.ca,
                    PdfNumber(alpha.toDouble())
                )
            }
        )
    }
}
