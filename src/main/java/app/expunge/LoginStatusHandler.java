/*
 * Consumes, on the main thread, the login status found for an entered account name. It either
 * opens the password screen or shows one error message on the presenter's view. A messageResId of
 * 0 marks the only path that starts VerifyPasswordActivity; every other path ends in showError
 * with 5.
 */
package app.expunge;

import android.content.Intent;

import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.oldEverTask.R;

import io.reactivex.functions.Consumer;


import app.account2.IdentityInfo;
import app.account2.IdentityOtpParam;
import app.account2.IdentityStatus;
import app.account2.UserStatus;

class LoginStatusHandler implements Consumer<UserStatus> {

    final VerifyAccountPresenter presenter;
    final String accountName;

    LoginStatusHandler(VerifyAccountPresenter presenter, String accountName) {
        this.presenter = presenter;
        this.accountName = accountName;
    }

    @Override
    public void accept(UserStatus userStatus) throws Exception {
        int messageResId;
        switch (userStatus.getLoginStatus()) {
            case PASSWORD:
                IdentityInfo identityInfo = userStatus.getIdentityInfo();
                // The password screen needs the identity; without one, the account is reported as
                // invalid instead.
                if (identityInfo != null && identityInfo.getIdentity() != null) {
                    IdentityOtpParam identityOtpParam = new IdentityOtpParam();
                    identityOtpParam.setIdentity(identityInfo.getIdentity().getContent());
                    // The identity's content and the name() of its type go into the parameter the
                    // password screen receives under "expunge_user_param_extra", next to the
                    // entered account name.
                    identityOtpParam.setIdentityType(identityInfo.getIdentity().getType().name());
                    String userName = accountName;
                    VerifyAccountFragment accountFragment = (VerifyAccountFragment) presenter.view;
                    Intent intent = new Intent(accountFragment.getContext(), VerifyPasswordActivity.class).putExtra("user_name_extra", userName);
                    intent.putExtra("expunge_user_param_extra", identityOtpParam);
                    accountFragment.startActivity(intent);
                    // Zero skips the error display below, because navigation has already happened.
                    messageResId = 0;
                } else {
                    messageResId = R.string.invalid_account;
                }
                break;
            case INVALID_FORMAT:
                // Only an identity whose status is VIRTUAL_PHONE gets the phone-not-found message.
                // A missing identity info, a missing identity or any other status gets the generic
                // landing error.
                if (userStatus.getIdentityInfo() == null || userStatus.getIdentityInfo().getIdentity() == null || userStatus.getIdentityInfo().getIdentity().getStatus() != IdentityStatus.VIRTUAL_PHONE) {
                    messageResId = R.string.mobile_landing_error;
                } else {
                    messageResId = R.string.landing_not_found_mobile_phone;
                }
                break;
            // Every other login status reports that the user name was not found.
            default:
                messageResId = R.string.landing_not_found_username_desc;
                break;
        }
        if (messageResId != 0) {
            ((VerifyAccountFragment) presenter.view).showError(messageResId, 5);
        }
    }

}
