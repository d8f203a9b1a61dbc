/*
 * Drives exporting a note or material to a team account. checkAndStartExport first rules out a
 * missing activity or guid, a lost network and accounts below PRO or PREMIUM, which get an upsell
 * dialog instead. It then asks the server for the connection state, and only an answer of false
 * leads to showConfirmExportDialog, whose OK button calls startExport. startExport keeps its
 * progress dialog in the shared progressDialog field and posts the sync import. SyncImportCallback
 * later dismisses that dialog and reports any failure back through this object.
 */
package com.obnevio.c2t

import app.account.ServiceLevel
import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global2
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import dialog.createAlertBuilder
import httpclient.HttpClient
import app.notebook.NotebookDbUtil

object EtExportManager {

    /**
     * Holds the exporting dialog shown by startExport so the hide link and SyncImportCallback can
     * close it from outside the builder; it is null whenever no dialog is tracked.
     */
    private var progressDialog: DialogInterface? = null

    fun showConfirmExportDialog(
        activity: Activity,
        materialType: Int,
        materialGuid: String
    ) {
        val isMaterial = isMaterial(materialType)
        val actionStr =
            if (isMaterial) "material_confirm_export_prompt" else "note_confirm_export_prompt"
        C2tViewHelper.trackClick(actionStr, "show")
        activity.createAlertBuilder {
            isCancelable = false
            title(
                if (isMaterial) {
                    R.string.confirm_sure_export_material_to_et
                } else {
                    R.string.confirm_sure_export_note_to_et
                }
            )
            positiveButton(R.string.apply) {
                // The export starts before the click is tracked; because the dialog is not
                // cancelable, only these two buttons close it.
                startExport(activity, materialType, materialGuid)
                C2tViewHelper.trackClick(actionStr, "click_ok")
            }
            negativeButton(R.string.cancel) {
                C2tViewHelper.trackClick(actionStr, "click_cancel")
            }
        }.show()
    }

    private fun startExport(
        activity: Activity,
        materialType: Int,
        materialGuid: String
    ) {
        val actionStr =
            if (isMaterial(materialType)) "material_exporting_prompt" else "note_exporting_prompt"
        C2tViewHelper.trackClick(actionStr, "show")
        // The dialog is stored before the request is sent, so the callback finds it to dismiss
        // however quickly the answer comes.
        progressDialog = activity.createAlertBuilder {
            isCancelable = false
            val customView = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
            // Hiding only closes the dialog; the request keeps running and its callback still
            // reports a failure.
            customView.findViewById<TextView>(R.id.tv_hide).setOnClickListener {
                dismissExportingDialog()
                C2tViewHelper.trackClick(actionStr, "click_hide")
            }
            customView.findViewById<TextView>(R.id.tv_content).text = Evernote.getAppContext().getString(R.string.exporting_to_et)
            customView.findViewById<TextView>(R.id.tv_num).text = Evernote.getAppContext().getString(R.string.one_in_total)
            setCustomView(customView)
        }.show()

        // The import request sends the material type and guid as parameters and the account token
        // in the auth header, with the URL built from the account's service URL at call time.
        val request = HttpClient.getInstance().newRequest()
        request.setUrl("${Global2.accountManager().account.info().serviceUrl}/third/businessService/syncImport")
        request.addParam("type", materialType.toString())
        request.addParam("guid", materialGuid)
        request.addHeader("auth", Global2.accountManager().account.authToken)
        request.execute(SyncImportCallback(materialType))
    }

    /**
     * Does the same as dismissProgressDialog, and calling it with no dialog tracked does nothing.
     */
    fun dismissExportingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * The tier carousel and every export tracking event get the same tag, so upsell events and the
     * purchase flow are tied to one context.
     */
    fun getContextTag(materialType: Int): String {
        return if (isMaterial(materialType)) {
            "ctxt_c2t_dialog_exportMaterialToEverTeam"
        } else {
            "ctxt_c2t_dialog_exportNoteToEverTeam"
        }
    }

    fun trackUpsellAction(materialType: Int, action: String) {
        trackExportEvent(materialType, action)
    }

    fun showExportFailed(materialType: Int) {
        notifyExportFailed(materialType)
    }

