/*
 * Declares lookups from an account id and resource guid to a note guid, linked flag and hash, and
 * from a stored file to its file name.
 */
package service.factory

import java.io.File

interface ResourceLookup {

    fun findResource(accountId: Int, resourceGuid: String): SharingResource?

    fun findFileName(file: File): String?

    data class SharingResource(
            val noteGuid: String?,
            val linked: Boolean,
            val hash: String?
    )

}
