/*
 * Runs a subscription checkout screen. It reads a target service level, SKU pricing data and tier
 * data from the fragment arguments, then lets the user pick yearly or monthly, one-time or
 * recurring, and WeChat Pay or Alipay. After each change, refreshPrices redraws every price,
 * promotion badge and explanation line. The selection state is kept only in the views
 * (yearSkuView.isSelected, recurringCheckBox, wechatRadio), so every pricing method reads those
 * views instead of separate fields. restoreSelection sets the starting state from remote
 * configuration and arguments. startPayment sends the order to one of four PaymentManager
 * channels, and paymentCallback either replaces the screen on success or shows toasts and a retry
 * error view on failure.
 */
package com.evernote.payment

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.account.ServiceLevel
import channel.ChannelUtils
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import eventbus.BadgeNotifier
import java.math.BigDecimal
import java.text.DecimalFormat
import config.ConfigurationManager

/**
 * Casts its host to NewPaymentActivity when a payment succeeds. Clicks on the SKU cards, the pay
 * button, the agreement view and the back button are all routed through the onClick override
 * below.
 */
class NewPaymentFragment : EvernoteFragment() {
    /**
     * Inflated once in onCreateView. It is also returned unwired when the arguments lack SKU or
     * tier data.
     */
    private lateinit var rootView: View

    //error view with inflater
    private var errorViewStub: ViewStub? = null
    /**
     * Holds the inflated error layout after the first inflate. It stays null until then, and both
     * error methods return without showing anything while it is null.
     */
    private var errorView: View? = null
    /** Year SKU layout container  */
    private lateinit var yearSkuView: View
    /** Month SKU layout container  */
    private lateinit var monthSkuView: View
    /** Year SKU layout  */
    private lateinit var yearSkuLayout: View
    /** Month SKU layout  */
    private lateinit var monthSkuLayout: View
    /** Need Pay layout  */
    private lateinit var needPayLayout: View
    /**  Year Discount text view   */
    private lateinit var yearDiscountView: TextView
    /** Month Discount text view   */
    private lateinit var monthDiscountView: TextView
    /**  Recurring checkbox text view */
    private lateinit var recurringCheckBox: CheckBox
    /** Payment presenter  */
    internal lateinit var presenter: NewPaymentFragmentHolder

    /** The service level of the combo  */
    private var serviceLevel: ServiceLevel? = null
    /** The payment sku data  */
    internal lateinit var skuData: ServiceLevelSkuData
    /** The tier data  */
    private var tierData: TierData? = null

    /** Year monthly price text view  */
    private lateinit var yearMonthlyPriceView: TextView
    /** Year monthly period number text view  */
    private lateinit var yearNumberView: TextView
    /** Month monthly price text view  */
    private lateinit var monthMonthlyPriceView: TextView
    /** Month monthly period text view  */
    private lateinit var monthNumberView: TextView
    /** Final order price view  */
    private lateinit var finalOrderView: TextView
    /** Final order detail explanation view */
    private lateinit var finalOrderExplainView: TextView
    /**
     * Shows the HTML description built at the end of refreshPrices when a payment is due.
     * noNeedPayTipView shows the same text when nothing is due, and only one of the two is visible
     * at a time.
     */
    private lateinit var finalTipView: TextView
    /**
     * Coloured orange together with finalTipView under credit plan 1. Otherwise it keeps the
     * layout's colour.
     */
    private lateinit var noNeedPayTipView: TextView

    /**
     * The two radios are treated as a pair. Most code branches on wechatRadio alone, and
     * restoreSelection sets both explicitly so that exactly one starts checked.
     */
    private lateinit var alipayRadio: RadioButton
    /**
     * Read by almost every pricing method to choose the wxpay or alipay field of the price and
     * incentive models.
     */
    private lateinit var wechatRadio: RadioButton

    /**
     * Starts as the Alipay recurring text. refreshRecurringLabel shows whatever this holds,
     * whereas refreshPrices picks the checkbox label from the checked channel instead.
     */
    private var recurringDescriptionRes: Int = R.string.yx_alipay_recurring_description

    /** Payment button view  */
    private lateinit var payButton: Button

    /**
     * Set in the init block at construction time, using the application context, so it is ready
     * before the fragment attaches. refreshPrices formats every description through it with named
     * placeholders such as L, M, N, T and P.
     */
    internal lateinit var pluralFormatter: PluralFormatter

    /**
     * Runs during construction, before onCreateView. It may not touch views or arguments, because
     * neither exists yet.
     */
    init {
        pluralFormatter = ComponentLocator.find(Evernote.getAppContext(), PluralFormatterProvider::class.java).getFormatter()
    }

    /**
     * Static, so code that holds only a fragment reference can redraw the period labels. It reads
     * the fragment's lateinit views and skuData, so it may only run after onCreateView has
     * assigned them.
     */
    companion object {
        @JvmStatic
        fun updateSkuPeriodTexts(fragment: NewPaymentFragment) {
            // The third argument picks the year SKU (true) or the month SKU (false). The returned
            // text may contain HTML, hence Html.fromHtml. An empty result falls back to the fixed
            // twelve-month label, and the month side below falls back to the one-month label.
            val yearSkuCount = fragment.skuData.geSkuPeriodCount(fragment.recurringCheckBox.isChecked, fragment.wechatRadio.isChecked, true)
            if (!TextUtils.isEmpty(yearSkuCount)) {
                fragment.yearNumberView.setText(Html.fromHtml(yearSkuCount))
            } else {
                fragment.yearNumberView.setText(
                    fragment.getString(R.string.yx_payment_twelve_month)
                )
            }
            val monthSkuCount =
                fragment.skuData.geSkuPeriodCount(fragment.recurringCheckBox.isChecked, fragment.wechatRadio.isChecked, false)
            if (!TextUtils.isEmpty(monthSkuCount)) {
                fragment.monthNumberView.setText(Html.fromHtml(monthSkuCount))
            } else {
                fragment.monthNumberView.setText(fragment.getString(R.string.yx_payment_one_month))
            }
        }
    }

