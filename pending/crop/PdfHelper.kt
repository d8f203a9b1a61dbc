package crop

import com.itextpdf.text.d_2
import com.itextpdf.text.pdf.h1_2
import com.itextpdf.text.pdf.q0_2
import com.itextpdf.text.pdf.t1
import com.itextpdf.text.pdf.w1_2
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

    open fun addPageEvents(writer: q0_2, pageNumber: Int) {
        writer.f0(d_2(pageNumber))
        writer.h0(d_2(pageNumber))
    }

    open fun setZoomLayout(writer: q0_2, zoom: Float) {
        writer.r0(zoom)
        writer.m0(1)
        writer.q0(1)
    }

    /**
     * The same scale is written under both keys of the dictionary before it is handed to the
     * writer.
     */
    open fun setPageScale(writer: q0_2, scale: Float) {
        writer.j0(
            h1_2().apply {
                this.E(
                    t1.V,
                    w1_2(scale.toDouble())
                )
                this.E(
                    t1.U,
                    w1_2(scale.toDouble())
                )
            }
        )
    }
}
