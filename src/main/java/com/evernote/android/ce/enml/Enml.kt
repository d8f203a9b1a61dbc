/*
 * Holds a required success flag plus optional crypt info and string value, read from JSON.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Enml(
        val success: Boolean,
        val cryptInfo: List<CryptInfo>?,
        val value: String?
)
