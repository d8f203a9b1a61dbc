/*
 * Shows a web paywall page in a WebView and reacts to the commands that page sends through a
 * PaywallBridge registered under the name Evernote. When the page reports ready, the activity
 * packs cached paywall info, remote-config discounts and the locale into JSON and hands it to the
 * page's setup function. The free trial, upgrade and cancel commands each end by closing the
 * screen; the first two log a tracking event before that. The paywall block name and note guid
 * come from the launching intent and go into every tracking event through logBlockEvent.
 */
package com.obnevio.supernote.paywall.view

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.client.BootstrapManager
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.BetterFragmentActivity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.paywall.apiservice.PaywallApiService
import com.obnevio.supernote.paywall.model.PaywallWebviewSetupInfo
import com.obnevio.task.PaywallLauncher
import app.ui.primaryLocale
import config.ConfigurationManager
import tracking.event.CustomDimension
import usage.UsageState

class SuperNotePaywallActivity : BetterFragmentActivity(), PaywallBridge.PaywallListener {
    private lateinit var paywallBlockName: String
    private lateinit var noteGuid: String
    private val freeTrialDiscountKey = "supernote_freetrial_discount"
    private val paywallDiscountKey = "supernote_paywall_discount"
    private val staticHost = "https://static.app.example"
    private val stageStaticHost = "https://static.stage-2.app.example"
    /**
     * Public builds, and builds without a bootstrap file, load from the production static host;
     * any other build uses the stage host.
     */
    private val paywallUrl = (if (Evernote.isPublicBuild() || BootstrapManager.isBootstrapFileAbsent()) staticHost else stageStaticHost) + "/pay/subscriptions/supernote/mobile"
    private var webView: WebView? = null
    private var spaceView: View? = null // 主要监听空白区域点击事件
    private val bridgeName = "Evernote"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_note_paywall)
        // Missing extras become empty strings, so both lateinit fields are set before the page or
        // any logging reads them.
        paywallBlockName = intent?.getStringExtra("paywall_block") ?: ""
        noteGuid = intent?.getStringExtra("note_guid") ?: ""
        webView = findViewById(R.id.wv_paywall)
        spaceView = findViewById(R.id.v_space)
        // Tapping the blank area outside the page closes the paywall.
        spaceView?.setOnClickListener(FinishOnClickListener(this))
        webView?.run {
            settings?.apply {
                javaScriptEnabled = true
            }
            // Android calls JavascriptInterface methods on a WebView background thread, not the UI
            // thread, which is why the callbacks below post UI work with runOnUiThread.
            addJavascriptInterface(PaywallBridge(this@SuperNotePaywallActivity), bridgeName)
            loadUrl(paywallUrl)
        }
        // Any failure while loading cached info or logging is swallowed, so the screen still
        // opens. A USE_END trial status logs the upgrade alert; any other status, and missing
        // info, log the free-trial alert.
        runCatching {
            val paywallInfo = PaywallApiService.instance.loadInfo()
            if (paywallInfo?.freeTrialStatus == UsageState.USE_END.code) {
                logBlockEvent("show_upgrade_alert_%s")
            } else {
                logBlockEvent("show_freetrial_alert_%s")
            }
        }
    }

    // 激活试用，调用后端接口
    override fun onFreeTrial() {
        logBlockEvent("click_freetrial_alert_%s")
        // Setting the result and finishing wait until the server refresh invokes its callback, and
        // finish is posted to the UI thread.
        PaywallApiService.instance.refreshFromServer {
            setResult(Activity.RESULT_OK)
            runCatching {
                runOnUiThread {
                    finish()
                }
            }
        }
    }

    // 发送信息到前端页面
    override fun onReady() {
        val cacheInfo = PaywallApiService.instance.loadInfo()

        // These defaults (Chinese locale, isChina true) stay in force if the locale lookup throws.
        var isoLanguage = "zh_CN"
        var isChina = true
        val gson = Gson()
        var freeTrialDiscount: Discount? = null
        var promotionDiscount: Discount? = null
        runCatching {
            val configuration = this.resources.configuration
            isoLanguage = configuration.primaryLocale().toString()
        }
        runCatching {
            val configurationManager = ConfigurationManager.getInstance()
            val freetrial: String? = configurationManager.getString(freeTrialDiscountKey, "")
            if (!TextUtils.isEmpty(freetrial)) {
                freeTrialDiscount = gson.fromJson(freetrial, Discount::class.java)
            }
            val promotion: String? = configurationManager.getString(paywallDiscountKey, "")
            if (!TextUtils.isEmpty(promotion)) {
                promotionDiscount = gson.fromJson(promotion, Discount::class.java)
            }
            // isChina is recomputed only when both discount parses succeed, because it sits in the
            // same runCatching; a config JSON error leaves it true. For example, en_US gives false
            // and zh_TW gives true.
            isChina = isoLanguage.startsWith("zh")
        }
        // Without cached info, Gson serializes null, so the page receives the string null as its
        // setup argument.
        val paywallInfo = if (cacheInfo != null) {
            PaywallWebviewSetupInfo(
                freeTrialStatus = cacheInfo.freeTrialStatus,
                code = paywallBlockName,
                currentServiceLevel = account.info().serviceLevel.value,
                locale = isoLanguage,
                darkmode = false,
                discountForFreeTrial = pickDiscountText(freeTrialDiscount, isChina),
                promoCodeForFreeTrial = freeTrialDiscount?.promoCode ?: "",
                discountForPaywall = pickDiscountText(promotionDiscount, isChina),
                promoCodeForPaywall = promotionDiscount?.promoCode ?: "",
                freeTrialPeriod = cacheInfo.freeTrialPeriod,
                level = cacheInfo.paywallData
            )
        } else {
            null
        }
        val jsonString: String = gson.toJson(paywallInfo)
        runOnUiThread {
            // The JSON is inlined between single quotes, so the page's setup function receives it
            // as a string. The call must run on the UI thread, while this method runs on the
            // bridge thread.
            webView?.loadUrl("javascript:window.setup('${jsonString}')")
        }
    }

    // 打开等级升级页面
    override fun onUpgrade(type: PaywallBridge.UpgradeType?) {
        // Type 1 means the upgrade came from the free-trial alert; any other value, including a
        // null type, counts as the limit alert. For example, block name x with type 1 gives entry
        // ctxt_supernote_x_freetrial.
        if (type?.type == 1) {
            logBlockEvent("click_freetrial_alert_upgrade_%s")
        } else {
            logBlockEvent("click_upgrade_alert_%s")
        }
        if (this.baseContext != null) {
            val entryName =
                if (type?.type == 1) {
                    "ctxt_supernote_%s_freetrial"
                } else {
                    "ctxt_supernote_%s_limit"
                }
            val pwBuilder = PaywallLauncher.buildPaywallIntent(
                String.format(
                    entryName,
                    paywallBlockName
                )
            )
            startActivity(pwBuilder)
        }
        // The screen closes whether or not a paywall was launched.
        finish()
    }

    /**
     * eventName must contain one %s, which is replaced by the block name. The note guid is
     * attached as the note-id dimension.
     */
    private fun logBlockEvent(eventName: String) {
        Tracker2.trackEvent(
            "supernote",
            "block_selection",
            String.format(eventName, paywallBlockName),
            mapOf(CustomDimension.NOTE_ID to noteGuid)
        )
    }

    override fun cancel() {
        finish()
    }

    /**
     * Every close path goes through here, so each one gets the fade-out exit animation with no
     * enter animation.
     */
    override fun finish() {
        super.finish()
        // default fade out
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun isPinLockable(): Boolean = false

    /**
     * @param isZh 仅有中英文
     */
    private fun pickDiscountText(discount: Discount?, isZh: Boolean): String {
        // A null discount, or missing text for the chosen language, yields an empty string.
        discount ?: return ""
        return if (isZh) {
            discount.text?.cn
        } else {
            discount.text?.en
        } ?: ""
    }

    @Keep
    internal data class Text(
        @SerializedName("cn") val cn: String?,
        @SerializedName("en") val en: String?
    )

    /**
     * Shape of the JSON stored under both discount config keys; Text holds the Chinese and English
     * wording picked by pickDiscountText.
     */
    @Keep
    internal data class Discount(
        @SerializedName("promo_code") val promoCode: String?,
        @SerializedName("text") val text: Text?
    )
}
