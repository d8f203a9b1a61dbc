/*
 * Starts sign-out from the profile screen: it asks the host activity to show dialog 901, then
 * shows a yes/no confirmation whose Yes is handled by SignOutConfirmClickListener and whose No
 * does nothing.
 */
package com.obnevio.task

import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R

internal class SignOutClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        (fragment.mActivity as EvernoteFragmentActivity?)?.showDialog(901)
        // The stronger warning is chosen when any note is unsynced or the account is a business
        // user; for example, 0 unsynced notes on a personal account gives the plain confirmation.
        val messageResId = if (fragment.account.notes().getUnsyncedNoteCount() <= 0 && !fragment.account.info().isBusinessUser) {
            R.string.sign_out_conf
        } else {
            R.string.sign_out_conf_unsync_notes
        }
        // The theme wrapper styles the confirmation with the standard dialog theme whatever the
        // activity's own theme is.
        val contextThemeWrapper = ContextThemeWrapper(fragment.activity, R.style.StandardDialogTheme)
        AlertDialog.Builder(contextThemeWrapper)
                .setMessage(messageResId)
                .setTitle(R.string.sign_out)
                .setPositiveButton(R.string.yes, SignOutConfirmClickListener(fragment))
                .setNegativeButton(R.string.no, NoOpClickListener.NO_OP)
                .create().show()
    }
}
