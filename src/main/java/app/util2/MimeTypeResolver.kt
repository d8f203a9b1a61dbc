/*
 * Resolves a file's MIME type from its extension through Android's MimeTypeMap.
 */
package app.util2

import android.webkit.MimeTypeMap
import java.io.File

object MimeTypeResolver : FileTypeResolver {
    override fun resolve(file: File): String {
        // A name without a dot, e.g. "README", gives an empty extension, and unknown types fall
        // back to application/octet-stream.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.name.substringAfterLast('.', ""))
                ?: "application/octet-stream"
    }
}
