/*
 * Provides a full-width dialog base anchored to the bottom that can show a reusable indeterminate
 * progress dialog. Whenever it is dismissed, it cancels HttpClient requests registered under the
 * ShareNoteDialog class. Callers must set activity before calling showProgressDialog, which builds
 * the progress dialog once and then reuses it. dismissProgressDialog and isProgressShowing work on
 * that same instance.
 */
package com.obnevio.share.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import httpclient.HttpClient

open class ShareBaseDialog(context: Context) : AlertDialog(context, com.obnevio.oldEverTask.R.style.ShareNoteDialog) {
    var activity: Activity? = null
    private var progressDialog: ProgressDialog? = null

    open fun showProgressDialog() {
        // Without a live activity nothing is shown, since the progress dialog is built on the
        // activity context.
        if (activity != null && !activity!!.isDestroyed) {
            try {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setMessage(activity!!.getString(com.obnevio.oldEverTask.R.string.processing))
                    progressDialog!!.isIndeterminate = true
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    // Cancelling the spinner with back also cancels the pending HttpClient
                    // requests; touches outside cannot cancel it.
                    progressDialog!!.setOnCancelListener {
                        HttpClient.getInstance().cancel(ShareNoteDialog::class.java)
                        progressDialog!!.dismiss()
                    }
                }
                // Repeated calls while it is visible do nothing rather than showing it twice.
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun dismiss() {
        HttpClient.getInstance().cancel(ShareNoteDialog::class.java)
        super.dismiss()
    }

    open fun dismissProgressDialog() {
        try {
            // Calls from a background thread are silently ignored, so the spinner stays up unless
            // it is dismissed on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()
                && progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    open fun isProgressShowing(): Boolean {
        return progressDialog != null && progressDialog!!.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping outside cancels the dialog, which routes through the overridden dismiss and so
        // also cancels its requests.
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            // Full width with content height, together with bottom gravity, makes the dialog sit
            // along the screen's bottom edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }

    }
}