    /**
     * Shared by every payment channel in startPayment. Each of its three outcomes removes dialog
     * 828, which startPayment showed before dispatching, so any new outcome path must remove it
     * too.
     */
    internal val paymentCallback = object : PaymentListener {
        override fun onSuccess(result: PaymentResult) {
            // This cast throws ClassCastException if the fragment is hosted by an activity other
            // than NewPaymentActivity.
            val activity = mActivity as NewPaymentActivity
            val serviceLevel = this@NewPaymentFragment.serviceLevel
            // Skips the screen swap when the activity is already finishing. The dialog removal and
            // the success event below still run in that case.
            if (!activity.isFinishing) {
                val finishFragment = PaymentFinishFragment()
                val arguments = Bundle()
                arguments.putSerializable("SERVICE_LEVEL", serviceLevel)
                arguments.putString("ORDER_NUMBER", result.orderId)
                val name = result.name
                // Devices with a Chinese locale get the cn name. All others, and any result with a
                // null name, take the else branch, where a null name leaves COMBO_NAME null.
                if (name != null && ChinaNetworkUtil.isChineseLocale(activity.resources.configuration.locale)) {
                    arguments.putString("COMBO_NAME", name.cn)
                } else {
                    arguments.putString("COMBO_NAME", name?.en)
                }
                result.period
                arguments.putString("COMBO_PRICE", result.orderDebit)
                arguments.putString("TOTAL_PRICE", result.orderTotal)
                arguments.putBoolean("RECURRING", result.isRecurring)
                finishFragment.arguments = arguments
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, but the transaction may then be lost if the activity is
                // restored.
                activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, finishFragment)
                    .commitAllowingStateLoss()
            }

            mActivity.betterRemoveDialog(828)

            // A PaymentResult2 built with true and no code or message is the success event.
            // onError posts the same type with false plus the code and message, while onCancel
            // posts no event at all.
            val paymentEvent = PaymentResult2(true, null, null)
            BadgeNotifier.getDefault().post(paymentEvent)
        }

        override fun onCancel() {
            // Shows the same toast that error code 6001 shows, but unlike onError it posts no
            // PaymentResult2 event.
            ToastUtils.showResourceAtGravity(
                R.string.yx_payment_cancelled,
                Toast.LENGTH_LONG,
                0
            )
            mActivity.betterRemoveDialog(828)
        }

