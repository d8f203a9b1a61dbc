/*
 * Alert dialog that reports errors by index, built on the activity that Global.visibility()
 * reports, with a fixed theme. showError maps an index to string resources, fills in the title,
 * message and an OK button, then shows itself; unknown indexes get a toast instead. showProgress
 * and dismissProgress manage one spinner that is created lazily and reused. Cancelling that
 * spinner also passes this dialog to HttpClient's cancel.
 */
package app.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import httpclient.HttpClient

open class JoinErrorDialog : AlertDialog(
    Global.visibility()?.activity,
    R.style.Base_Theme_Evernote_Light_Dialog
) {

    /**
     * Created on the first showProgress call and reused afterwards; null until then.
     */
    private var progressDialog: ProgressDialog? = null

    val defaultMessage = ""
    val sharedCode = 4011
    val unsharedCode = 4001
    val guidKey = "guid"
    val shardIdKey = "shardId"
    val ownerIdKey = "ownerId"
    val spaceOwnerIdKey = "spaceOwnerId"

    fun dismissProgress() {
        try {
            // Calls from any thread other than the main one dismiss nothing and raise no error.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                progressDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context).apply {
                    setMessage(context.getString(R.string.processing))
                    isIndeterminate = true
                    setCanceledOnTouchOutside(false)
                    // Cancelling, for example with Back, passes this dialog to HttpClient's cancel
                    // and then hides the spinner; touches outside cannot cancel it.
                    setOnCancelListener {
                        HttpClient.getInstance().cancel(this@JoinErrorDialog);
                        progressDialog?.dismiss() ?: throw NullPointerException()
                    }
                }
            }
            progressDialog?.let { progress ->
                if (!progress.isShowing) {
                    progress.show()
                }
            }

        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    fun showError(errorCodeIndex: Int) {
        when (errorCodeIndex) {
            // Only indexes 1, 2, 4, 5 and 6 reach the dialog; any other index, such as 0 or 7,
            // shows a long network-unreachable toast and returns.
            1, 2, 4, 5, 6 -> {
            }
            else -> {
                ToastUtils.showText(
                    Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable),
                    Toast.LENGTH_LONG
                )
                return
            }
        }
        val titleIndex: Int
        val messageIndex: Int
        when (errorCodeIndex) {
            1 -> {
                titleIndex = R.string.dialog_no_permission_title
                messageIndex = R.string.dialog_please_login_to_join
            }
            2 -> {
                titleIndex = -1
                messageIndex = R.string.dialog_en_account_message
            }
            3 -> {
                titleIndex = -1
                messageIndex = R.string.dialog_no_permission_message
            }
            4 -> {
                titleIndex = -1
                messageIndex = R.string.dialog_unable_join_message
            }
            5 -> {
                titleIndex = -1
                messageIndex = R.string.note_not_found
            }
            else -> {
                titleIndex = -1
                messageIndex = -1
            }
        }
        // Only index 1 has a title; other indexes leave whatever title the dialog already has.
        if (titleIndex != -1) {
            this.setTitle(context.resources.getString(titleIndex))
        }
        // Index 6 falls to -1 and gets the empty default message, so showError(6) shows no new
        // title, an empty message and just the OK button.
        this.setMessage(if (messageIndex == -1) defaultMessage else context.resources.getString(messageIndex))
        this.setButton(
            DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.ok),
            DismissClickListener(this@JoinErrorDialog)
        )
        this.show()
    }


}
