package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import json.SerializedKey

/**
 * Kept so that shrinking does not rename the fields that the reflective JSON mapping looks up by
 * the keys "msg" and "code".
 */
@Keep
data class CommonResponse(
    @SerializedKey("msg")
    val message: String,
    @SerializedKey("code")
    val code: Int
)
