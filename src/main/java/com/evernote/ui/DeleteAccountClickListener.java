/*
 * Starts the account-deletion flow when the delete-account preference is tapped. After a tracking
 * event, the checks run in order. With no network, dialog 13 shows. A session that is not an
 * Evernote user, or is a business user, gets dialog 14 with a matching message. Only a session
 * that passes both checks opens the account verification screen.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

class DeleteAccountClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    DeleteAccountClickListener(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Tracker2.trackEvent("delete_account", "delete_account_entr_click", " ", null);
        EvernotePreferenceFragment base = fragment;
        // The flag is set only when the network check fails. In that case the method returns at
        // once, and the error dialog is the whole response.
        boolean startExpungeUserFlow1 = false;
        if (NetworkUtils.isNetworkUnreachable(base.preferenceActivity)) {
            // The message text is stored on the activity before showDialog is called; both dialog
            // 14 branches below do the same.
            base.preferenceActivity.pendingErrorMessage = base.preferenceActivity.getString(R.string.network_is_unreachable);
            base.preferenceActivity.showDialog(13);
            startExpungeUserFlow1 = true;
        }
        if (startExpungeUserFlow1) {
            return true;
        }

        if (!fragment.getAccount().getSession().isEvernoteUser()) {
            fragment.preferenceActivity.pendingErrorMessage = fragment.preferenceActivity.getString(R.string.expunge_user_evernote_type);
            fragment.preferenceActivity.showDialog(14);
        } else if (fragment.getAccount().getSession().isBusinessUser()) {
            fragment.preferenceActivity.pendingErrorMessage = fragment.preferenceActivity.getString(R.string.expunge_user_business_type);
            fragment.preferenceActivity.showDialog(14);
        } else {
            fragment.preferenceActivity.startActivity(new Intent(fragment.preferenceActivity, VerifyAccountActivity.class));
        }
        // True on every path, so the preference click is always reported as handled.
        return true;
    }
}
