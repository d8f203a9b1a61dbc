/*
 * Receives string commands from page script through a JavaScript interface method and forwards
 * each known command to an optional listener. Only the upgrade command reads its extra argument,
 * which is parsed as JSON into an upgrade type. Unknown commands do nothing, and so does every
 * command when the listener is null.
 */
package com.obnevio.supernote.paywall.view

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 用于JS与Native之间交互
 */
class PaywallBridge constructor(listener: PaywallListener? = null) {
    interface PaywallListener {
        fun onReady()
        fun onUpgrade(type: UpgradeType?)
        fun onFreeTrial()
        fun cancel()
    }

    private var listener: PaywallListener? = listener

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    fun handleJavascriptEvent(command: String, extra: String) {
        when (command) {
            "ready" -> listener?.onReady()
            "upgrade" -> {
                // If parsing throws, the fallback is type 2 with an empty promo code, which the
                // activity treats as the limit-alert upgrade.
                val type = runCatching { Gson().fromJson(extra, UpgradeType::class.java) }.getOrDefault(UpgradeType(2, ""))
                listener?.onUpgrade(type)
            }
            "freetrail" -> listener?.onFreeTrial()
            "cancel" -> listener?.cancel()
            else -> {
            }
        }
    }

    @Keep
    data class UpgradeType(@SerializedName("type") val type: Int?, @SerializedName("promoCode") val promoCode: String?)
}
