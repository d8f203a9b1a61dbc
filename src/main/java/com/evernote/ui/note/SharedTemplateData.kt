/*
 * Holds a shared template's link key and shard id parsed from a URI, with one shared empty
 * instance for every URI that does not match.
 */
package com.evernote.ui.note

import android.net.Uri

data class SharedTemplateData(private val sharedKey: String?, val shardId: String?, val isSharedTemplate: Boolean) {

    companion object {

        private val EMPTY = SharedTemplateData("", "", false)

        @JvmStatic
        fun empty(): SharedTemplateData {
            return EMPTY
        }

        @JvmStatic
        fun fromUri(uri: Uri?): SharedTemplateData {
            if (uri != null) {
                // A match needs a non-empty displayMode query, "shard" as the first path segment
                // and a non-empty fifth segment. For example, /shard/s1/a/b/K?displayMode=x yields
                // shardId s1 and key K.
                if (uri.getQueryParameter("displayMode")?.isNotEmpty() == true && uri.pathSegments.getOrNull(0) == "shard" && uri.pathSegments.getOrNull(4)?.isNotEmpty() == true) {
                    val linkKey = uri.pathSegments[4]
                    val shareId = uri.pathSegments[1]

                    return SharedTemplateData(linkKey, shareId, true)
                }
            }

            return empty()
        }
    }
}
