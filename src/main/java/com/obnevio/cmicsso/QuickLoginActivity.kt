/*
 * Runs a one-click login screen on top of the landing activity, with a privacy gate and a WeChat
 * sign-in path. In onCreate a clickable overlay is laid over the visible activity's content.
 * Tapping it opens the privacy dialog through PrivacyManager, and OverlayVisibilityCallback then
 * hides or keeps the overlay. A WeChat code arrives in onWechatCodeReturned and is checked by
 * WechatLoginHandler behind a progress dialog. The check ends in account creation, an error toast
 * or a token login. The static LandingActivity flags isWechatLoginFromOneClick and
 * mWechatLoginLoading decide how results, back presses and returned codes are handled.
 */
package com.obnevio.cmicsso

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.evernote.client.EvernoteSession
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.landing.BobLandingFragment
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.landing.LoginFragmentFromWechat
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.evertask.wxapi.LoginHostProvider
import com.obnevio.evertask.wxapi.ProgressHost
import com.obnevio.evertask.wxapi.WeChatUnbindCallback
import com.obnevio.evertask.wxapi.WechatLoginCallback
import com.obnevio.evertask.wxapi.WechatLoginHandler
import com.obnevio.privacy.PrivacyManager
import app.log2.LogRouter
import config.ConfigurationManager
import org.json.JSONObject

class QuickLoginActivity : LandingActivityV7(), LoginHostProvider {
    /**
     * Set only by showProgressDialog and nulled on dismissal, so the next show builds a fresh
     * dialog.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Full-size clickable view added in onCreate; while visible it takes touches meant for the
     * login controls and routes them to onOverlayClicked.
     */
    internal var overlayView: View? = null
    /**
     * True while a privacy dialog is pending; set from showIfAllowed's result and cleared by
     * either answer in OverlayVisibilityCallback.
     */
    internal var loginInProgress: Boolean = false

    /**
     * Set when the back button is forced visible; onBackPressed reads it to ignore back on the
     * landing fragment.
     */
    private var backImgVisible = false

    /**
     * Ignoring taps while a dialog is pending stops rapid taps from opening several dialogs; the
     * dialog attaches to the activity Global reports as visible, and nothing happens if that one
     * is finishing.
     */
    internal fun onOverlayClicked() {
        if (!loginInProgress) {
            val activityVisibility = Global.visibility()
            val activity = activityVisibility!!.getActivity()
            if (activity != null && !activity.isFinishing) {
                loginInProgress = PrivacyManager.showIfAllowed(activity, OverlayVisibilityCallback(this))
            }
        }
    }

