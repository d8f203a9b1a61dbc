/*
 * Gson model of a paywall discount: a promo code plus optional text in cn and en variants. Missing
 * strings stay empty.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountBean {

    class PayWallTextBean {
        @SerializedName("cn")
        var cn: String = ""

        @SerializedName("en")
        var en: String = ""
    }

    @SerializedName("text")
    var text: PayWallTextBean? = null

    @SerializedName("promo_code")
    var promotionCode: String = ""
}
