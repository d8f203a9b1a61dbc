/*
 * Holds a status message and integer code, read by Gson from the JSON keys msg and code.
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonResponse(
    @SerializedName("msg")
    val message: String,
    @SerializedName("code")
    val code: Int
)
