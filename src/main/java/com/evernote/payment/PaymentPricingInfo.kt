/*
 * Builds the price, credit, discount and description texts for one paid tier from a JSON pricing
 * payload, and pushes the results to a PaymentFragment. The constructor picks the tier's SKU names
 * and data, decides from the current payment type whether purchase and direct payment are allowed,
 * chooses an active incentive, and then runs computePrices. Three pieces of state are read by
 * every later step: the selected plan (selectedTier, 0 for the yearly SKU), the yearly flag that
 * switches between recurring and one-off SKUs, and the active incentive. Order matters:
 * loadDiscounts overwrites monthlyPrice and secondaryPrice written by computePrices, and
 * updateDescription reads the discount flags that loadDiscounts sets.
 */
package com.evernote.payment

import android.text.TextUtils

import app.account.ServiceLevel
import component.ComponentLocator

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.util.ChinaNetworkUtil
import com.obnevio.oldEverTask.R

import logging.Logger2

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class PaymentPricingInfo {

    constructor(fragment: PaymentFragment, tier: ServiceLevel, data: JSONObject) {
        this.fragment = fragment
        this.tier = tier
        this.data = data
        // optJSONObject gives null for a missing key, so tierData and skuData must be present or
        // the lookups below throw.
        val tierData = data.optJSONObject("tierData")
        val skuData = data.optJSONObject("skuData")
        incentiveData = data.optJSONObject("incentiveData")
        wechatIncentiveData = data.optJSONObject("wechatIncentiveData")

        // ServiceLevel.PLUS reads the "plus" block; any other tier reads "premium".
        val tierLevelData = if (this.tier === ServiceLevel.PLUS) tierData.optJSONObject("plus") else tierData.optJSONObject("premium")
        yearSku = tierLevelData.optString("yearSku")
        monthSku = tierLevelData.optString("monthSku")
        recurringYearSku = tierLevelData.optString("recurringYearSku")
        recurringMonthSku = tierLevelData.optString("recurringMonthSku")
        yearSkuData = skuData.optJSONObject(yearSku)
        monthSkuData = skuData.optJSONObject(monthSku)
        recurringYearSkuData = skuData.optJSONObject(recurringYearSku)
        recurringMonthSkuData = skuData.optJSONObject(recurringMonthSku)
        // Both recurring SKUs must have data here; a SKU without a "wxSupported" flag counts as
        // supported.
        wxYearlySupported = recurringYearSkuData!!.optBoolean("wxSupported", true)
        wxMonthlySupported = recurringMonthSkuData!!.optBoolean("wxSupported", true)
        incentivePriority = tierData.optInt("incentivePriority")
        alipayRecurring = tierData.optBoolean("isAlipayRecurring")
        // Stored inverted, so a payload without "wxRecurringDisabled" leaves WeChat recurring
        // enabled.
        wxRecurringEnabled = !tierData.optBoolean("wxRecurringDisabled")
        recurringType = tierData.optString("recurringType")
        currentPaymentType = tierData.optString("currentPaymentType")
        // These defaults are narrowed only when "isAlipayRecurringDisabled" is present and true.
        purchaseAllowed = true
        directPaySupported = true
        if (tierData.has("isAlipayRecurringDisabled") && tierData.optBoolean("isAlipayRecurringDisabled")) {
            // The first group of types and "ITUNES" block purchase entirely and differ only in the
            // message. "WXPAY", "ALIPAY" and "ALIPAY_P" only turn off direct pay. Any other type
            // keeps both flags true.
            when (currentPaymentType) {
                "OTHERS", "ALIPAY_R", "ALIPAY_D", "WXPAY_R" -> {
                    unsupportedStringRes = R.string.yx_payment_unsupport
                    purchaseAllowed = false
                    directPaySupported = false
                }
                "ITUNES" -> {
                    unsupportedStringRes = R.string.yx_payment_unsupport_itruns
                    purchaseAllowed = false
                    directPaySupported = false
                }
                "WXPAY", "ALIPAY", "ALIPAY_P" -> directPaySupported = false
                else -> {
                }
            }
        }

        // selectedTier is still 0 here, so isWechatIncentiveEnabled checks the yearly WeChat flag.
        // With direct pay on and that flag true, recurringType "AL" prefers the tier incentive.
        // Otherwise the WeChat incentive is used if it exists, and activeIncentive stays null when
        // it does not.
        if (!directPaySupported || !isWechatIncentiveEnabled) {
            activeIncentive = incentiveData
        } else {
            if (TextUtils.equals(recurringType, "AL") && incentiveData != null) {
                activeIncentive = incentiveData
            } else if (wechatIncentiveData != null) {
                activeIncentive = wechatIncentiveData
            }
        }

        // Runs with yearly true and useWechat false, so the first prices come from the recurring
        // SKUs and ignore any "wxRealPrice".
        computePrices()
    }

    var data: JSONObject? = null

    // The localized description
    @JvmField var description: String? = null

    @JvmField var monthlyPrice = ""

    // year price
    var primaryPrice = ""
    var primaryCredit = ""
    // year price after credit or discount
    @JvmField var primaryRealPrice = ""
    @JvmField var secondaryPrice = ""
    var secondaryDisplayPrice = "" // month price shown in descriptions

    var secondaryCredit = ""
    // month price after credit or discount
    @JvmField var secondaryRealPrice = ""
    @JvmField var yearDiscountText: String? = null
    @JvmField var monthDiscountText: String? = null
    private var primaryUnsupportedMsg: JSONObject? = null
    private var secondaryUnsupportedMsg: JSONObject? = null

    private var useWechat = false

    val logger = Logger2(PaymentPricingInfo::class.java.simpleName, null)
    /**
     * Replaced by computePrices with the first character of the yearly price when that character
     * is not a digit. subtractPrices only does arithmetic on strings that start with this symbol.
     */
    private var currencySymbol = "\u00A5"

    private var yearly = true
    private var purchaseAllowed = true
    private var directPaySupported = true
    private var wxRecurringEnabled = true
    var wxYearlySupported = true
        private set
    var wxMonthlySupported = true
        private set
    private var yearDiscounted: Boolean = false

    private var monthDiscounted: Boolean = false

    /**
     * 0 selects the primary (yearly) SKU; any other value selects the monthly one.
     */
    private var selectedTier = 0
    @JvmField var tier: ServiceLevel? = null

    var primaryRenewalDate = ""
    var secondaryRenewalDate = ""

    val stringFormatter: PluralFormatter =
            ComponentLocator.find(Evernote.getAppContext(), PluralFormatterProvider::class.java).getFormatter()

    var fragment: PaymentFragment? = null

    private var yearSku = ""
    private var monthSku = ""
    private var recurringYearSku = ""
    private var recurringMonthSku = ""
    private var yearSkuData: JSONObject? = null
    private var monthSkuData: JSONObject? = null
    private var recurringYearSkuData: JSONObject? = null
    private var recurringMonthSkuData: JSONObject? = null
    private var currentPaymentType = ""
    private var recurringType = ""
    private var incentiveData: JSONObject? = null
    private var wechatIncentiveData: JSONObject? = null
    @JvmField var incentivePriority = 0
    @JvmField var alipayRecurring = false

    val unsupportedMessage: String
        get() {
            // Non-empty only when the selected plan has credit, nothing is left to pay, and
            // recurring is checked. The message comes from the "cn" or "en" key, chosen by the
            // fragment's locale.
            if (!hasNoCredit() && !hasRemainingCharge() && fragment!!.isRecurringChecked) {
                if (isPrimarySelected) {
                    return if (primaryUnsupportedMsg == null) "" else primaryUnsupportedMsg!!.optString(if (ChinaNetworkUtil.isChineseLocale(fragment!!.resources.configuration.locale)) "cn" else "en")
                } else {
                    return if (secondaryUnsupportedMsg == null) "" else secondaryUnsupportedMsg!!.optString(if (ChinaNetworkUtil.isChineseLocale(fragment!!.resources.configuration.locale)) "cn" else "en")
                }
            }
            return ""
        }

    val isWechatRecurringType: Boolean
        get() = TextUtils.equals(recurringType, "WX")

    private var unsupportedStringRes = 0
    val isDirectPaySupported: Boolean
        get() = directPaySupported

    fun isPurchaseAllowed(): Boolean {
        return purchaseAllowed
    }

    /**
     * Either direct pay or a WeChat incentive is enough to offer payment.
     */
    val isAvailableForPayment: Boolean
        get() = directPaySupported || isWechatIncentiveEnabled

    /**
     * Depends on the current selection, so the result can change after setSelectedTier.
     */
    val isWechatIncentiveEnabled: Boolean
        get() = wxRecurringEnabled && if (isPrimarySelected) wxYearlySupported else wxMonthlySupported

    private var activeIncentive: JSONObject? = null

    val isPrimarySelected: Boolean
        get() = selectedTier == 0

    /**
     * Subtracts the credit amount from a price when both start with the currency symbol.
     */
    private fun subtractPrices(primaryPrice: String, discountAmount: String): String {
        var primaryPrice = primaryPrice
        if (TextUtils.isEmpty(discountAmount)) {
            return primaryPrice
        }
        // The symbol is stripped before parsing. For example, a price of symbol+120 and a credit
        // of symbol+20.5 give 120 - 20.5 = 99.5, shown as symbol+99.50. The US symbols keep the
        // decimal point a dot.
        if (primaryPrice.startsWith(currencySymbol) && discountAmount.startsWith(currencySymbol)) {
            val priceValue = java.lang.Float.parseFloat(primaryPrice.substring(1))
            val discountValue = java.lang.Float.parseFloat(discountAmount.substring(1))
            primaryPrice = currencySymbol + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(priceValue - discountValue)
        } else {
            logger.log("price has no RMB prefix", null)
            // An empty result makes hasRemainingCharge report false for this plan.
            primaryPrice = ""
        }

        return primaryPrice
    }

    private fun remainingDays(): String {
        val localAcct = fragment!!.account
        val endDate = localAcct.accountInfo().premiumExpiration
        var daysRemaining = "0"
        if (endDate != 0L) {
            val secondsUntil = endDate - System.currentTimeMillis()

            // Millisecond difference divided by one day, plus one, so a part day counts as a whole
            // day. An expiration 36 hours ahead gives 129600000 / 86400000 = 1, plus 1 = 2. An
            // expiration of 0 gives "0".
            daysRemaining = "" + (secondsUntil / 86400000 + 1)
        }
        return daysRemaining
    }

    /**
     * Returns true if there is no credit for the selected plan.
     */
    private fun hasNoCredit(): Boolean {
        val price = if (selectedTier == 0) primaryCredit else secondaryCredit
        // The first character is taken as the currency symbol and dropped. A credit of symbol+0
        // parses to 0 and counts as no credit.
        return TextUtils.isEmpty(price) || java.lang.Float.parseFloat(price.substring(1)) == 0f
    }

    /**
     * Reads prices, renewal dates and unsupported messages from the
     * selected SKU data.
     */
    fun computePrices() {
        // yearly selects the recurring SKUs and false selects the one-off ones. If either is
        // missing, every previously computed field is left unchanged.
        val sourceYearSkuData = if (yearly) recurringYearSkuData else yearSkuData
        val sourceMonthSkuData = if (yearly) recurringMonthSkuData else monthSkuData
        if (sourceYearSkuData == null || sourceMonthSkuData == null) {
            return
        }

        monthlyPrice = sourceYearSkuData.optString("priceAsMonthlyAmount")

        primaryPrice = sourceYearSkuData.optString("price")
        // Assumes a non-empty yearly price. Its leading non-digit becomes the symbol used by
        // subtractPrices and the cent formatting below.
        val exchangeSymbol = primaryPrice[0]
        if (!Character.isDigit(exchangeSymbol)) {
            currencySymbol = exchangeSymbol.toString()
        }
        primaryCredit = sourceYearSkuData.optString("plusToPremiumCreditAmount")
        // The credit-based price is only a fallback. The branches below replace it when the SKU or
        // the active incentive gives an explicit price.
        primaryRealPrice = subtractPrices(primaryPrice, primaryCredit)

        secondaryPrice = sourceMonthSkuData.optString("price")
        secondaryDisplayPrice = secondaryPrice
        secondaryCredit = sourceMonthSkuData.optString("plusToPremiumCreditAmount")
        secondaryRealPrice = subtractPrices(secondaryPrice, secondaryCredit)

        // Precedence: a WeChat price when WeChat is in use and the plan is recurring, then
        // "realPrice", then the incentive's "totalPrice". Both price fields are in cents, so 9900
        // becomes symbol+99.00.
        if (sourceYearSkuData.has("wxRealPrice") && useWechat && yearly) {
            primaryRealPrice = currencySymbol + DecimalFormat("0.00").format(sourceYearSkuData.optInt("wxRealPrice") / 100.0f)
        } else if (sourceYearSkuData.has("realPrice")) {
            primaryRealPrice = currencySymbol + DecimalFormat("0.00").format(sourceYearSkuData.optInt("realPrice") / 100.0f)
        } else if (activeIncentive != null && activeIncentive!!.has(if (yearly) recurringYearSku else yearSku)) {
            primaryRealPrice = activeIncentive!!.optJSONObject(if (yearly) recurringYearSku else yearSku)
                    .optString("totalPrice")
        }

        if (sourceMonthSkuData.has("wxRealPrice") && useWechat && yearly) {
            secondaryRealPrice = currencySymbol + DecimalFormat("0.00").format(sourceMonthSkuData.optInt("wxRealPrice") / 100.0f)
        } else if (sourceMonthSkuData.has("realPrice")) {
            secondaryRealPrice = currencySymbol + DecimalFormat("0.00").format(sourceMonthSkuData.optInt("realPrice") / 100.0f)
        } else if (activeIncentive != null && activeIncentive!!.has(if (yearly) recurringMonthSku else monthSku)) {
            secondaryRealPrice = activeIncentive!!.optJSONObject(if (yearly) recurringMonthSku else monthSku)
                    .optString("totalPrice")
        }


        // Renewal dates are only recomputed for recurring SKUs. One-off mode keeps whatever dates
        // were set before.
        if (yearly) {
            val df = SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5")
            val sdfEn = SimpleDateFormat("yyyy-MM-dd")

            // SKU dates are parsed in English SHORT style and reformatted below for display.
            val formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH)
            var cal1: Date? = null
            var cal2: Date? = null
            try {
                cal1 = formatter.parse(sourceYearSkuData.optString("renewalDate"))
                cal2 = formatter.parse(sourceMonthSkuData.optString("renewalDate"))
            } catch (e: ParseException) {
                // A date that fails to parse, and the monthly one after a failed yearly one, stays
                // null, so its renewal date is left blank.
                primaryRenewalDate = ""
                secondaryRenewalDate = ""

                logger.log(e, null)
            }

            // The first pattern is used for a Chinese locale, and ISO year-month-day for every
            // other locale.
            val chosenDf = if (ChinaNetworkUtil.isChineseLocale(fragment!!.resources.configuration.locale)) df else sdfEn

            primaryRenewalDate = if (cal1 == null) "" else chosenDf.format(cal1)
            secondaryRenewalDate = if (cal2 == null) "" else chosenDf.format(cal2)
        }

        // Cleared when absent so a switch of SKU source does not keep the previous SKU's message.
        if (sourceYearSkuData.has("unsupportedMsg")) {
            primaryUnsupportedMsg = sourceYearSkuData.optJSONObject("unsupportedMsg")
        } else {
            primaryUnsupportedMsg = null
        }

        if (sourceMonthSkuData.has("unsupportedMsg")) {
            secondaryUnsupportedMsg = sourceMonthSkuData.optJSONObject("unsupportedMsg")
        } else {
            secondaryUnsupportedMsg = null
        }
    }

    /**
     * Uses the active incentive to set discount texts, and overrides monthlyPrice and
     * secondaryPrice with discounted values. Must follow computePrices, which would otherwise
     * write them back. It ends by asking the fragment to refresh its discount tips.
     */
    fun loadDiscounts() {
        if (yearly) {
            // Reset on each recurring pass, so updateDescription only sees discounts found in this
            // pass.
            yearDiscounted = false
            monthDiscounted = false

            if (activeIncentive != null && activeIncentive!!.has(recurringYearSku)) {

                val discountPercent = activeIncentive!!.optJSONObject(recurringYearSku)
                        .optInt("percentSaved")
                // A missing "percentSaved" reads as 0, which means no discount.
                if (discountPercent > 0) {
                    yearDiscounted = true
                    yearDiscountText = stringFormatter.format(R.string.yx_payment_recurring_discount_year_description, "N", formatPercentOff(discountPercent))

                    // Replaces the per-month figure computePrices read from the SKU.
                    monthlyPrice = activeIncentive!!.optJSONObject(recurringYearSku).optString("discountedPriceAsMonthly")
                } else {
                    yearDiscountText = null
                }
            } else {
                yearDiscountText = null
            }

            if (activeIncentive != null && activeIncentive!!.has(recurringMonthSku)) {

                val discountPercent = activeIncentive!!.optJSONObject(recurringMonthSku)
                        .optInt("percentSaved")
                if (discountPercent > 0) {
                    monthDiscounted = true
                    monthDiscountText = stringFormatter.format(R.string.yx_payment_recurring_discount_month_description, "N", formatPercentOff(discountPercent))

                    // secondaryDisplayPrice still holds the undiscounted value from computePrices,
                    // so recurring descriptions show the regular monthly price.
                    secondaryPrice = activeIncentive!!.optJSONObject(recurringMonthSku).optString("discountedPrice")
                } else {
                    monthDiscountText = null
                }
            } else {
                monthDiscountText = null
            }
        } else {
            // For one-off SKUs the percent is read as text and placed in the message as it is,
            // without formatPercentOff. An empty value means no discount.
            if (activeIncentive != null && activeIncentive!!.has(yearSku)) {

                val incentiveYearPercent = activeIncentive!!.optJSONObject(yearSku)
                        .optString("percentSaved")
                if (!TextUtils.isEmpty(incentiveYearPercent)) {
                    yearDiscountText = stringFormatter.format(R.string.yx_payment_incentive_discount_description, "N", incentiveYearPercent)

                    monthlyPrice = activeIncentive!!.optJSONObject(yearSku).optString("discountedPriceAsMonthly")
                } else {
                    yearDiscountText = null
                }
            } else {
                yearDiscountText = null
            }

            if (activeIncentive != null && activeIncentive!!.has(monthSku)) {
                val incentiveMonthPercent = activeIncentive!!.optJSONObject(monthSku)
                        .optString("percentSaved")
                if (!TextUtils.isEmpty(incentiveMonthPercent)) {
                    monthDiscountText = stringFormatter.format(R.string.yx_payment_incentive_discount_description, "N", incentiveMonthPercent)

                    secondaryPrice = activeIncentive!!.optJSONObject(monthSku).optString("discountedPrice")
                } else {
                    monthDiscountText = null
                }
            } else {
                monthDiscountText = null
            }
        }
        fragment!!.updateDiscountTips()
    }

    fun updateDescription() {
        // There are three cases. With no credit, a recurring or one-off description is built. With
        // credit and a remaining charge, a pay-with-credit text is built. With credit and nothing
        // to pay, a no-pay text is built and the recurring text is refreshed. In both credit
        // cases, recurring mode then appends the plan's renewal sentence.
        val noCredit = hasNoCredit()
        if (noCredit) {
            if (yearly) {
                val descriptionKey = if (isPrimarySelected)
                    if (yearDiscounted) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description
                else
                    if (monthDiscounted) R.string.yx_payment_recurring_monthly_description else R.string.yx_payment_recurring_monthly_nodiscount_description

                // The monthly plan shows secondaryDisplayPrice, so a discount from loadDiscounts
                // does not change the quoted price.
                description = stringFormatter.format(descriptionKey, "N", if (selectedTier == 0) primaryPrice else secondaryDisplayPrice, "T", if (isPrimarySelected) primaryRenewalDate else secondaryRenewalDate, "P", getPaymentWay())
            } else {
                description = fragment!!.getString(R.string.yx_payment_no_recurring_description)
            }
        } else {
            if (hasRemainingCharge()) {
                // "M" is the whole days left from remainingDays, "N" is the selected plan's
                // credit, and "L" and "T" are the tier names.
                description = stringFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_description, "M", remainingDays(), "N", if (isPrimarySelected) primaryCredit else secondaryCredit, "L", fragment!!.getString(R.string.plus), "T", fragment!!.getString(R.string.premium))
            } else {
                description = stringFormatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description, "M", remainingDays(), "N", if (isPrimarySelected) primaryCredit else secondaryCredit, "L", fragment!!.getString(R.string.plus), "T", fragment!!.getString(R.string.premium))

                if (fragment!!.isRecurringChecked) {
                    fragment!!.refreshRecurringText()
                }
            }
            if (yearly) {
                val descriptionKey = if (isPrimarySelected)
                    if (yearDiscounted) R.string.yx_payment_upgrade_with_credit_pay_yearly_description else R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                else
                    if (monthDiscounted) R.string.yx_payment_upgrade_with_credit_pay_monthly_description else R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description

                val recurringMsg = stringFormatter.format(descriptionKey, "N", if (selectedTier == 0) primaryPrice else secondaryDisplayPrice, "T", if (isPrimarySelected) primaryRenewalDate else secondaryRenewalDate, "P", getPaymentWay())
                // Appended directly to the credit text, so the two sentences share one
                // description.
                description += recurringMsg
            }
        }
        // The fragment refreshes its final tip after every description change.
        fragment!!.updateFinalTip()
    }

    private fun formatPercentOff(percentOff: Int): String {
        if (ChinaNetworkUtil.isChineseLocale(fragment!!.resources.configuration.locale)) {
            // A Chinese locale shows the fraction paid in tenths, so 20 percent off gives (100 -
            // 20) / 10 = 8.0. Other locales show "20%".
            return "" + (100 - percentOff) / 10.0f
        } else {
            return percentOff.toString() + "%"
        }
    }

    fun getPaymentWay(): String {
        // Reports WeChat only after useWechatIncentive succeeded; otherwise it reports Alipay.
        return fragment!!.resources.getString(if (useWechat) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
    }

    fun useTierIncentive() {
        // With no tier incentive this does nothing, leaving activeIncentive and useWechat as they
        // were. Prices reflect the change only after computePrices and loadDiscounts run again.
        if (incentiveData == null) {
            return
        }
        activeIncentive = incentiveData
        useWechat = false
    }

    fun useWechatIncentive() {
        if (wechatIncentiveData == null) {
            return
        }
        activeIncentive = wechatIncentiveData
        useWechat = true
    }


    fun getUnsupportedStringRes(): Int {
        return unsupportedStringRes
    }

    /**
     * Only stores the flag; SKU choice, prices and dates follow it on the next computePrices.
     */
    fun setYearly(yearly: Boolean) {
        this.yearly = yearly
    }



    /**
     * @return True when the remaining charge for the purchase is positive
     */
    fun hasRemainingCharge(): Boolean {
        // Compares the selected plan's final price after credit or discount, dropping its first
        // character. An empty price, for example after a currency mismatch in subtractPrices,
        // means no charge.
        val key = if (isPrimarySelected) primaryRealPrice else secondaryRealPrice
        return if (TextUtils.isEmpty(key)) {
            false
        } else java.lang.Float.parseFloat(key.substring(1)) > 0
    }

    val isWxMonthlySupported: Boolean
        get() = wxMonthlySupported

    val isWxYearlySupported: Boolean
        get() = wxYearlySupported

    /**
     * Yearly and recurring gives recurringYearSku, yearly and one-off gives yearSku, and likewise
     * for the monthly pair.
     */
    val skuForSelection: String
        get() {
            if (isPrimarySelected) {
                return if (yearly) recurringYearSku else yearSku
            } else {
                return if (yearly) recurringMonthSku else monthSku
            }
        }

    fun setSelectedTier(index: Int) {
        selectedTier = index
    }
}