        override fun onError(code: String?, message: String?) {
            // The failure event is posted before the code is inspected, so subscribers hear about
            // every error, including the two auth errors that offer a retry.
            val paymentEvent = PaymentResult2(false, code, message)
            BadgeNotifier.getDefault().post(paymentEvent)
            // Codes are compared as strings. A null code or any value not listed lands in else and
            // shows the generic failure toast. Codes 1006 and 1007 go through runOnUiThread
            // because they touch views, and they show nothing when there is no host activity.
            when (code) {
                "1001" -> {
                    //用户缺少客户端支付环境
                    ToastUtils.showResourceAtGravity(
                        R.string.yx_payment_wechat_not_installed,
                        Toast.LENGTH_LONG,
                        0
                    )
                    // Only code 1001 is tracked. No other failure sends analytics from this
                    // callback.
                    Tracker2.trackEvent(
                        "payment",
                        "pay_fail_wechatNotExist",
                        "android",
                        null
                    )
                }
                "1005" -> ToastUtils.showShortResource(
                        R.string.yx_payment_alipay_not_installed
                    )
                //付款点击取消
                "6001" -> ToastUtils.showResourceAtGravity(
                    R.string.yx_payment_cancelled,
                    Toast.LENGTH_LONG,
                    0
                )
                "1006" -> {
                    //创建订单认证失败，请点击刷新按钮刷新 token
                    getHostActivity()?.runOnUiThread { showAuthTokenError() }
                }
                "1007" -> {
                    //查询订单认证失败，请点击刷新按钮刷新 token
                    getHostActivity()?.runOnUiThread { showQueryAuthTokenError() }
                }
                else -> ToastUtils.showResourceAtGravity(
                    R.string.yx_payment_failed,
                    Toast.LENGTH_LONG,
                    0
                )
            }
            // Runs for every code, including 1006 and 1007, so the dialog is already gone when the
            // retry error view appears.
            mActivity.betterRemoveDialog(828)
        }
    }

    /**
     * Shows the error view; refreshing starts the payment again.
     */
    private fun showAuthTokenError() {
        // A ViewStub removes itself from its parent when it is inflated. A non-null parent
        // therefore means this is the first inflate, and later calls reuse errorView.
        val stub = errorViewStub
        if (stub != null && stub.parent != null) {
            errorView = stub.inflate()
        }
        // If the stub was not found and nothing has been inflated yet, the method returns. The
        // only trace of the error is then the event that onError posted.
        val view = errorView ?: return
        view.visibility = View.VISIBLE
        // Both error methods share one errorView and set its listeners again on every call,
        // replacing whatever the other method installed.
        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            getHostActivity()?.finish()
        }
        view.findViewById<View>(R.id.refresh).setOnClickListener {
            errorView?.visibility = View.GONE
            // The retry repeats the whole payment with the selection as it is now, so startPayment
            // shows the dialog again and may use a different SKU or channel than the failed
            // attempt.
            startPayment()
        }
    }

    /**
     * Shows the error view; refreshing queries the order again with the checked channel.
     */
    private fun showQueryAuthTokenError() {
        val stub = errorViewStub
        if (stub != null && stub.parent != null) {
            errorView = stub.inflate()
        }
        val view = errorView ?: return
        view.visibility = View.VISIBLE
        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            getHostActivity()?.finish()
        }
        // This retry queries the existing order again instead of paying again. A checked Alipay
        // radio uses queryOrderByPayType, and anything else uses queryOrderDefault.
        view.findViewById<View>(R.id.refresh).setOnClickListener {
            errorView?.visibility = View.GONE
            if (alipayRadio.isChecked) {
                PaymentManager.getInstance(getAccount().info()).queryOrderByPayType()
            } else {
                PaymentManager.getInstance(getAccount().info()).queryOrderDefault()
            }
        }
    }

    /**
     * Shows dialog 828 before dispatching; paymentCallback removes it on success, cancel and
     * error. The SKU code comes from getSkuCode with the recurring flag and whether the year card
     * is selected, so the view state at click time decides which product is bought.
     */
    private fun startPayment() {
        mActivity.betterShowDialog(828)
        // Routing: WeChat with recurring goes to payChannelAuto, WeChat one-time to payChannel0,
        // Alipay recurring to payChannel2, and Alipay one-time to payChannel1.
        if (wechatRadio.isChecked) {
            if (recurringCheckBox.isChecked) {
                // Only the WeChat recurring path looks up the real price. Its third argument is
                // true only when that price equals 0, while the other three calls always pass
                // true.
                val skuRealPrice =
                    skuData.getSkuRealPrice(recurringCheckBox.isChecked, yearSkuView.isSelected, wechatRadio.isChecked)
                PaymentManager.getInstance(getAccount().info()).payChannelAuto(
                    mActivity,
                    skuData.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    skuRealPrice == 0,
                    paymentCallback
                )
            } else {
                PaymentManager.getInstance(getAccount().info()).payChannel0(
                    mActivity,
                    skuData.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    true,
                    paymentCallback
                )
            }
        } else {
            if (recurringCheckBox.isChecked) {
                PaymentManager.getInstance(getAccount().info()).payChannel2(
                    mActivity,
                    skuData.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    true,
                    paymentCallback
                )
            } else {
                // 支付宝支付
                PaymentManager.getInstance(getAccount().info()).payChannel1(
                    mActivity,
                    skuData.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    true,
                    paymentCallback
                )
            }
        }
        // Click tracking runs after the dispatch and only for the three known levels. A null
        // serviceLevel sends nothing.
        val serviceLevel = serviceLevel
        if (serviceLevel == ServiceLevel.PLUS) {
            Tracker2.trackEvent("TSD", "click_pay_plus", "android", null)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker2.trackEvent("TSD", "click_pay_premium", "android", null)
        } else if (serviceLevel == ServiceLevel.PRO) {
            Tracker2.trackEvent("TSD", "click_pay_professional", "android", null)
        }
    }

    /**
     * A null or unlisted level falls back to the plus name, so the descriptions built in
     * refreshPrices always get a non-empty level name.
     */
    private fun getServiceLevelName(serviceLevel: ServiceLevel?): String {
        return when (serviceLevel) {
            ServiceLevel.PLUS -> getString(R.string.plus)
            ServiceLevel.PREMIUM -> getString(R.string.premium)
            ServiceLevel.PRO -> getString(R.string.pro)
            else -> getString(R.string.plus)
        }
    }

    /**
     * 增值期升级到pro的场景
     */
    private fun isCreditUpgrade(): Boolean =
        getAccount().info().serviceLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView.isSelected && tierData?.creditPlan == 1

    /**
     * Moves the selected state to the month card and redraws. refreshPrices and startPayment read
     * only yearSkuView.isSelected as the period choice. For PREMIUM, both cards also lose their
     * activated state. With a null serviceLevel no selection changes, but prices are still
     * refreshed and no event is tracked.
     */
    private fun selectMonthly() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSkuView.isSelected = true
            monthSkuView.isActivated = false
            yearSkuView.isSelected = false
            yearSkuView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthSkuView.isSelected = true
            yearSkuView.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthSkuView.isSelected = true
            yearSkuView.isSelected = false
        }
        // Must follow the selection change, because every price method reads
        // yearSkuView.isSelected.
        refreshPrices()

        val event = when (serviceLevel) {
            ServiceLevel.PLUS -> "click_pay_plus_monthly"
            ServiceLevel.PREMIUM -> "click_pay_premium_monthly"
            ServiceLevel.PRO -> "click_pay_professional_monthly"
            else -> ""
        }
        if (!TextUtils.isEmpty(event)) {
            Tracker2.trackEvent("cashier", event, "android", null)
        }
    }

    /**
     * Mirror of selectMonthly: selects the year card, clears the activated state for PREMIUM,
     * refreshes, then tracks the annual click event for known levels.
     */
    private fun selectAnnually() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearSkuView.isSelected = true
            yearSkuView.isActivated = false
            monthSkuView.isSelected = false
            monthSkuView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearSkuView.isSelected = true
            monthSkuView.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearSkuView.isSelected = true
            monthSkuView.isSelected = false
        }
        // Reads the year selection that was just set, so this call must stay after the branch
        // above.
        refreshPrices()

        val event = when (serviceLevel) {
            ServiceLevel.PLUS -> "click_pay_plus_annually"
            ServiceLevel.PREMIUM -> "click_pay_premium_annually"
            ServiceLevel.PRO -> "click_pay_professional_annually"
            else -> ""
        }
        if (!TextUtils.isEmpty(event)) {
            Tracker2.trackEvent("cashier", event, "android", null)
        }
    }

    /**
     * Writes the final order price into view or hides it. It returns early, leaving view
     * unchanged, when there is no incentive data for the current recurring, channel and period
     * choice. The amount is an integer that is divided by 100: a wxpay of 12800 becomes 128.0 and
     * shows as ￥128.00 followed by the per-year suffix.
     */
    private fun updateRealPrice(data: SkuRealPrice?, isWechat: Boolean, view: TextView) {
        val incentiveData = skuData.getIncentiveData(recurringCheckBox.isChecked, isWechat, yearSkuView.isSelected) ?: return
        val isIncentiveTypeBonus =
            incentiveData.isIncentiveTypeBonus(if (isWechat) incentiveData.wxpay else incentiveData.alipay)

        // Credit upgrades and bonus-type incentives show the total without a per-year or per-month
        // suffix.
        val isShowPerMonth = isCreditUpgrade() || isIncentiveTypeBonus
        // A null price model or a value of 0 for the chosen channel hides the view. refreshPrices
        // later treats the hidden view as the no-payment case.
        if (data == null || (if (isWechat) data.wxpay else data.alipay) == 0) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            // The pattern always prints two decimals. For example, 1990 divided by 100 is 19.9,
            // which is shown as 19.90.
            val decimalFormat = DecimalFormat("0.00")
            val price = (if (isWechat) data.wxpay else data.alipay) * 1.0f / 100
            view.text = "￥" + decimalFormat.format(price) +
                    (if (isShowPerMonth)
                        ""
                    else
                        getString(if (yearSkuView.isSelected) R.string.suffix_per_year else R.string.suffix_per_month))
        }
    }

    /**
     * Fills the per-month price on one SKU card. The incentive's discounted price wins, and the
     * default price is used only when no discounted price was found. Example: discounted "￥20" and
     * default "￥25" give "￥20" plus the per-month suffix; an empty discounted price clears the
     * text, and then "￥25" plus the suffix is written.
     */
    private fun updateMonthlyPrice(
        incentiveData: IncentiveListModel?,
        displayDefaultPrice: String?,
        isWechat: Boolean,
        view: TextView,
        showIncentivePrice: Boolean
    ) {
        // 是否需要显示增值期的金额
        val showPromotionPrice = !(showIncentivePrice && isCreditUpgrade())

        // Stays null when there is no incentive data or the promotion is suppressed, and that null
        // lets the default price below take over. Only the year card passes showIncentivePrice as
        // true, so only the year card drops the promotion during a credit upgrade.
        var discountedPrice: String? = null
        if (incentiveData != null && showPromotionPrice) {
            discountedPrice = if (isWechat) {
                incentiveData.wxPayDiscountedPriceAsMonthly
            } else {
                incentiveData.aliPayDiscountedPriceAsMonthly
            }
            if (!TextUtils.isEmpty(discountedPrice)) {
                view.text = discountedPrice + getString(R.string.suffix_per_month)
            } else {
                view.text = ""
            }
        }

        // When incentive data is null and the default price is empty too, the view keeps whatever
        // text it had from the previous refresh.
        if (!TextUtils.isEmpty(displayDefaultPrice) && TextUtils.isEmpty(discountedPrice)) {
            view.text = displayDefaultPrice + getString(R.string.suffix_per_month)
        }
    }

    /**
     * Shows the promotion name for the chosen channel as the card's discount badge. The badge is
     * hidden for null data or an empty name.
     */
    private fun updatePromotion(data: IncentiveListModel?, isWechat: Boolean, view: TextView) {
        if (data != null) {
            val promotionName = if (isWechat) {
                data.wxPayPromotionName
            } else {
                data.aliPayPromotionName
            }
            if (!TextUtils.isEmpty(promotionName)) {
                view.visibility = View.VISIBLE
                view.text = promotionName
            } else {
                view.visibility = View.GONE
            }
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Builds the small explanation under the final price, for the yearly period only; a monthly
     * choice hides it and returns. price is the selected SKU's price, yearPrice and incentivePrice
     * are per-month year figures, and tip is the year credit amount. Outside a premium-to-pro
     * yearly purchase the plan is always 3.
     */
    private fun updateBonusText(data: IncentiveListModel?, price: String?, isWechat: Boolean, yearPrice: String?, incentivePrice: String?, tip: String?, annually: Boolean) {
        if (!annually) {
            finalOrderExplainView.visibility = View.GONE
            return
        }

        // Without incentive data for the current mode there is no discount and no bonus period.
        val discountValue = data?.getDiscountedValue(isWechat) ?: ""
        // tierData!! depends on onCreateView returning early when tierData is null, before any
        // view fields are wired.
        val creditPlan = if (getAccount().info().serviceLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView.isSelected) tierData!!.creditPlan else 3
        when (creditPlan) {
            1 -> {
                finalOrderExplainView.setTextColor(Color.parseColor("#E76D00"))
                var explanation = getString(R.string.yx_payment_final_price_explanation, tierData!!.daysLeft)
                if (!TextUtils.isEmpty(discountValue) && discountValue.toFloat() < 10f) {
                    // The discount string is multiplied by 10 and shown as a percentage. "8.5"
                    // gives 85.0, which becomes " * 85%". "8" gives 80.0, which stripTrailingZeros
                    // turns into 8E+1 and toPlainString prints as 80. Values of 10 or more add no
                    // suffix.
                    val decimalValue = BigDecimal((discountValue.toFloat() * 10f).toString()).stripTrailingZeros()
                    explanation = explanation + " * " + decimalValue.toPlainString() + "%"
                }
                finalOrderExplainView.text = explanation
                finalOrderExplainView.visibility = View.VISIBLE
            }
            // Plan 2 turns a discount of "8.5" into "(price * 85%)". A value outside the open
            // range 0 to 10 hides the view, and a value that cannot be parsed returns while
            // leaving the view as it was.
            2 -> if (TextUtils.isEmpty(discountValue)) {
                finalOrderExplainView.visibility = View.GONE
            } else {
                try {
                    if (0f < discountValue.toFloat() && discountValue.toFloat() < 10f) {
                        val decimalValue = BigDecimal((10 * discountValue.toFloat()).toString()).stripTrailingZeros()
                        val tipStr = StringBuilder()
                        tipStr.append("(")
                        tipStr.append(price)
                        tipStr.append(" * ")
                        tipStr.append(decimalValue.toPlainString())
                        tipStr.append("%)")
                        finalOrderExplainView.text = tipStr.toString()
                        finalOrderExplainView.visibility = View.VISIBLE
                    } else {
                        finalOrderExplainView.visibility = View.GONE
                    }
                } catch (e: NumberFormatException) {
                    return
                }
            }
            3 -> {
                // Prefers the incentive's per-month figure over the plain year per-month price.
                // When both are empty it returns without changing visibility or text.
                var yearTip = if (incentivePrice.isNullOrEmpty()) yearPrice else incentivePrice
                if (TextUtils.isEmpty(yearTip)) {
                    return
                }
                finalOrderExplainView.visibility = View.VISIBLE
                // Reads the radio directly instead of isWechat. Both callers in refreshPrices pass
                // wechatRadio.isChecked, so the two values agree.
                val wxpayPeriodDesc = data?.getBonusPeriodDesc(wechatRadio.isChecked)
                yearTip += " * ${if (TextUtils.isEmpty(wxpayPeriodDesc)) getString(R.string.yx_payment_twelve_month) else wxpayPeriodDesc}"
                val finalTip = if (!TextUtils.isEmpty(tip)) {
                    "$yearTip- $tip"
                } else {
                    yearTip
                }
                // Example: yearTip "A", no bonus period description and tip "B" give "（A * " plus
                // the twelve-month label plus "- B)". The text opens with a full-width parenthesis
                // and closes with an ASCII one.
                finalOrderExplainView.text = "\uff08$finalTip)"
            }
            else -> {
            }
        }
    }

    /**
     * Recomputes every price-related view from skuData and the current selection, in three stages.
     * First it sets card visibility and the checkbox label, then the per-card and final prices for
     * the recurring or one-time branch, then the HTML description and the pay/no-pay switch. The
     * order matters: the last stage reads finalOrderView, which updateRealPrice set in the second
     * stage.
     */
    fun refreshPrices() {
        recurringCheckBox.setText(
            if (wechatRadio.isChecked) R.string.yx_wechat_pay_recurring_description else R.string.yx_alipay_recurring_description
        )
        // Hiding a card layout does not change which card is selected, so a hidden year card can
        // still be the active period.
        if (recurringCheckBox.isChecked) {
            monthSkuLayout.visibility = if (skuData.isRecurringMonthSkuEnable) View.VISIBLE else View.GONE
            yearSkuLayout.visibility = if (skuData.isRecurringYearSkuEnable) View.VISIBLE else View.GONE
        } else {
            monthSkuLayout.visibility = if (skuData.isOneTimeMonthSkuEnable) View.VISIBLE else View.GONE
            yearSkuLayout.visibility = if (skuData.isOneTimeYearSkuEnable) View.VISIBLE else View.GONE
        }
        if (recurringCheckBox.isChecked) {
            // Recurring payment
            val recurringYearSkuIncentiveData = skuData.getRecurringYearSkuIncentiveData()
            val recurringMonthSkuIncentiveData = skuData.getRecurringMonthSkuIncentiveData()
            val recurringYearSkuRealPrice = skuData.getRecurringYearSkuRealPrice()
            val recurringMonthSkuRealPrice = skuData.getRecurringMonthSkuRealPrice()
            val recurringYearSkuPrice = skuData.getRecurringYearSkuPrice()
            val recurringYearSkuPriceAsMonthly = skuData.getRecurringYearSkuPriceAsMonthly()
            val recurringMonthSkuPrice = skuData.getRecurringMonthSkuPrice()
            // In the WeChat recurring branch, the promotion badges update only when the card view
            // itself is visible. The Alipay branch below updates both badges unconditionally.
            if (wechatRadio.isChecked) {
                // Wechat
                if (yearSkuView.visibility == View.VISIBLE) {
                    updatePromotion(recurringYearSkuIncentiveData, true, yearDiscountView)
                }
                if (monthSkuView.visibility == View.VISIBLE) {
                    updatePromotion(recurringMonthSkuIncentiveData, true, monthDiscountView)
                }
                updateMonthlyPrice(
                    recurringYearSkuIncentiveData,
                    recurringYearSkuPriceAsMonthly,
                    true,
                    yearMonthlyPriceView,
                    true
                )
                updateMonthlyPrice(recurringMonthSkuIncentiveData, recurringMonthSkuPrice, true, monthMonthlyPriceView, false)
                updateRealPrice(
                    if (yearSkuView.isSelected) {
                        recurringYearSkuRealPrice
                    } else {
                        recurringMonthSkuRealPrice
                    }, true, finalOrderView
                )
            } else {
                // Alipay
                updatePromotion(recurringYearSkuIncentiveData, false, yearDiscountView)
                updatePromotion(recurringMonthSkuIncentiveData, false, monthDiscountView)
                updateMonthlyPrice(
                    recurringYearSkuIncentiveData,
                    recurringYearSkuPriceAsMonthly,
                    false,
                    yearMonthlyPriceView,
                    true
                )
                updateMonthlyPrice(
                    recurringMonthSkuIncentiveData,
                    recurringMonthSkuPrice,
                    false,
                    monthMonthlyPriceView,
                    false
                )
                updateRealPrice(
                    if (yearSkuView.isSelected) {
                        recurringYearSkuRealPrice
                    } else {
                        recurringMonthSkuRealPrice
                    }, false, finalOrderView
                )
            }
            // skuData1 is the incentive data for the selected period. The per-month price,
            // incentive per-month price and credit amount arguments always come from the year SKU,
            // because updateBonusText only explains yearly orders.
            val skuData1 = if (yearSkuView.isSelected) {
                recurringYearSkuIncentiveData
            } else {
                recurringMonthSkuIncentiveData
            }
            updateBonusText(
                skuData1,
                if (yearSkuView.isSelected) recurringYearSkuPrice else recurringMonthSkuPrice,
                wechatRadio.isChecked,
                recurringYearSkuPriceAsMonthly,
                skuData.getRecurringYearSkuIncentivePriceAsMonthly(wechatRadio.isChecked),
                skuData.getRecurringYearCreditAmount(wechatRadio.isChecked),
                yearSkuView.isSelected
            )
        } else {
            // One time payment
            val oneTimeYearSkuIncentiveData = skuData.getOneTimeYearSkuIncentiveData()
            val oneTimeMonthSkuIncentiveData = skuData.getOneTimeMonthSkuIncentiveData()
            val oneTimeYearSkuRealPrice = skuData.getOneTimeYearSkuRealPrice()
            val oneTimeMonthSkuRealPrice = skuData.getOneTimeMonthSkuRealPrice()
            val oneTimeYearSkuPrice = skuData.getOneTimeYearSkuPrice()
            val oneTimeYearSkuPriceAsMonthly = skuData.getOneTimeYearSkuPriceAsMonthly()
            val oneTimeMonthSkuPrice = skuData.getOneTimeMonthSkuPrice()
            // Same structure as the recurring branch but using the one-time getters. Here both
            // channels update the promotion badges without checking whether the cards are visible.
            if (wechatRadio.isChecked) {
                // Wechat
                updatePromotion(oneTimeYearSkuIncentiveData, true, yearDiscountView)
                updatePromotion(oneTimeMonthSkuIncentiveData, true, monthDiscountView)
                updateMonthlyPrice(
                    oneTimeYearSkuIncentiveData,
                    oneTimeYearSkuPriceAsMonthly,
                    true,
                    yearMonthlyPriceView,
                    true
                )
                updateMonthlyPrice(oneTimeMonthSkuIncentiveData, oneTimeMonthSkuPrice, true, monthMonthlyPriceView, false)
                updateRealPrice(
                    if (yearSkuView.isSelected) {
                        oneTimeYearSkuRealPrice
                    } else {
                        oneTimeMonthSkuRealPrice
                    }, true, finalOrderView
                )
            } else {
                // Alipay
                updatePromotion(oneTimeYearSkuIncentiveData, false, yearDiscountView)
                updatePromotion(oneTimeMonthSkuIncentiveData, false, monthDiscountView)
                updateMonthlyPrice(
                    oneTimeYearSkuIncentiveData,
                    oneTimeYearSkuPriceAsMonthly,
                    false,
                    yearMonthlyPriceView,
                    true
                )
                updateMonthlyPrice(
                    oneTimeMonthSkuIncentiveData,
                    oneTimeMonthSkuPrice,
                    false,
                    monthMonthlyPriceView,
                    false
                )
                updateRealPrice(
                    if (yearSkuView.isSelected) {
                        oneTimeYearSkuRealPrice
                    } else {
                        oneTimeMonthSkuRealPrice
                    }, false, finalOrderView
                )
            }
            // The explanation always uses the one-time year figures for the per-month, incentive
            // and credit arguments, matching the recurring branch above.
            updateBonusText(
                if (yearSkuView.isSelected) {
                    oneTimeYearSkuIncentiveData
                } else {
                    oneTimeMonthSkuIncentiveData
                },
                if (yearSkuView.isSelected) {
                    oneTimeYearSkuPrice
                } else {
                    oneTimeMonthSkuPrice
                },
                wechatRadio.isChecked,
                oneTimeYearSkuPriceAsMonthly,
                skuData.getOneTimeYearSkuIncentivePriceAsMonthly(wechatRadio.isChecked),
                skuData.getOneTimeYearCreditAmount(wechatRadio.isChecked),
                yearSkuView.isSelected
            )
        }

        // Starts empty. If tierData is null, or the plan matches no case below, the description
        // stays empty and the tip view shows blank text.
        var mDescription: String? = ""
        val currentTierData = tierData
        if (currentTierData != null) {
            // A null service-period SKU here, or null incentive data at the next early return,
            // exits refreshPrices entirely. That skips the pay/no-pay switch at the end, so those
            // views keep their state from the previous refresh.
            val selectedSkuData = skuData.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected)
                ?: return
            val mFinalText: String
            val paymentWay = resources.getString(
                if (wechatRadio.isChecked) {
                    R.string.yx_wechat_payment_way
                } else {
                    R.string.yx_alipay_payment_way
                }
            )
            val mOrderPrice = skuData.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected).price
            val isCreditUpgradeFlag =
                getAccount().info().serviceLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView.isSelected

            val currIncentiveData = skuData.getIncentiveData(recurringCheckBox.isChecked, wechatRadio.isChecked, yearSkuView.isSelected) ?: return
            val isIncentiveTypeBonus =
                currIncentiveData.isIncentiveTypeBonus(if (wechatRadio.isChecked) currIncentiveData.wxpay else currIncentiveData.alipay)
            // For bonus-type incentives the renewal date is wrapped in a green font tag. The tag
            // takes effect because the final description goes through Html.fromHtml.
            val servicePeriodRenewalDate = skuData.getProperRenewalDate(selectedSkuData, wechatRadio.isChecked)
            val servicePeriodName =
                if (isIncentiveTypeBonus) "<font color='#2DBE60'>$servicePeriodRenewalDate</font>" else {
                    servicePeriodRenewalDate
                }
            // Only a premium account buying yearly pro uses the tier's creditPlan. Every other
            // combination takes the plan 3 path.
            val creditPlan = if (isCreditUpgradeFlag) currentTierData.creditPlan else 3
            when (creditPlan) {
                // Plan 1 colours both tip views orange. It prefixes an upgrade-with-credit line
                // only when the account's level differs from the target, where L is the current
                // level name, M the days left and T the target level name.
                1 -> {
                    finalTipView.setTextColor(Color.parseColor("#E76D00"))
                    noNeedPayTipView.setTextColor(Color.parseColor("#E76D00"))
                    mFinalText = if (getAccount().info().serviceLevel != serviceLevel) {
                        pluralFormatter.format(
                            R.string.yx_payment_upgrade_with_credit_pay_description_new,
                            "L",getServiceLevelName(getAccount().info().serviceLevel),
                            "M", currentTierData.daysLeft.toString(),
                            "T", getServiceLevelName(serviceLevel)
                        )
                    } else {
                        ""
                    }
                    // Recurring orders append one of four templates, chosen by period and by
                    // isRecurringServicePeriodSkuDiscount. In each, N is the order price, T the
                    // renewal date and P the payment way. One-time orders append the fixed
                    // no-recurring text instead.
                    mDescription = if (recurringCheckBox.isChecked) {
                        val recurrType = if (yearSkuView.isSelected) {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, wechatRadio.isChecked))
                                R.string.yx_payment_recurring_yearly_description
                            else
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                        } else {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, wechatRadio.isChecked))
                                R.string.yx_payment_recurring_monthly_description
                            else
                                R.string.yx_payment_recurring_monthly_nodiscount_description
                        }
                        mFinalText + pluralFormatter.format(
                            recurrType,
                            "N", mOrderPrice,
                            "T",servicePeriodName,
                            "P", paymentWay
                        )
                    } else {
                        mFinalText + getString(R.string.yx_payment_no_recurring_description)
                    }
                }
                // Plan 2 builds the same structure as plan 1 but uses the no-pay upgrade prefix
                // and leaves the text colours unchanged.
                2 -> {
                    mFinalText = if (getAccount().info().serviceLevel != serviceLevel) {
                        pluralFormatter.format(
                            R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                            "L",getServiceLevelName(getAccount().info().serviceLevel),
                            "M", currentTierData.daysLeft.toString(),
                            "T", getServiceLevelName(serviceLevel)
                        )
                    } else {
                        ""
                    }
                    mDescription = if (recurringCheckBox.isChecked) {
                        val recurrType = if (yearSkuView.isSelected) {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, wechatRadio.isChecked))
                                R.string.yx_payment_recurring_yearly_description
                            else
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                        } else {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, wechatRadio.isChecked))
                                R.string.yx_payment_recurring_monthly_description
                            else
                                R.string.yx_payment_recurring_monthly_nodiscount_description
                        }
                        mFinalText + pluralFormatter.format(
                            recurrType,
                            "N", mOrderPrice,
                            "T", servicePeriodName,
                            "P", paymentWay
                        )
                    } else {
                        mFinalText + getString(R.string.yx_payment_no_recurring_description)
                    }
                }
                // Plan 3 first checks whether the selected SKU carries a credit for the chosen
                // channel. Without one, it produces the same recurring or no-recurring text as the
                // other plans, minus any upgrade prefix.
                3 -> {
                    val cashBackAmount = selectedSkuData.creditAmount
                    var creditAmount = if (cashBackAmount?.isCredited(wechatRadio.isChecked) == true) selectedSkuData.creditAmount?.getCreadit(wechatRadio.isChecked) else ""
                    mDescription = if (TextUtils.isEmpty(creditAmount)) {
                        if (recurringCheckBox.isChecked) {
                            val recurrType = if (yearSkuView.isSelected) {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, wechatRadio.isChecked))
                                    R.string.yx_payment_recurring_yearly_description
                                else
                                    R.string.yx_payment_recurring_yearly_nodiscount_description
                            } else {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, wechatRadio.isChecked))
                                    R.string.yx_payment_recurring_monthly_description
                                else
                                    R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                            pluralFormatter.format(
                                recurrType,
                                "N", mOrderPrice,
                                "T", servicePeriodName,
                                "P", paymentWay
                            )
                        } else {
                            getString(R.string.yx_payment_no_recurring_description)
                        }
                    } else {
                        // With a credit, the real price of the selected SKU decides the wording. A
                        // price of 500, or a null price, picks the pay template, and 0 picks the
                        // no-pay template; both fill N with the credit amount.
                        val priceInfo = if (yearSkuView.isSelected) {
                            if (recurringCheckBox.isChecked) {
                                skuData.getRecurringYearSkuRealPrice()
                            } else {
                                skuData.getOneTimeYearSkuRealPrice()
                            }
                        } else {
                            if (recurringCheckBox.isChecked) {
                                skuData.getRecurringMonthSkuRealPrice()
                            } else {
                                skuData.getOneTimeMonthSkuRealPrice()
                            }
                        }
                        val realPrice = if (wechatRadio.isChecked) {
                            priceInfo?.wxpay
                        } else {
                            priceInfo?.alipay
                        }

                        creditAmount = if (realPrice == null || realPrice > 0) {
                            // 大于0表示需要支付
                            pluralFormatter.format(
                                R.string.yx_payment_upgrade_with_credit_pay_description,
                                "M", currentTierData.daysLeft.toString(),
                                "N", creditAmount ?: "",
                                "L", getServiceLevelName(getAccount().info().serviceLevel),
                                "T", getServiceLevelName(serviceLevel)
                            )
                        } else {
                            // 表示不需要支付
                            pluralFormatter.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                "M", currentTierData.daysLeft.toString(),
                                "N", creditAmount ?: "",
                                "L", getServiceLevelName(getAccount().info().serviceLevel),
                                "T", getServiceLevelName(serviceLevel)
                            )
                        }
                        // Only recurring orders append the period template here. One-time orders
                        // with a credit get no no-recurring text.
                        if (recurringCheckBox.isChecked) {
                            val recurrType = if (yearSkuView.isSelected) {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, wechatRadio.isChecked))
                                    R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                                else
                                    R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                            } else {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, wechatRadio.isChecked))
                                    R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                                else
                                    R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                            }
                            creditAmount += pluralFormatter.format(
                                recurrType,
                                "N", mOrderPrice,
                                "T",servicePeriodName,
                                "P", paymentWay
                            )
                        }
                        creditAmount
                    }
                }
            }
        }
        // updateRealPrice hides finalOrderView when the price is null or 0, so that case switches
        // to the no-payment layout. The description then moves to noNeedPayTipView, and the button
        // shows the no-payment confirmation text.
        if (finalOrderView.visibility == View.GONE || TextUtils.isEmpty(finalOrderView.text)) {
            needPayLayout.visibility = View.GONE
            noNeedPayTipView.visibility = View.VISIBLE
            noNeedPayTipView.text = Html.fromHtml(mDescription)
            payButton.setText(R.string.yx_confirm_no_payment)
        } else {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTipView.visibility = View.GONE
            finalTipView.text = Html.fromHtml(mDescription)
            payButton.setText(R.string.yx_confirm_payment)
        }
    }

    /**
     * Sets the checkbox label from recurringDescriptionRes. A later refreshPrices replaces it with
     * the label for the checked channel.
     */
    fun refreshRecurringLabel() {
        val string = this.resources.getString(recurringDescriptionRes)
        recurringCheckBox.text = string
    }

    /**
     * Sets the starting recurring, channel and period state. The checkbox is enabled first so that
     * an earlier disable does not stick. Changing checked states here fires the listeners attached
     * in onCreateView, and the closing selectMonthly or selectAnnually runs a full refreshPrices.
     */
    fun restoreSelection() {
        recurringCheckBox.isEnabled = true
        val recurringConfigStr = ConfigurationManager.getInstance().getConfig("recurring_config", "")
        // An empty recurring_config string gives null, which leaves enableRecurringByConfig false.
        val recurringConfig: RecurringConfig? = if (!TextUtils.isEmpty(recurringConfigStr)) Gson().fromJson(
            recurringConfigStr,
            RecurringConfig::class.java
        ) else null
        var enableRecurringByConfig = false
        if (recurringConfig != null && recurringConfig.enable) {
            val configVersionCode = recurringConfig.versionCode
            val applicationId: String = Evernote.getAppContext().getPackageName()
            // Reads the installed version code, using longVersionCode from API 28 (P) upward and
            // the int versionCode below that. Any failure yields 0L, which matches only a config
            // versionCode of 0.
            val infoFlow = try {
                val pi: PackageInfo = Evernote.getAppContext().packageManager.getPackageInfo(applicationId, 0)
                if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                    pi.longVersionCode
                } else {
                    pi.versionCode.toLong()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }

            // The flag becomes true only when the config is enabled, its versionCode equals the
            // installed one exactly, and its channels list contains the value
            // ChannelUtils.getChannel returns, with "No_Channel" as that call's default.
            if (configVersionCode == infoFlow) {
                val channelNames = recurringConfig.channels
                val connVersionCode = channelNames?.contains(ChannelUtils.getChannel(context, "No_Channel")) ?: false
                enableRecurringByConfig = connVersionCode
            }
        }
        // When the flag is true, or no recurring SKU is enabled, the box starts unchecked, and in
        // the second case it is also disabled. Otherwise it starts checked and is disabled when no
        // one-time SKU is enabled. The user can toggle it only when both kinds are available.
        if (enableRecurringByConfig || !skuData.isRecurringMonthSkuEnable && !skuData.isRecurringYearSkuEnable) {
            recurringCheckBox.isChecked = false
            if (!skuData.isRecurringMonthSkuEnable && !skuData.isRecurringYearSkuEnable) {
                // Disable and force unchecked
                recurringCheckBox.isEnabled = false
            }
        } else {
            recurringCheckBox.isChecked = true
            if (!skuData.isOneTimeMonthSkuEnable && !skuData.isOneTimeYearSkuEnable) {
                // Disable and force checked
                recurringCheckBox.isEnabled = false
            }
        }
        // prefer_payment_method defaults to 1. Only the value 2 selects WeChat; every other value
        // selects Alipay.
        val preferredPayChannel = ConfigurationManager.getInstance().getConfig("prefer_payment_method", 1)
        if (preferredPayChannel.toInt() == 2) {
            wechatRadio.isChecked = true
            alipayRadio.isChecked = false
        } else {
            wechatRadio.isChecked = false
            alipayRadio.isChecked = true
        }
        // Only the exact argument value "paymentIntentExtraMontyly" opens on the monthly card.
        // Missing arguments or any other value open on the yearly card.
        val arguments = this.arguments
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("paymentMethod")) &&
            "paymentIntentExtraMontyly" == arguments.getString("paymentMethod")
        ) {
            selectMonthly()
        } else {
            selectAnnually()
        }
    }

    /**
     * One click handler for the year and month cards, the pay button, the agreement view and the
     * back button of the unsupported-region view, all registered with this in onCreateView. Any
     * other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.sku_by_year -> {
                selectAnnually()
            }
            R.id.sku_by_month -> {
                selectMonthly()
            }
            R.id.payment_button -> {
                startPayment()
            }
            R.id.payment_recurring_agreement -> {
                // ACTION_VIEW hands the terms page to whatever app handles the URI. startActivity
                // throws ActivityNotFoundException when no app does.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes.example/legal/commercial_terms.php"))
                startActivity(intent)
            }
            R.id.payment_unsupport_back -> finishActivity()
            else -> {
            }
        }
    }

    /**
     * Reads the arguments, wires every view field and ends by running restoreSelection.
     * arguments!! throws when the fragment was created without arguments. Every lateinit view must
     * be assigned before the first selectAnnually, because refreshPrices reads them and an
     * unassigned lateinit throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)
        val arguments = arguments!!
        arguments.getString("paymentOfferCode")
        serviceLevel = arguments.getSerializable("servicelevel") as ServiceLevel?
        val paymentData = arguments.getParcelable<ServiceLevelSkuData>("paymentData")
        tierData = arguments.getParcelable("tierData")
        // Missing SKU or tier data finishes the host and returns the bare layout with no view
        // fields assigned. Anything that reads those fields would throw if it ran afterwards.
        if (paymentData == null || tierData == null) {
            if (getHostActivity() != null) {
                getHostActivity()?.finish()
            }
            return rootView
        }
        skuData = paymentData

        // The error stub is looked up in the activity's own layout, not in rootView.
        // getHostActivity()!! throws if the fragment is not attached.
        errorViewStub = getHostActivity()!!.findViewById<ViewStub>(R.id.payment_error_view_stub)
        // Year
        yearSkuView = rootView.findViewById(R.id.sku_by_year)
        yearSkuLayout = rootView.findViewById(R.id.sku_by_year_layout)
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout)
        // The year card starts selected before any refresh. The selectAnnually and
        // restoreSelection calls below confirm or change that choice.
        yearSkuView.isSelected = true
        // Month
        monthSkuView = rootView.findViewById(R.id.sku_by_month)
        monthSkuLayout = rootView.findViewById(R.id.sku_by_month_layout)
        yearSkuView.setOnClickListener(this)
        monthSkuView.setOnClickListener(this)

        // === is enough for enum constants. A null level keeps the layout's default backgrounds
        // here and its default text colours further down.
        when {
            serviceLevel === ServiceLevel.PLUS -> {
                monthSkuView.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
                yearSkuView.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
            }

            serviceLevel === ServiceLevel.PREMIUM -> {
                monthSkuView.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
                yearSkuView.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
            }

            serviceLevel === ServiceLevel.PRO -> {
                monthSkuView.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
                yearSkuView.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
            }
        }
        yearMonthlyPriceView = rootView.findViewById(R.id.monthly_price_year)
        yearNumberView = rootView.findViewById(R.id.month_number_year)
        monthMonthlyPriceView = rootView.findViewById(R.id.monthly_price_month)
        monthNumberView = rootView.findViewById(R.id.month_number_month)
        finalOrderView = rootView.findViewById(R.id.payment_final_order)
        finalOrderExplainView = rootView.findViewById(R.id.payment_final_order_explain)
        payButton = rootView.findViewById(R.id.payment_button)
        payButton.setOnClickListener(this)
        yearDiscountView = rootView.findViewById(R.id.payment_year_discount)
        monthDiscountView = rootView.findViewById(R.id.payment_month_discount)
        finalTipView = rootView.findViewById(R.id.payment_final_tip)
        noNeedPayTipView = rootView.findViewById(R.id.payment_no_need_pay_tip)
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox)
        // The recurring checkbox and the two channel radios are handled by separate listener
        // classes, each given this fragment.
        recurringCheckBox.setOnCheckedChangeListener(AutoRenewCheckedListener(this))
        val recurringFlowContainer = rootView.findViewById<RelativeLayout>(R.id.payment_recurring_layout)
        val paymentContainer = rootView.findViewById<RelativeLayout>(R.id.payment_container)
        // Unsupport container
        val unsupportRegionContainer = rootView.findViewById<LinearLayout>(R.id.payment_unsupport_container)
        // Unsupport back button
        val unsupportBackButton = rootView.findViewById<Button>(R.id.payment_unsupport_back)
        unsupportBackButton.setOnClickListener(this)
        // Unsupport description
        val unsupportDescTextView = rootView.findViewById<TextView>(R.id.payment_unsupport_desc)
        if (serviceLevel === ServiceLevel.PLUS) {
            val titleColor = mActivity.resources.getColor(R.color.payment_plus_text_color)
            yearMonthlyPriceView.setTextColor(titleColor)
            yearNumberView.setTextColor(titleColor)
            monthMonthlyPriceView.setTextColor(titleColor)
            monthNumberView.setTextColor(titleColor)
            finalOrderView.setTextColor(titleColor)
            finalOrderExplainView.setTextColor(titleColor)
            val buttonTextColor = mActivity.resources.getColor(R.color.payment_plus_title_color)
            payButton.setTextColor(buttonTextColor)
            unsupportBackButton.setTextColor(buttonTextColor)
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            val titleColor = mActivity.resources.getColor(R.color.payment_premium_text_color)
            yearMonthlyPriceView.setTextColor(titleColor)
            yearNumberView.setTextColor(titleColor)
            monthMonthlyPriceView.setTextColor(titleColor)
            monthNumberView.setTextColor(titleColor)
            finalOrderView.setTextColor(titleColor)
            finalOrderExplainView.setTextColor(titleColor)
            val buttonTextColor = mActivity.resources.getColor(R.color.payment_premium_title_color)
            payButton.setTextColor(buttonTextColor)
            unsupportBackButton.setTextColor(buttonTextColor)
        } else if (serviceLevel === ServiceLevel.PRO) {
            val titleColor = mActivity.resources.getColor(R.color.payment_pro_text_color)
            yearMonthlyPriceView.setTextColor(titleColor)
            yearNumberView.setTextColor(titleColor)
            monthMonthlyPriceView.setTextColor(titleColor)
            monthNumberView.setTextColor(titleColor)
            // PRO keeps its own colour for the card texts but uses the premium text colour for the
            // final order price and its explanation.
            finalOrderView.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            finalOrderExplainView.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            payButton.setTextColor(mActivity.resources.getColor(R.color.pro_light_gold))
            payButton.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            unsupportBackButton.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
        }

        rootView.findViewById<View>(R.id.payment_recurring_agreement).setOnClickListener(this)

        // Alipay checked listener
        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay)
        alipayRadio.setOnCheckedChangeListener(AlipayCheckedListener(this))
        // Wechat checked listener
        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat)
        wechatRadio.setOnCheckedChangeListener(NewPaymentCheckedListener(this))
        // By default: YearSKU selected
        selectAnnually()

        // The holder is created after the first refresh. restoreSelection then runs through the
        // holder's fragment property and may switch to monthly, flip the recurring box and change
        // the channel radios, each of which leads to another refresh.
        presenter = NewPaymentFragmentHolder(this)
        // Formatter for Pluralization.
        ComponentLocator.find(this, PluralFormatterProvider::class.java).getFormatter()
        presenter.fragment.restoreSelection()
        return rootView
    }

    /**
     * Adds nothing to the parent's behaviour, so prices are not recomputed when the screen
     * resumes.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Reports no fragment name and a dialog id of 0 to the parent class.
     */
    override fun getFragmentName(): String? = null
    override fun getDialogId(): Int = 0

}
