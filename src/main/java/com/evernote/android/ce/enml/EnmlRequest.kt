/*
 * Request body whose defaults are type "enml", no change-state reset and no crypt info.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EnmlRequest(
        val type: String = "enml",
        val resetChangesState: Boolean = false,
        val cryptInfo: List<CryptInfo>? = null
)
