package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Whether one block kind (its code, such as "recording.mark") may be used at a service level.
 */
@Keep
data class SupernotePaywallBlockConfiguration(
    @SerializedName("code")
    val code: String,
    @SerializedName("canUseModel")
    val canUseModel: Boolean
)
