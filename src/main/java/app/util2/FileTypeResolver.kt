/*
 * Maps a file to a type string, such as a MIME type.
 */
package app.util2

import java.io.File

interface FileTypeResolver {
    fun resolve(file: File): String
}
