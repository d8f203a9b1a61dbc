/*
 * Decides whether the consent dialog is needed and shows it, counting showings in showCount.
 * PrivacyDialog uses that count to exit after the third refusal and resets it when the user
 * agrees.
 */
package com.obnevio.privacy

import android.app.Activity
import android.content.Context
import com.evernote.Evernote
import com.evernote.util.Global
import config.ConfigurationManager
import org.jetbrains.anko.info
import app.ui.PreferenceHelper

object PrivacyManager : org.jetbrains.anko.AnkoLogger {

    /**
     * Held in memory only, so it starts again at 0 in each new process.
     */
    private var showCount: Int = 0

    @JvmStatic
    fun isPrivacyAgreed(): Boolean {
        // Logged-in users are checked against a key for their region; the logged-out path reads
        // the same key as China accounts.
        if (Global.accountManager() != null && Global.accountManager().isLoggedIn()) {
            val info = Global.accountManager().account.info()
            if (info.isChinaAccount)
                return PreferenceHelper.getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false)
            else
                return PreferenceHelper.getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree_en", false)
        }
        return PreferenceHelper.getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false)
    }

    fun showIfAllowed(context: Context, listener: PrivacyDialogListener): Boolean {
        if (shouldShowPrivacy() && context is Activity && !context.isFinishing) {
            // The count is raised only when the dialog is actually shown; for example, the third
            // successful call passes 3.
            PrivacyDialog(context, listener, ++showCount).show()
            return true
        }
        return false

    }

    fun setShowCount(count: Int) {
        showCount = count
    }

    /**
     * Unlike showIfAllowed, does not check that context is an Activity that is still running.
     */
    fun show(context: Context, listener: PrivacyDialogListener) {

        if (shouldShowPrivacy()) {
            ++showCount
            PrivacyDialog(context, listener, showCount).show()
        }
    }

    fun shouldShowPrivacy(): Boolean {
        if (isPrivacyAgreed()) {
            return false
        }
        // Remote rule, default 1: 0 never shows, 1 always shows, 2 shows only when logged out, 3
        // only when logged in, and any other value acts like 2.
        val rule = ConfigurationManager.getInstance().get("privacy_control_rule", 1)
        info("apolloConfig::$rule")
        when (rule) {
            0 -> {
                return false
            }
            1 -> {
                return true
            }
            2 -> {
                return !Global.accountManager().isLoggedIn()
            }
            3 -> {
                return Global.accountManager().isLoggedIn()
            }
            else -> {
                return !Global.accountManager().isLoggedIn()
            }
        }
    }
}
