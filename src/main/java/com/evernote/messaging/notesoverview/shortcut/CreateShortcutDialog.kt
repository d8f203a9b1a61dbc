/*
 * Shows a dialog that asks for a home-screen shortcut title and, when Save is pressed, adds a
 * shortcut for the account named in the fragment arguments. The arguments supply three things: the
 * screen title used as the input hint, the account, and the extras forwarded into the shortcut's
 * launch intent.
 */
package com.evernote.messaging.notesoverview.shortcut

import account3.AccountRegistryHolder
import account3.getAccount
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.evernote.util.DialogHelper
import com.evernote.util.ShortcutHelper
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import extras.getForwardedExtras
import extras.getScreenTitle

class CreateShortcutDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments must be set before the dialog is shown, because the !! throws when they are
        // missing.
        val args = arguments!!

        @SuppressLint("InflateParams") val shortcutTitleView = LayoutInflater.from(requireContext()).inflate(
            R.layout.add_to_homescreen_dialog,
            null
        )

        val titleEditText: EditText = shortcutTitleView.findViewById(R.id.shortcut_title)

        titleEditText.hint = args.getScreenTitle()

        // Both buttons share this listener, and only the positive button does any work; Cancel
        // simply lets the dialog close.
        val clickListener = DialogInterface.OnClickListener { di: DialogInterface?, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                var titleString: CharSequence = titleEditText.text.trim()
                // Input is trimmed first, so whitespace-only input counts as blank and falls back
                // to the shared-notes string, not to the hint.
                if (titleString.isBlank()) {
                    titleString = getString(R.string.shortcut_title_shared_notes)
                }

                // The account is resolved from the arguments against the registry found through
                // ComponentLocator, and the result is cast to the client Account type that
                // ShortcutHelper takes.
                val account = args.getAccount(
                    ComponentLocator.find(requireContext(), AccountRegistryHolder::class.java).accountRegistry
                ) as com.evernote.client.Account

                // The intent carries the forwarded extras, and NEW_TASK plus CLEAR_TOP let a
                // launch from the home screen start its own task and clear activities above an
                // existing instance of the target.
                ShortcutHelper.addShortcut(
                    account,
                    titleString.toString(),
                    Intent(SHORTCUT_ACTION)
                        .putExtras(args.getForwardedExtras())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }

        return DialogHelper.createPaddedENAlertDialogBuilder(requireContext())
            .setView(shortcutTitleView)
            .setTitle(R.string.shortcut_title)
            .setPositiveButton(R.string.save, clickListener)
            .setNegativeButton(R.string.cancel, clickListener)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val SHORTCUT_ACTION = "com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW"
    }
}
