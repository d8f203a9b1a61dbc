/*
 * Checks sub-app URIs against the signed-in account. handleUri returns true to stop further
 * handling when nobody is logged in, when the uid parameter is empty, or when the uid differs from
 * the encoded current user id. In that last case it shows a mismatch dialog on the visible
 * activity. If no activity is visible, it passes a SubAppLaunchCallback to SubAppManager.launch so
 * the dialog appears on the launched activity. It returns false only when the encoded id matches.
 */
package app.subapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceActivity
import android.util.Log
import app.dialogs.DialogHelper
import app.log2.LogRouter
import com.evernote.Evernote
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.util.Global
import com.evernote.util.StringUtils
import com.obnevio.oldEverTask.R
import com.obnevio.subapp.SubAppManager
import com.obnevio.subapp.model.SubAppInfo
import uid.UidCodec

class SubAppRouter {

    fun handleUri(uri: Uri, info: SubAppInfo?): Boolean {
        val accountManager = Global.accountManager()
        if (!accountManager.isLoggedIn()) {
            if (LogRouter.isLoggable(Log.WARN, null)) {
                LogRouter.log(Log.WARN, null, null, "app_routerapp not login")
            }
            return true
        }
        val wxUserId: String? = uri.getQueryParameter("uid")
        if (StringUtils.isEmpty(wxUserId)) {
            if (LogRouter.isLoggable(Log.WARN, null)) {
                LogRouter.log(Log.WARN, null, null, "app_routerpay wall userId is empty")
            }
            return true
        }
        if (wxUserId != null) {
            val accountId: String = Global.accountManager().account.userId.toString()
            // The current user id is encoded with UidCodec before comparing, since the URI carries
            // the encoded form.
            val yxUid: String? = UidCodec.getInstance().encode(accountId)
            if (yxUid != wxUserId) {
                val activity = Global.visibility()?.activity
                if (activity == null) {
                    SubAppManager.launch(SubAppLaunchCallback(this, info))
                } else {
                    showAccountMismatchDialog(activity, info)
                }
                // True is returned whether the dialog shows now or after launch.
                return true
            }
        }
        return false
    }

    fun showAccountMismatch(activity: Activity, info: SubAppInfo?) {
        showAccountMismatchDialog(activity, info)
    }

    private fun showAccountMismatchDialog(activity: Activity, info: SubAppInfo?) {
        // Without info the app name is empty, and the summary is formatted with that.
        val appName = info?.let {
            activity.getString(it.appNameRes)
        } ?: ""

        val summary = activity.getString(R.string.dialog_subapp_inconsistent_account_summary)
        val message = String.format(summary, appName)

        DialogHelper.createConfirmDialog(
            activity,
            "",
            message,
            activity.getString(R.string.dialog_subapp_inconsistent_account_btn_switch),
            activity.getString(R.string.dialog_subapp_inconsistent_account_btn_cancel),
            Runnable {
                // The switch button opens the preference screen on the account info fragment, and
                // CLEAR_TOP drops any activities above an existing instance.
                val intent = Intent()
                intent.setClass(Evernote.getAppContext(), EvernotePreferenceActivity::class.java)
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment::class.java.name)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
            },
            ResetRunnable)
            .show()
    }

    /**
     * Runs as the cancel action and clears SubAppManager's pending URI with a delay of 0.
     */
    private object ResetRunnable : Runnable {
        override fun run() {
            SubAppManager.clearPendingUriAfter(0L)
        }
    }
}
