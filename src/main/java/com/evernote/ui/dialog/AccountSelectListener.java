/*
 * Reacts to a choice in the quick-note dialog's account spinner by picking the target notebook and
 * switching the dialog's account. A personal account takes its default notebook. A business
 * account takes its business default notebook. If that notebook is empty and the test preference
 * does not suppress the prompt, it starts a picker activity with request code 1003 and moves the
 * spinner back to the first local entry. The activity's onActivityResult then reacts to that
 * picker. It writes the activity's notebookGuid, isBusinessNotebook and isLinkedNotebook fields
 * directly.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.AppServices;

class AccountSelectListener implements AdapterView.OnItemSelectedListener {

    final QuickNoteDialogActivity activity;

    AccountSelectListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Account newAccount = activity.accountAdapter.getAccount(position);
        QuickNoteDialogActivity.LOG.debug("onItemSelected(): switch from " + activity.getAccount().getUserId()
                + " to " + newAccount.getUserId(), null);
        if (newAccount.isPersonal()) {
            activity.notebookGuid = newAccount.getInfo().getDefaultNotebookGuid();
            activity.isBusinessNotebook = false;
            activity.isLinkedNotebook = false;
        } else {
            String defaultNotebookGuid =  newAccount.getInfo().getBusinessDefaultNotebookGuid();
            // When the test preference is on, this branch is taken even with an empty GUID, so
            // notebookGuid may be stored as null or empty and the note is still marked business
            // and linked.
            if (!TextUtils.isEmpty(defaultNotebookGuid)
                    || PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.value()) {
                activity.notebookGuid = defaultNotebookGuid;
                activity.isBusinessNotebook = true;
                activity.isLinkedNotebook = true;
            } else {
                Intent intent = new Intent(activity, DefaultBusinessNotebookActivity.class);
                AppServices.accountManager().putAccountInIntent(intent, newAccount);
                // Request code 1003 must match the code QuickNoteDialogActivity.onActivityResult
                // checks; only a RESULT_OK reply there moves the spinner to the first linked
                // entry.
                activity.startActivityForResult(intent, 1003);

                // Moving the selection to the first local entry keeps the spinner off the business
                // account while the picker is open; the bounds check skips this when
                // indexOfFirstLocal gives a negative or out-of-range index.
                int localPos = activity.accountAdapter.indexOfFirstLocal();
                if (localPos >= 0 && localPos < activity.accountAdapter.getCount()) {
                    activity.accountSpinner.setSelection(localPos);
                }

                // Returning here skips saving the preference and calling setAccount, so the
                // dialog's account does not change on this selection.
                return;
            }
        }

        // The account's sort key is stored as a string; QuickNoteDialogActivity.onCreate reads it
        // back through getAccountByKey to preselect the same account next time.
        PreferenceRegistry.quickNotificationNoteContext.setValue(String.valueOf(AccountUtils.getAccountSortKey(newAccount)));
        activity.setAccount(newAccount, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
