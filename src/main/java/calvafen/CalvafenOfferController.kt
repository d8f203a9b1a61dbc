/*
 * Fetches a discount offer and shows it in a full-screen dialog. requestOffer sends the request,
 * skipping it when offline, logged out, or when the stored request time passes
 * TimeUtils.isSameDay. CalvafenOfferCallback hands the parsed result to handleResponse.
 * handleResponse ignores a group name this account was already shown; otherwise it stores the
 * offer as strategy and calls showAlert on the visible activity. The dialog and strategy fields
 * are shared with the click, close and dismiss listeners and are reset when the dialog is
 * dismissed.
 */
package calvafen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.ui.calvafen.CalvafenOfferBaseStrategy
import com.evernote.ui.calvafen.CalvafenOfferResponse
import com.evernote.util.Global
import com.evernote.util.TimeUtils
import com.obnevio.oldEverTask.R
import httpclient.HttpClient
import android.util.Log
import app.log2.LogRouter

/**
 * Holds at most one dialog and one pending strategy; both are cleared by CalvafenDismissListener.
 */
object CalvafenOfferController {

    /**
     * Set in showAlert and nulled by CalvafenDismissListener; while its owner activity is alive, a
     * later showAlert call leaves the existing dialog as it is.
     */
    private var dialog: Dialog? = null
    private var strategy: CalvafenOfferBaseStrategy? = null

    /**
     * Only a showing dialog is dismissed, so the dismiss listener fires at most once per shown
     * dialog.
     */
    internal fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    internal fun handleResponse(response: CalvafenOfferResponse?) {
        // A null anywhere along response, result or discountInfo ends handling with nothing stored
        // or shown.
        val data = response?.result?.discountInfo
        data?.run {
            val groupName = AppPreferences.getStringValue(
                "calvafen_offer_prefe",
                userScopedKey("last_alert_calvafen_offer_grade"), ""
            )
            // For example, if group "A" was last shown to this account and "A" arrives again, the
            // offer is ignored and strategy is left unchanged.
            if (groupName != null && groupName == this.groupName) {
                return@run
            }
            strategy = data
            // With no visible activity, the strategy stays stored and can be shown by a later
            // showAlert call.
            showAlert(Global.visibility()?.activity)
        }
    }

    internal fun clearStrategy(strategy: CalvafenOfferBaseStrategy?) {
        this.strategy = null
    }

    internal fun clearDialog(dialog: Dialog?) {
        this.dialog = null
    }

    internal fun trackClick(action: String) {
        trackEvent(action)
    }

    /**
     * Prefixes preference keys with the account's user ID, so each account keeps its own last
     * request time and last shown group.
     */
    private fun userScopedKey(key: String): String {
        return Global.accountManager().account.userId.toString() + "_" + key
    }

    private fun trackEvent(action: String) {
        val map = HashMap<String, String>()
        // The user ID is attached only for a logged-in account; otherwise the event carries an
        // empty map.
        if (Global.accountManager().isLoggedIn()) {
            map.put("userid", Global.accountManager().account.userId.toString())
        }
        Tracker2.sendEvent(
            "calvafen_offer",
            "alert_frame",
            action,
            null,
            map
        )
    }

    fun showAlert(activity: Activity?) {
        activity?.run {
            // A finishing activity, a NewNoteActivity, or no stored strategy leaves everything
            // unchanged.
            if (this.isFinishing()) {
                return@run
            }
            if (this is NewNoteActivity) {
                return@run
            }
            if (strategy == null) {
                return@run
            }
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(
                    Log.INFO, null, null,
                    "CalvafenOfferController alert \n discountImageUrl:${strategy?.discountImageUrl} \n discountUrl:${strategy?.discountUrl}"
                )
            }
            // A dialog whose owner activity has gone away is dropped so a new one can be built.
            if (dialog?.ownerActivity?.let { it.isFinishing || it.isDestroyed } == true) {
                dialog = null
            }
            // When a dialog already exists, the whole block is skipped: no show, no "show" event
            // and no group-name write.
            if (dialog == null) {
                if (!isFinishing) {
                    dialog = Dialog(this)
                    dialog?.setOwnerActivity(this)
                    val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                        R.layout.dialog_calvafen_offer,
                        null
                    )
                    // Gives the window a half-transparent background and removes the dimming
                    // behind it.
                    dialog?.window?.run {
                        setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                        clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    }
                    // The Android framework requires window features to be requested before
                    // content is set.
                    dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog?.setContentView(view)
                    // Set after setContentView, so the window fills the screen.
                    dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    view.findViewById<AutoFitImageView>(R.id.iv_calvafen_offer).apply {
                        strategy?.let {
                            // A null discountImageUrl falls back to the default drawable.
                            setImg(it.discountImageUrl ?: R.drawable.icon_calvafen_default, R.drawable.icon_calvafen_default)
                            setOnClickListener(CalvafenClickListener(it, view, this@run))
                        }
                    }
                    view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(CalvafenCloseListener)
                }
                dialog?.setOnDismissListener(CalvafenDismissListener)
                dialog?.show()
                trackEvent("show")
                // This is the value handleResponse compares against to avoid showing the same
                // group twice.
                AppPreferences.writeString(
                    "calvafen_offer_prefe",
                    userScopedKey("last_alert_calvafen_offer_grade"),
                    strategy?.groupName ?: ""
                )
            }
        }
    }

    fun requestOffer() {
        // Returning here leaves the stored request time untouched, so a later online call can
        // still send the request.
        if (NetworkUtils.isOffline(Evernote.getAppContext())) {
            return
        }
        if (Global.accountManager().isLoggedIn()) {
            val lastRequestTimeMills = AppPreferences.getLongValue(
                "calvafen_offer_prefe",
                userScopedKey("last_request_calvafen_offer_time"), 0
            )
            // A stored value of 0 means no request has been recorded for this account.
            if (lastRequestTimeMills != 0L && TimeUtils.isSameDay(lastRequestTimeMills)) {
                return
            }

            // The time is written before enqueueing, so a failed request still blocks retries
            // while isSameDay holds.
            AppPreferences.writeLong(
                "calvafen_offer_prefe",
                userScopedKey("last_request_calvafen_offer_time"), System.currentTimeMillis()
            )

            val urlBuilder = HttpClient.getInstance().getNewRequestBuilder()
            val account = Global.accountManager().getAccount()
            val authUrlBuilder = account.info()
            val url = authUrlBuilder.getWebPrefixUrl() + "/third/marketing/calvaFenOffer/clientDiscount"
            urlBuilder.setUrl(url)
            val cookieUtil = Global.cookieUtil()
            val cookie = cookieUtil.getAuthCookieHeader(Global.accountManager().getAccount())
            urlBuilder.addHeader("Cookie", cookie)
            urlBuilder.addParam("isItunes", "false")
            urlBuilder.enqueue(CalvafenOfferCallback())
        }
    }
}
