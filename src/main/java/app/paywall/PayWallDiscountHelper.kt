/*
 * Works out paywall discount offers for free accounts from JSON settings read through
 * ConfigurationManager. Every public method first calls isFreeAccount. The lookup methods then
 * read a settings string by key and parse it with Gson into PayWallDiscountBean or
 * PayWallDiscountNewUserBean. An empty string or a parse exception counts as no offer. Nothing is
 * cached, so each call reads the settings as they are at that moment, and a change to them applies
 * on the next call.
 */
package app.paywall

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import account3.ServicePlan
import app.account.ServiceLevel
import app.ui.ThemeHelper
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker2
import com.evernote.util.Global
import com.evernote.util.LocaleHelper
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import config.ConfigurationManager

/**
 * 优惠券新用户判断条件
 **/
object PayWallDiscountHelper {
    /**
     * 新注册的免费账号，在优惠天数内且未购买目标套餐
     */
    fun isNewUserDiscountEligible() = with(isFreeAccount()) {
        // A non-free account returns false before any account data or settings are read.
        if (!this) return@with false
        // With these defaults the result stays false when the setting is absent or fails to parse,
        // because the last line needs hasExpandDay true and hasBuy false.
        var hasExpandDay = false //优惠是否在优惠期限内
        var hasBuy = true //是否已经购买

        val account = Global.accountManager().account
        val isPremium = account.info().isPremium() //个人版
        val isPro = (account.info().getServiceLevel() == ServiceLevel.PRO) //专业版
        val registtime = account.info().getRegistrationTime()
        val discountBean = if (TextUtils.isEmpty("paywall_discount_new_register_user"))
            null
        else {
            // An empty value, which is also the default passed here, gives no bean. A Gson failure
            // is printed and also gives null.
            val discountString = ConfigurationManager.getInstance().getConfig("paywall_discount_new_register_user", "")
            if (TextUtils.isEmpty(discountString))
                null
            else try {
                Gson().fromJson(discountString, PayWallDiscountNewUserBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (discountBean != null) {
            // Whole days since registration, using integer division. For example, 36 hours is
            // 129,600,000 ms / 86,400,000, which gives 1. With a configured days of 3, the account
            // qualifies on days 0, 1 and 2 only.
            val days = (System.currentTimeMillis() - registtime) / (24 * 60 * 60 * 1000L)
            hasExpandDay = discountBean.days > days
            // Target "pro" counts only PRO accounts as having bought. Target "premium" counts
            // premium or PRO accounts. An empty or any other target leaves hasBuy false, so only
            // the day window decides.
            hasBuy = !TextUtils.isEmpty(discountBean.targetAccountType) && (
                    (discountBean.targetAccountType == "pro" && isPro) ||
                            (discountBean.targetAccountType == "premium" && (isPremium || isPro))
                    )
        }
        hasExpandDay && !hasBuy
    }


    /**
     * 服务端下发的优惠文案
     */
    fun getDiscountText(key: String): String {
        if (isFreeAccount()) {
            val discountBean = if (TextUtils.isEmpty(key))
                null
            else {
                val discountString = ConfigurationManager.getInstance().getConfig(key, "")
                if (TextUtils.isEmpty(discountString))
                    null
                else try {
                    Gson().fromJson(discountString, PayWallDiscountBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            // This return leaves getDiscountText with the Chinese or English text, chosen by
            // LocaleHelper.isChinese. A non-free account, an empty key, a missing or unparsable
            // setting, or a null text all fall through to "".
            discountBean?.text?.run {
                return if (LocaleHelper.isChinese()) cn else en
            }
        }
        return ""
    }

    /**
     * 符合新用户优惠条件的免费账号
     * 用于底部banner
     */
    fun getNewUserDiscountBean(): PayWallDiscountNewUserBean? {
        // Eligibility parses the same setting again, so this call reads it twice and each read
        // sees the value as of its own call.
        if (!isFreeAccount() || !isNewUserDiscountEligible()) return null
        val discountBean = if (TextUtils.isEmpty("paywall_discount_new_register_user"))
            null else {
            val discountString = ConfigurationManager.getInstance().getConfig("paywall_discount_new_register_user", "")
            if (TextUtils.isEmpty(discountString)) null else try {
                Gson().fromJson(
                    discountString,
                    PayWallDiscountNewUserBean::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (discountBean == null) return null
        return discountBean
    }


    /**
     * 服务端下发的优惠码，仅在有优惠文案时返回
     */
    fun getDiscountPromotionCode(key: String): String {
        // An empty key returns "" before the account is checked.
        if (TextUtils.isEmpty(key)) return ""
        if (isFreeAccount()) {
            val discountBean = if (TextUtils.isEmpty(key))
                null
            else {
                val discountString = ConfigurationManager.getInstance().getConfig(key, "")
                if (TextUtils.isEmpty(discountString))
                    null
                else try {
                    Gson().fromJson(discountString, PayWallDiscountBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            val text = discountBean?.text
            // A code is returned only when the text for the current locale is non-empty. For
            // example, a Chinese locale with an empty cn text returns "" even if en is set.
            if (discountBean != null && text != null &&
                !TextUtils.isEmpty(
                    if (LocaleHelper.isChinese()) text.cn else text.en
                )
            )
                return discountBean.promotionCode
        }

        return ""
    }

    /**
     * All four conditions must hold. Any paying user, any non-basic account, or a PRO or BUSINESS
     * plan counts as not free.
     */
    private fun isFreeAccount(): Boolean {
        val account = Global.accountManager().account
        return account.info().isBasic() && !account.info().isPayingUser() &&
                account.accountType != ServicePlan.PRO &&
                account.accountType != ServicePlan.BUSINESS
    }

    /**
     * 底部banner更新
     */
    fun showNewUserBanner(view: ImageView) {
        var iconUrl = ""
        if (isFreeAccount()) {
            val discountBean = if (TextUtils.isEmpty("paywall_discount_new_register_user"))
                null else {
                val discountString = ConfigurationManager.getInstance().getConfig("paywall_discount_new_register_user", "")
                if (TextUtils.isEmpty(discountString)) null else try {
                    Gson().fromJson(
                        discountString,
                        PayWallDiscountNewUserBean::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            // Chooses the dark or light URL from icon.x3 by the current theme. A null anywhere in
            // the chain gives "".
            iconUrl = discountBean?.icon?.x3?.run {
                if (ThemeHelper.isDarkTheme()) dark else light
            } ?: ""
        }
        // With no URL the view is left unchanged. A URL loads the image, sets both sizes to wrap
        // content (-2 is WRAP_CONTENT), and logs a tracking event on each call.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(view).load(iconUrl).into(view)
            view.layoutParams = LinearLayout.LayoutParams(-2, -2)
            Tracker2.trackEvent(
                "new_user_discount_banner",
                "show_new_user_discount_banner", " ", null
            )
        }
    }


    /**
     * 清除paywall配置信息
     */
    fun clearPaywallConfig() {
        // Only free accounts have this setting cleared. Paying accounts keep it.
        if (isFreeAccount()) {
            ConfigurationManager.getInstance().clearConfig("YXFontEnd.android.paywall")
        }
    }
}
