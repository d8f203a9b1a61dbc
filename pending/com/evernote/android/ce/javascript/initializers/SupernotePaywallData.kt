package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import serialization.Json

@Keep
data class SupernotePaywallData(
    @Json("serviceLevel")
    val serviceLevel: Int,
    @Json("data")
    val blockDataList: List<SupernotePaywallBlockConfiguration>
)