    /**
     * A dialog that exists but is not showing keeps its reference here.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * An early return while one is showing keeps nested calls from stacking dialogs; the dialog
     * cannot be cancelled, so the user cannot back out of verification.
     */
    private fun showProgressDialog() {
        if (progressDialog?.isShowing == true) {
            return
        }
        val activityVisibility = Global.visibility()
        val activity = activityVisibility!!.getActivity()
        if (activity != null && !activity.isFinishing) {
            progressDialog = ProgressDialog(activity).apply {
                setMessage(getString(com.obnevio.oldEverTask.R.string.please_wait))
                isIndeterminate = true
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Null or empty text shows no toast at all.
     */
    private fun showToast(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        val toast = ToastUtils.ToastBuilder(
            0,
            17,
            true,
            text, 0, 0
        )
        toast.show()
    }

    override fun bindAccountWithWechat(callback: WeChatUnbindCallback?) {
        // The bind request names the account by its auth token, as the landing activity does.
        WechatLoginHandler(null).fetchLoginInfo(account.info().authToken, callback)
    }

    /**
     * Returns a configured dialog that is not yet shown, or null when no visible activity exists
     * or it is finishing, so callers must handle null and call show themselves.
     */
    override fun buildProgressDialog(message: String?, cancelable: Boolean): Dialog? {
        val activityVisibility = Global.visibility()
        val activity = activityVisibility!!.getActivity()
        if (activity != null && !activity.isFinishing) {
            return ProgressDialog(activity).apply {
                setMessage(message)
                isIndeterminate = true
                setCancelable(false)
            }
        }
        return null
    }

    /**
     * A missing "status" extra reads as 0 and falls to the logging branch; in every case the
     * intent also goes to the base class, whose answer is returned.
     */
    override fun handleLoginResult(data: Intent?): Boolean {
        if (data != null) {
            val status = data.getIntExtra("status", 0)
            when (status) {
                1 -> {
                    // nothing to do for this status
                }
                4 -> {
                    // Leaving one-click WeChat mode here changes how onActivityResult and
                    // onBackPressed treat later events.
                    LandingActivity.isWechatLoginFromOneClick = false
                    backImgVisible = true
                    backButton.visibility = View.VISIBLE
                }
                else -> {
                    if (LogRouter.isLoggable(Log.INFO, null)) {
                        LogRouter.log(Log.INFO, null, null, "handler result $status")
                    }
                }
            }
        }
        return super.handleLoginResult(data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LandingActivity.isWechatLoginFromOneClick) {
            // In one-click WeChat mode, results for request 1027 are dropped unless the result
            // code is 1025 or 1026; for example request 1027 with result -1 never reaches the base
            // class.
            if (requestCode == 1027 && resultCode != 1026 && resultCode != 1025) {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back is ignored in any of these cases; for example, with backImgVisible true and
        // BobLandingFragment current, the press does nothing.
        val isWechatLogin = LandingActivity.isWechatLoginFromOneClick && currentFragment != null
                && currentFragment is LoginFragmentFromWechat
        val isMainLogin = !LandingActivity.isWechatLoginFromOneClick && backImgVisible && currentFragment != null && currentFragment is BobLandingFragment
        val isShowBack = backImgVisible && currentFragment != null
                && currentFragment is BobLandingFragment
        if (isWechatLogin || isMainLogin || isShowBack) {
            return
        }
        // Otherwise back behaves like the action bar home icon, not the default finish.
        onActionBarHomeIconClicked()
    }

    /**
     * Records a show event before building the overlay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tracker2.trackEvent("one_step", "show", "", null)
        val activityVisibility = Global.visibility()
        val activity = activityVisibility!!.getActivity()
        activity?.let {
            val rootView = it.findViewById<ViewGroup>(android.R.id.content)
            if (overlayView == null) {
                overlayView = View(this).apply {
                    isClickable = true
                }
                rootView.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                overlayView?.let { overlay ->
                    overlay.visibility = if (PrivacyManager.shouldShowPrivacy()) View.VISIBLE else View.GONE
                    overlay.setOnClickListener(OverlayClickListener(this))
                }
            }
        }
    }

    override fun onDestroy() {
        // Closes a showing progress dialog before the activity is torn down.
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onWechatCodeReturned(code: String?) {
        val canLog = LogRouter.isLoggable(Log.INFO, null)
        if (canLog) {
            LogRouter.log(
                Log.INFO,
                null,
                null,
                "wechatCodeReturned code empty = ${TextUtils.isEmpty(code)}, mWechatLoginLoading = ${LandingActivity.mWechatLoginLoading}"
            )
        }
        // Codes that arrive when no WeChat login was started are ignored.
        if (!LandingActivity.mWechatLoginLoading) {
            return
        }
        try {
            // An empty code means authorisation failed: clearing the loading flag lets a new
            // attempt start, and both progress dialogs close before the toast.
            if (TextUtils.isEmpty(code)) {
                LandingActivity.mWechatLoginLoading = false
                dismissProgressDialog()
                hideGenericProgressDialog()
                showToast(getString(com.obnevio.oldEverTask.R.string.wechat_auth_fail_title))
                return
            }
            val handler = WechatLoginHandler(null)
            showProgressDialog()
            // Each callback closes both progress dialogs first, so no spinner outlives the
            // verification.
            handler.verifyWechatAuth(object : WechatLoginCallback {
                override fun onNeedRegister() {
                    dismissProgressDialog()
                    hideGenericProgressDialog()
                    // The flag defaults to false, so unless configuration enables it the user is
                    // sent to the mobile binding page.
                    val skipBindPhoneNumberEnabled = ConfigurationManager.getInstance().get("skipBindPhoneNumberEnabled", false)
                    if (skipBindPhoneNumberEnabled) {
                        handler.startWechatCreateAccount(this@QuickLoginActivity)
                        return
                    }
                    showWechatCreateWithMobilePage()
                }

                override fun onFailure(message: String) {
                    dismissProgressDialog()
                    hideGenericProgressDialog()
                    showLoginError(message)
                }

                override fun onSuccess(response: JSONObject) {
                    dismissProgressDialog()
                    hideGenericProgressDialog()
                    val authResp = response.optJSONObject("content")
                    // With no content object or no token, the check fails and no login starts.
                    val wechatAuthToken: String? = authResp?.optString("authToken")
                    if (!TextUtils.isEmpty(wechatAuthToken)) {
                        val loginParams = EvernoteSession.LoginParams()
                        loginParams.wechatAuthToken = wechatAuthToken
                        loginAction(loginParams)
                    }
                }

                override fun getContext(): Context = this@QuickLoginActivity
            }, code)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun hideBackButton() {
        val bootstrapManager = BootstrapManager.getInstance()
        val profile = bootstrapManager.getSelectedBootstrapProfile()
        // For this profile the back button is kept visible instead of hidden, and the flag makes
        // onBackPressed ignore back; other profiles clear the flag and defer to the base class.
        if ("Evernote-China" == profile.name) {
            backImgVisible = true
            backButton.visibility = View.VISIBLE
            return
        }
        backImgVisible = false
        super.hideBackButton()
    }

    override fun showLoginError(error: String?) {
        if (error.isNullOrEmpty()) {
            return
        }
        // The generic sign-in issue text is replaced by the one-click failure message; any other
        // text is shown as given.
        if (error == getString(com.obnevio.oldEverTask.R.string.sign_in_issue)) {
            showToast(getString(com.obnevio.oldEverTask.R.string.one_click_login_sign_failed))
        } else {
            showToast(error)
        }
    }

    override fun asWechatLoginListener(): ProgressHost {
        return this
    }
}
