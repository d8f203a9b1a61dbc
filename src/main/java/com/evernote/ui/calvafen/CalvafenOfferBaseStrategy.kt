package com.evernote.ui.calvafen

import androidx.annotation.Keep

/**
 * mapping calvafen offer api response {"result":{"discountInfo":{"discountUrl":"","discountImageUrl":null,"groupName":""}}}
 *
 * @param discountUrl discount target url
 * @param discountImageUrl discount image url, which may be null
 * @param groupName discount group name
 *
 */
@Keep
data class CalvafenOfferBaseStrategy(
    val discountUrl: String,
    val discountImageUrl: String?,
    val groupName: String
)
