/*
 * Gson model of a new-user paywall discount: a promo code, a target account type, a day count and
 * optional icons at 2x and 3x, each icon holding dark and light strings. Missing strings stay
 * empty, days stays 0 and absent icon objects stay null.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {

    @SerializedName("promo_code")
    var promotionCode: String = ""

    @SerializedName("target_account_type")
    var targetAccountType: String = ""

    @SerializedName("days")
    var days: Int = 0

    @SerializedName("icon")
    var icon: IconBean? = null

    class IconBean {
        @SerializedName("2x")
        var x2: IconSizeBean? = null

        @SerializedName("3x")
        var x3: IconSizeBean? = null

        class IconSizeBean {
            @SerializedName("dark")
            var dark: String = ""

            @SerializedName("light")
            var light: String = ""
        }

    }

}
