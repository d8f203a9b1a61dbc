/*
 * Handles the forgot-password tap on the SSO login fragment: it logs an analytics event, then
 * passes the email field text to EmailValidator, which answers through one of four callbacks. Only
 * a validated result starts the password reset; each failure case shows a snackbar in the
 * fragment's root view instead.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.EmailValidator;
import com.evernote.util.SnackbarUtils;
import com.obnevio.oldEverTask.R;

class ForgotPasswordClickListener implements View.OnClickListener {

    final SSOLoginFragment fragment;

    ForgotPasswordClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("account", "bind_accounts", "google_openid_forgot_password", null);

        // The field text is passed as typed; an empty entry comes back through onEmptyInput rather
        // than failing here.
        EmailValidator.validateEmailAddress(fragment.emailField.getText().toString(), new EmailValidator.ValidationCallback() {

            @Override
            public void onValidated(@Nullable String emailAddress, @Nullable String userName) {
                // Either value may be null, as annotated; both are handed to the fragment
                // unchanged.
                fragment.resetPassword(emailAddress, userName);
            }

            @Override
            public void onNoUser() {
                // No matching user is shown to the user as an unknown error.
                SnackbarUtils.showSnackbarInView(fragment.rootView, R.string.unknown_error, 0);
            }

            @Override
            public void onNetworkUnavailable() {
                SnackbarUtils.showSnackbarInView(fragment.rootView, R.string.network_is_unreachable, 0);
            }

            @Override
            public void onEmptyInput() {
                // Unlike the other cases, this message joins two resource strings with a space and
                // uses the overload that takes text plus two null extras.
                SnackbarUtils.showSnackbar(fragment.rootView,
                        fragment.activity.getString(R.string.invalid_username_or_email) + " " + fragment.activity.getString(R.string.please_try_again),
                        null, null, 0);
            }
        });
    }
}
