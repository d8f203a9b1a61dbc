/*
 * Turns a note-resource URI or a file URI into a file in per-user storage. It registers that file
 * with SharingContentProvider under a generated content URI and puts that URI, a MIME type and
 * grant flags on an Intent. attachFileToIntent rebuilds the path <notes|linked/notes>/<first three
 * chars of note guid>/<note guid>/<guid or hash>.dat, confines it to the user folder and falls
 * back to a draft copy before calling createContentUri. Resources named only by guid are resolved
 * through ResourceLookup first.
 */
package service.factory

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import app.util2.FileTypeResolver
import app.util2.IdGenerator
import com.evernote.android.permission.sharing.SharingContentProvider
import java.io.File

class SharingUriHelper(
        private val context: Context,
        private val idGenerator: IdGenerator,
        private val mimeTypeFinder: FileTypeResolver,
        private val appAdapter: ResourceLookup
) {

    /**
     * Code 1 matches note paths without a user, code 2 the same paths under user/<id>, and code 3
     * a bare resource guid under a user. "daldaro" paths lead to linked notes.
     */
    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.obnevio.oldEverTask.yinxiangprovider", "notes/*/resources/*", 1)
        addURI("com.obnevio.oldEverTask.yinxiangprovider", "user/*/notes/*/resources/*", 2)
        addURI("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/*/resources/*", 1)
        addURI("com.obnevio.oldEverTask.yinxiangprovider", "user/*/daldaro/*/resources/*", 2)
        addURI("com.obnevio.oldEverTask.yinxiangprovider", "user/*/resources/*", 3)
    }

    /**
     * Any segment other than "notes" or "daldaro" throws, so codes 1 and 2 can only point into one
     * of those two folders.
     */
    private fun toStorageFolder(segment: String) =
            when (segment) {
                "notes" ->
                    "notes"
                "daldaro" ->
                    "linked/notes"
                else ->
                    throw IllegalArgumentException("Missing path segment $segment")
            }

    private fun fileInUserFolder(userId: Int, relativePath: String): File {
        val userFolder = File(context.filesDir, "user-$userId")
        val file = File(userFolder, relativePath)
        // Canonical paths resolve "..", so a relativePath like "../user-2/x" is refused. The
        // appended separator keeps "user-1" from accepting a file under "user-10".
        if (!file.canonicalPath.startsWith(userFolder.canonicalPath + File.separator)) {
            throw IllegalArgumentException("The path $relativePath is outside of the user folder")
        }
        return file
    }

    private fun checkUserId(userId: Int, id: String) {
        // A non-numeric id throws NumberFormatException, which is itself an
        // IllegalArgumentException, just like a mismatch.
        if (userId != id.toInt()) {
            throw IllegalArgumentException(
                    "The given user ID $userId doesn't match the user ID $id in the given uri"
            )
        }
    }

    fun createContentUri(file: File, mode: AccessMode): Uri {
        val sharedFiles = SharingContentProvider.getSharedFiles()
        // Only "/" is left unencoded, so id "x1" and file "a b.pdf" give the path "x1/a%20b.pdf",
        // keeping the file name as the last segment.
        val path = Uri.encode("${idGenerator.generate()}/${file.name}", "/")
        val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(SharingContentProvider.authority)
                .encodedPath(path)
                .build()
        // Records the file and its access mode in the provider's shared map under the exact URI
        // returned.
        sharedFiles.put(
                uri,
                Pair(file, mode)
        )
        return uri
    }

    fun attachFileToIntent(
            intent: Intent,
            userId: Int,
            uri: Uri,
            mode: AccessMode,
            mimeType: String
    ) {
        val m = uriMatcher.match(uri)
        val file = when (m) {
            1 -> {
                // <notes|daldaro>/<note guid>/resources/<resource>
                val type = toStorageFolder(uri.pathSegments[0])
                // For notes/abcdef/resources/r1 this resolves to notes/abc/abcdef/r1.dat under
                // user-<userId>. A note guid shorter than three characters makes substring throw.
                val noteGuid = uri.pathSegments[1]
                val resourceGuid = uri.pathSegments[3]
                fileInUserFolder(
                        userId,
                        "$type/${noteGuid.substring(0, 3)}/$noteGuid/$resourceGuid.dat"
                )
            }
            2 -> {
                // user/<user id>/<notes|daldaro>/<note guid>/resources/<resource>
                checkUserId(userId, uri.pathSegments[1])
                val type = toStorageFolder(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val resourceGuid = uri.pathSegments[5]
                fileInUserFolder(
                        userId,
                        "$type/${noteGuid.substring(0, 3)}/$noteGuid/$resourceGuid.dat"
                )
            }
            3 -> {
                // user/<user id>/resources/<resource guid>
                checkUserId(userId, uri.pathSegments[1])
                // Segment 3 is the resource guid, after user, <id> and resources.
                val resourceGuid = uri.pathSegments[3]
                val resource =
                        appAdapter.findResource(userId, resourceGuid)
                                ?: throw IllegalArgumentException()
                // The lookup supplies the note guid, linked flag and hex hash; a null note guid
                // throws here.
                val noteGuid = resource.noteGuid!!
                val type = if (resource.linked) "linked/notes" else "notes"
                val resourceHash = resource.hash
                fileInUserFolder(
                        userId,
                        "$type/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat"
                )
            }
            else -> {
                // Unmatched URIs are accepted only with the file scheme and are used as the path
                // they name.
                if (ContentResolver.SCHEME_FILE != uri.scheme) {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }
                File(uri.path)
            }
        }
        val resUri =
                if (file.exists())
                    createContentUri(file, mode)
                else {
                    // A missing file is looked for in a draft folder beside it, e.g.
                    // notes/abc/abcdef/draft/r1.dat. If neither exists, the call throws and the
                    // intent is left unchanged.
                    val draftFile = File(file.parent, "draft/${file.name}")
                    if (draftFile.exists()) {
                        createContentUri(draftFile, mode)
                    } else throw IllegalArgumentException("The file doesn't exist, $file")
                }
        // The same content URI serves as the intent's data and as EXTRA_STREAM, and the mode's
        // flags grant the receiver access to it.
        intent.setDataAndType(resUri, mimeType)
        intent.addFlags(mode.intentFlags)
        intent.putExtra(Intent.EXTRA_STREAM, resUri)
    }

    /**
     * modes lists the open-mode strings each level permits, and intentFlags holds the URI grants
     * added to the intent. WRITE also allows reading, so it sets both flags.
     */
    enum class AccessMode(
            internal val modes: List<String>,
            internal val intentFlags: Int
    ) {
        READ(
                listOf("r"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        ),
        WRITE(
                listOf("r", "w", "wt", "wa", "rw", "rwt"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

}
