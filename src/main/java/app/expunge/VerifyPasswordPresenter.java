/*
 * Runs the checks before reauthenticating for account expunge. They cover the network, a non-null
 * name of account type 1, an accepted password and a match among the account manager's accounts.
 * Each failed check shows one error on the view, cast to VerifyPasswordFragment, and returns. Only
 * when every check passes is a reauthentication intent enqueued, and the method returns without
 * waiting for the outcome.
 */
package app.expunge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.util.AppServices;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;


import expungecontract.PasswordPresenter;
import expungecontract.PasswordVerifyView;

import java.util.Iterator;

public class VerifyPasswordPresenter implements PasswordPresenter {

    private Context context;
    private PasswordVerifyView view;

    public VerifyPasswordPresenter(Context mContext, PasswordVerifyView view) {
        this.context = mContext;
        this.view = view;
    }

    public void submitReauthentication() {

        int status;

        if (NetworkUtils.isNetworkUnreachable(context)) {
            ((VerifyPasswordFragment) view).showError(R.string.network_is_unreachable, 5);
            return;
        }

        String username = ((VerifyPasswordFragment) view).getUserName();

        if (username == null) {
            ((VerifyPasswordFragment) view).showError(R.string.invalid_username, 5);
            return;
        }

        int userType = NetworkUtils.getAccountType(username);

        // Every rejected type below sets its own message, so -1 never reaches showError.
        int error = -1;
        // Only account type 1 continues; types 2 and 3 and unknown types each show their own error.
        switch (userType) {
            case 2:
                error = R.string.invalid_username;
                status = 0;
                break;
            case 3:
                error = R.string.invalid_email;
                status = 0;
                break;
            case 1:
                status = 1;
                break;
            default:
                status = 0;
                error = R.string.invalid_account;
                break;
        }

        if (status == 0) {
            ((VerifyPasswordFragment) view).showError(error, 5);
            return;
        }

        String userPassword = ((VerifyPasswordFragment) view).getPassword();

        // The password is passed as both arguments; any result other than 1 shows the
        // invalid-password error.
        int verifyPasswordResult = NetworkUtils.checkPassword(userPassword, userPassword);

        if (verifyPasswordResult != 1) {
            ((VerifyPasswordFragment) view).showError(R.string.expunge_user_invalid_password, 5);
            return;
        }

        // find the signed-in account matching the user name, e-mail or the end of the phone number
        Account account = null;
        // The first pass matches on user name, on e-mail or on the whole phone number; only when no
        // account matches so does the second take the input ending with the phone number's last
        // three digits. The first match wins.
        for (int pass = 0; pass < 2 && account == null; pass++) {
            // A fresh iterator is taken for each pass, because the first pass may have walked the
            // whole list.
            Iterator iterator = AppServices.accountManager().getAccounts().iterator();

            while (iterator.hasNext()) {
                // account holds each candidate while it is tested and is reset to null on a
                // mismatch. After the loops it is non-null only if a break happened.
                account = (Account) iterator.next();

                String phoneNumber = account.getInfo().getPhoneNumber();

                // Second-pass example: a stored phone number 5550123 ends in 123, so the input
                // abc123 matches. username is non-null here because of the earlier check, and the
                // length test keeps substring from failing on numbers shorter than three digits.
                if (pass == 0 ? TextUtils.equals(account.getInfo().getUsername(), username) || TextUtils.equals(account.getInfo().getEmail(), username)
                        || (!TextUtils.isEmpty(phoneNumber) && TextUtils.equals(phoneNumber, username))
                        : !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 3
                        && username.endsWith(phoneNumber.substring(phoneNumber.length() - 3))) {
                    break;
                }
                account = null;
            }
        }

        if (account == null) {
            ((VerifyPasswordFragment) view).showError(R.string.expunge_user_current_account_only, 6);
            return;
        }

        // The user id comes from the matched account, while the name and password are the ones
        // entered. The token extras are null and the port is 0.
        Intent intent = new Intent("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
        intent.putExtra("clear_prefs", false);
        intent.putExtra("userid", account.getUserId());
        intent.putExtra("username", username);
        intent.putExtra("password", userPassword);
        intent.putExtra("token_payload", (String) null);
        intent.putExtra("bob_auth_token", (String) null);
        intent.putExtra("wechat_auth_token", (String) null);
        intent.putExtra("cmic_auth_token", (String) null);
        intent.putExtra("port", 0);

        // Hands the intent to the job queue of the given service class; its result is not awaited
        // here.
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

    }
}
