package com.evernote.ui.calvafen

import androidx.annotation.Keep

/**
 * Middle layer of the calvafen response; discountInfo may be absent or null.
 */
@Keep
data class CalvafenOfferDiscountInfo(val discountInfo: CalvafenOfferBaseStrategy?)
