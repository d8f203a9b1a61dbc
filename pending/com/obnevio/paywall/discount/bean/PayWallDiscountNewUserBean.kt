package com.obnevio.paywall.discount.bean

import toggleEditable.ApiField

open class PayWallDiscountNewUserBean {

    @ApiField("promo_code")
    var promotionCode: String = ""

    @ApiField("target_account_type")
    var targetAccountType: String = ""

    /**
     * Stays 0 when the server omits days.
     */
    @ApiField("days")
    var days: Int = 0

    @ApiField("icon")
    var icon: IconBean? = null

    /**
     * Icon addresses per screen density, each with dark and light theme variants.
     */
    class IconBean {
        @ApiField("2x")
        var x2: IconSizeBean? = null

        @ApiField("3x")
        var x3: IconSizeBean? = null

        /**
         * Empty strings mean no icon for that theme.
         */
        class IconSizeBean {
            @ApiField("dark")
            var dark: String = ""

            @ApiField("light")
            var light: String = ""
        }

    }

}
