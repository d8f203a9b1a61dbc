package com.evernote.ui.calvafen

import androidx.annotation.Keep

/**
 * Top level of the calvafen response; result may be absent or null.
 */
@Keep
data class CalvafenOfferResponse(val result: CalvafenOfferDiscountInfo?)
