/*
 * Modal consent dialog for the privacy policy and the service terms, shown through PrivacyManager.
 * onCreate builds the message and turns the term names in it into green links handled by
 * ServiceTermsSpan and PrivacyPolicySpan. Agreeing stores consent, resets PrivacyManager's counter
 * and starts app initialization. Refusing tells the listener and, from the third showing on, ends
 * the process; showCount is the number PrivacyManager gave this showing.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.Global
import com.evernote.util.PromoManager
import com.obnevio.oldEverTask.R
import config.ConfigurationManager
import app.ui.PreferenceHelper
import kotlin.system.exitProcess

class PrivacyDialog(context: Context, private val listener: PrivacyDialogListener, private val showCount: Int) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), org.jetbrains.anko.AnkoLogger, View.OnClickListener {

    private lateinit var contentView : TextView
    private lateinit var agreeButton : TextView
    private lateinit var refuseButton : TextView

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                // Resets the counter, so if consent is asked again under the other region's key,
                // three new refusals are needed before the process exits.
                PrivacyManager.setShowCount(0)
                // The key chosen here mirrors PrivacyManager.isPrivacyAgreed: logged-out users and
                // China accounts use sp_privacy_policy_is_agree, other logged-in accounts use the
                // _en key, so the flag written here is the one read later.
                if (Global.accountManager().isLoggedIn()) {
                    var info = Global.accountManager().account.info()
                    if (info.isChinaAccount) {
                        PreferenceHelper.putBoolean(context, "sp_privacy_policy_is_agree", true)
                    } else {
                        PreferenceHelper.putBoolean(context, "sp_privacy_policy_is_agree_en", true)
                    }
                } else {
                    PreferenceHelper.putBoolean(context, "sp_privacy_policy_is_agree", true)
                }
                // Consent is already stored at this point, so from here on isPrivacyAgreed returns
                // true and PrivacyInterceptor stops rejecting requests.
                val evernote = Evernote.getAppContext() as Evernote
                evernote.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                val bootstrapIntent = Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO")
                EvernoteJobIntentService.enqueue(EvernoteService::class.java, bootstrapIntent)
                evernote.initApplication()
                PromoManager.getInstance(evernote).updateDeviceIdIfNeeded()
                listener.onAgree()
                dismiss()

            }
            R.id.privacy_dialog_refuse -> {
                listener.onRefuse()
                dismiss()
                // Refusing the first or second showing only dismisses the dialog; refusing the
                // third or any later one ends the process after the listener has been told.
                if (showCount >= 3) {
                    // 强制退出程序
                    exitProcess(0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_privacy)

        window?.setGravity(Gravity.CENTER)
        // Both cancel paths are off, so the dialog can only be closed through the two buttons
        // handled in onClick.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        contentView = findViewById(R.id.privacy_dialog_content)
        agreeButton = findViewById(R.id.privacy_dialog_agree)
        refuseButton = findViewById(R.id.privacy_dialog_refuse)
        agreeButton.setOnClickListener(this)
        refuseButton.setOnClickListener(this)

        // Link base for both spans: the selected bootstrap profile's marketing URL when logged in
        // and a profile exists, otherwise the configured landing_disclaimer_url or its default.
        val marketingUrl = if (Global.accountManager().isLoggedIn()) {
            if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null)
                BootstrapManager.getInstance().getSelectedBootstrapProfile()!!.getSettings().getMarketingUrl()
            else
                ConfigurationManager.getInstance().get("landing_disclaimer_url", "https://www.notes.example")
        } else {
            ConfigurationManager.getInstance().get("landing_disclaimer_url", "https://www.notes.example")
        }

        val builder = SpannableStringBuilder()
        builder.append(context.resources.getString(R.string.privacy_dialog_content))
        val serviceSpan = ServiceTermsSpan(this, marketingUrl)
        val serviceSpanColor = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        val policySpan = PrivacyPolicySpan(this, marketingUrl)
        val policySpanColor = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        // Each search returns -1 when the word is absent; the lengths used below are the word
        // lengths, 4 characters for each Chinese term and 13 for Service Terms and for Privacy
        // Terms.
        val serviceTermCN = builder.indexOf("服务条款", 0)
        val policyTermCN = builder.indexOf("隐私条款", 0)
        val serviceTermEN = builder.indexOf("Service Terms", 0)
        val policyTermEN = builder.indexOf("Privacy Terms", 0)
        if (serviceTermCN > 0) {
            builder.setSpan(serviceSpan, serviceTermCN, serviceTermCN + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(serviceSpanColor, serviceTermCN, serviceTermCN + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (policyTermCN > 0) {
            builder.setSpan(policySpan, policyTermCN, policyTermCN + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(policySpanColor, policyTermCN, policyTermCN + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (serviceTermEN > 0) {
            builder.setSpan(serviceSpan, serviceTermEN, serviceTermEN + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(serviceSpanColor, serviceTermEN, serviceTermEN + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (policyTermEN > 0) {
            builder.setSpan(policySpan, policyTermEN, policyTermEN + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(policySpanColor, policyTermEN, policyTermEN + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contentView.text = builder
        // LinkMovementMethod delivers taps to the ClickableSpan objects; without it the links
        // would be colored but would not respond.
        contentView.movementMethod = LinkMovementMethod.getInstance()
    }
}