    /**
     * A null or empty body counts as a failed import; any other body is taken as success and
     * nothing further is shown.
     */
    fun showFailureIfEmpty(syncKey: String?, materialType: Int) {
        if (syncKey.isNullOrEmpty()) {
            notifyExportFailed(materialType)
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun checkAndStartExport(
        activity: Activity?,
        materialType: Int,
        materialGuid: String?
    ) {
        // Returns without any message when there is nothing to export or no live activity to show
        // dialogs on.
        if (activity == null || activity.isFinishing || materialGuid.isNullOrEmpty()) {
            return
        }
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            ToastUtils.showShortResource(R.string.generic_communications_error)
            return
        }
        // Any service level other than PRO or PREMIUM gets the upsell dialog instead of the
        // export, and the method stops there.
        val isServiceLimit =
            Global2.accountManager().account.info().serviceLevel != ServiceLevel.PRO
                    && Global2.accountManager().account.info().serviceLevel != ServiceLevel.PREMIUM
        if (isServiceLimit) {
            trackExportEvent(materialType, "saw_upsell")
            activity.createAlertBuilder {
                isCancelable = false
                title(R.string.upgrade_unlock_export_data_to_et)
                message(R.string.upgrade_professional_export_data_to_et)
                positiveButton(R.string.upgrade) {
                    trackUpsellAction(materialType, "accepted_upsell")
                    activity.startActivity(
                        NotebookDbUtil.launchTierCarousel(
                            Global2.accountManager().account,
                            activity,
                            ServiceLevel.PRO,
                            getContextTag(materialType)
                        )
                    )
                }
                negativeButton(R.string.not_now) {
                    trackUpsellAction(materialType, "dismissed_upsell")
                }
            }.show()
            return
        }

        // Dialog 828 is shown while the connection state is queried
        var et: EvernoteFragmentActivity? = null
        val showProgress: () -> Unit = {
            if (activity is EvernoteFragmentActivity) {
                et = activity
                if (et?.isFinishing == false) {
                    activity.betterShowDialog(828)
                }
            }
        }
        showProgress()

        // Removes dialog 828 if the activity is still alive when the connection answer arrives;
        // isEtBondad calls this first for every outcome.
        val isEtValid: () -> Unit = {
            if (et?.isFinishing == false) {
                activity as EvernoteFragmentActivity
                activity.betterRemoveDialog(828)
            }
        }

        // true means not connected, so the user is told to bind first; false means connected and
        // leads to the confirm dialog; null covers a failed request or an unreadable body and
        // shows a retry toast.
        val isEtBondad: (Boolean?) -> Unit = { isEtBondad ->
            isEtValid()
            when (isEtBondad) {
                true -> {
                    C2tViewHelper.trackClick("unbound_prompt", "show")
                    activity.createAlertBuilder {
                        isCancelable = false
                        title(R.string.reminder_word)
                        message(R.string.before_export_bind_et_reminder)
                        positiveButton(R.string.got_it) {

                        }
                    }.show()
                }
                false -> {
                    showConfirmExportDialog(activity, materialType, materialGuid)
                }
                else -> {
                    ToastUtils.showShortResource(R.string.query_failed_retry)
                }
            }
        }

        // The connection query sends the personal token as a parameter rather than as a header,
        // unlike the import request.
        val request = HttpClient.getInstance().newRequest()
        request.setUrl("${Global2.accountManager().account.info().serviceUrl}/third/businessService/business/getConnection")
        request.addParam("type", 2.toString())
        request.addParam("source", 1.toString())
        request.addParam("personalAuthToken", Global2.accountManager().account.authToken)
        request.execute(GetConnectionCallback(isEtBondad))
    }

    private fun notifyExportFailed(materialType: Int) {
        val showFailedDialog: (Activity) -> Unit = { etActivity: Activity ->
            etActivity.createAlertBuilder {
                isCancelable = false
                message(R.string.export_failed)
                positiveButton(R.string.ok) {

                }
            }.show()
        }
        val actionStr = if (isMaterial(materialType)) "material_export_failed" else "note_export_failed"
        C2tViewHelper.trackClick(actionStr, "show")
        // When no activity is visible or it is finishing, the failure is posted as an
        // error-channel notification under id 81 instead of a dialog.
        val visibleActivity = Global2.visibility()!!.activity
        if (visibleActivity == null || visibleActivity.isFinishing) {

            ENNotificationsBuilder(Evernote.getAppContext()).let {
                it.setErrorChannel()
                it.setContentText(Evernote.getAppContext().getString(R.string.export_failed))
                NotificationUtil.postNotification(Evernote.getAppContext(), Global2.accountManager().account , 81, it.build())
            }

        } else {
            showFailedDialog(visibleActivity)
        }
    }

    private fun trackExportEvent(
        materialType: Int,
        action: String?
    ) {
        // Each event carries the context tag from getContextTag, so note and material exports are
        // told apart by tag rather than by action.
        val contextTag = getContextTag(materialType)
        Tracker2.sendEvent(
            Tracker2.getInstance(),
            action,
            contextTag,
            null
        )
    }

    /**
     * Only type 3 is treated as material; every other value, including unknown ones, takes the
     * note path.
     */
    private fun isMaterial(materialType: Int) = (materialType == 3)
}
