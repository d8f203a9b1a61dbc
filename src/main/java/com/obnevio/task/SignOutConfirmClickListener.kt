/*
 * Runs after sign-out is confirmed: accounts flagged to set a password first get a password
 * dialog, and all others are logged out at once through TaskProfileFragment.performLogout.
 */
package com.obnevio.task

import android.content.DialogInterface
import android.content.Intent
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.password.SetPasswordDialogFragment

internal class SignOutConfirmClickListener(private val fragment: TaskProfileFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Accounts without a password yet (made in one click) are first asked to set one.
        if (fragment.account.info().shouldPromptForPassword()) {
            // Positive opens UserSetupActivity for a result under the fragment's logout request
            // code; negative logs out without setting a password; any other button value does
            // nothing.
            val listener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            fragment.startActivityForResult(Intent(fragment.activity, UserSetupActivity::class.java), TaskProfileFragment.getLogoutRequestCode(fragment))
                        }
                        DialogInterface.BUTTON_NEGATIVE -> {
                            TaskProfileFragment.performLogout(fragment)
                        }
                    }
                }
            }
            val dialogBuild = SetPasswordDialogFragment.createPasswordDialogBuilder(fragment.activity, 3, listener)
            // On this path logout waits for a button press in the password dialog, and nothing is
            // logged out before then.
            dialogBuild.show()
        } else {
            TaskProfileFragment.performLogout(fragment)
        }
    }
}
