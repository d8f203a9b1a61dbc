/*
 * Shows a dialog whose HTML message embeds the privacy-policy URL for the account's web prefix; OK
 * runs SendLogClickListener to send logs, and Cancel only dismisses.
 */
package com.obnevio.task

import android.text.Html
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.constants.ServiceUrls
import com.obnevio.oldEverTask.R

internal class PrivacyPolicyDialogClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment) {
            val message = String.format(getString(R.string.privacy_policy_msg), ServiceUrls.getPrivacyUrl(account.info().webPrefixUrl))
            val builder = AlertDialog.Builder(requireContext())
                    .setTitle(R.string.activity_log)
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, SendLogClickListener(fragment))
                    .setNegativeButton(R.string.cancel, DismissClickListener)
            val enDialog = builder.create()
            // The show listener is attached before show() so that it runs when the dialog first
            // appears.
            enDialog.setOnShowListener(InitializeArgs(enDialog))
            enDialog.show()
        }
    }
}
