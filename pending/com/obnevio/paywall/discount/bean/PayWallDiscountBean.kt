package com.obnevio.paywall.discount.bean

import toggleEditable.ApiField

/**
 * Field names map to the server keys in ApiField, not the Kotlin names.
 */
open class PayWallDiscountBean {

    /**
     * Discount text in two languages; either may be empty when the key is absent.
     */
    class PayWallTextBean {
        @ApiField("cn")
        var cn: String = ""

        @ApiField("en")
        var en: String = ""
    }

    @ApiField("text")
    var text: PayWallTextBean? = null

    @ApiField("promo_code")
    var promotionCode: String = ""
}
