/*
 * Re-authenticates the user with their password before the account expunge flow goes on. The
 * fragment arguments supply the user name and an IdentityOtpParam. If either is missing or empty,
 * a toast is shown and the activity is finished. The confirm button asks a VerifyPasswordPresenter
 * to submit the password. The outcome arrives as a broadcast that AuthResultReceiver handles, and
 * the receiver is registered only between onResume and onPause. A matching user id opens
 * VerifyUserInfoActivity with the same param. Any other outcome shows an error dialog, with id 6
 * or 5, and focuses the password field. The forgot-password link opens ResetPasswordActivity, and
 * tapping the user name closes the screen.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.account2.IdentityOtpParam;

import expungecontract.PasswordPresenter;
import expungecontract.PasswordVerifyView;

import app.expunge.VerifyPasswordPresenter;

public class VerifyPasswordFragment extends EvernoteFragment implements PasswordVerifyView, View.OnClickListener {

    private TextView userNameView;
    private EvernoteEditText passwordInput; // for password input

    private TextView confirmButton; // for password


    private TextView forgetPasswordButton;

    private String userName;
    /**
     * Read from the arguments and forwarded unchanged to VerifyUserInfoActivity.
     */
    private IdentityOtpParam expungeParam;

    PasswordPresenter presenter;

    /**
     * One instance for the fragment's lifetime, so onPause unregisters the same object that
     * onResume registered.
     */
    private AuthResultReceiver authReceiver = new AuthResultReceiver();

    private class AuthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored.
            if (intent != null && TextUtils.equals(intent.getAction(), "com.obnevio.action.EXPUNGE_USER_AUTH")) {
                // -1 is the default when the extra is absent and marks a failed authentication,
                // not a user.
                int expungeUserId = intent.getIntExtra("expunge_user_auth_user_id_extra", -1);
                // The id must equal the signed-in account's id. For example, extra 42 with account
                // 42 proceeds, while 17 shows dialog 6 with the current-account-only message.
                if (expungeUserId == getAccount().getUserId()) {
                    openVerifyUserInfo();
                }
                else if (expungeUserId != -1) {
                    showError(R.string.expunge_user_current_account_only, 6);
                }
                else {
                    // The error text is compared against this app's own localized strings. A null
                    // or unmatched text keeps the generic auth-issue message. For example, text
                    // equal to invalid_password maps to expunge_user_invalid_password.
                    String error = intent.getStringExtra("error");
                    int resId = R.string.expunge_user_auth_issue;
                    if (error != null) {
                        if (getString(R.string.invalid_username).equals(error)) {
                            resId = R.string.invalid_username;
                        }
                        else if (getString(R.string.invalid_password).equals(error)) {
                            resId = R.string.expunge_user_invalid_password;
                        }
                        else if (getString(R.string.version_unsupported_dlg).equals(error)) {
                            resId = R.string.version_unsupported_dlg;
                        }
                    }
                    showError(resId, 5);
                }
            }
        }
    }


    @Override
    public String getToolbarTitle() {
        return getString(R.string.expunge_user);
    }

    public String getPassword() {
        // Not trimmed, so leading or trailing spaces stay part of the password; "" when the field
        // is empty or missing.
        return passwordInput != null && !TextUtils.isEmpty(passwordInput.getText()) ? passwordInput.getText().toString() : "";
    }
    public String getUserName() {
        // Has no null check, so it may only be called after onCreateView has set userNameView.
        return userNameView.getText().toString();
    }

    public void openVerifyUserInfo() {
        Context context = getContext();
        IdentityOtpParam expungeParam = this.expungeParam;
        int flags = VerifyUserInfoActivity.INITIAL_STATE;
        Intent intent = new Intent(context, VerifyUserInfoActivity.class);
        // Uses the same key the param was read from in onCreateView.
        intent.putExtra("expunge_user_param_extra", expungeParam);
        startActivity(intent);
    }

    public void showError(@StringRes int errorMsgId, int diagId) {
        // The dialog id is given first and the message as the extra, which buildDialog uses for
        // ids 5 and 6.
        betterShowDialog(diagId, errorMsgId);
        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    @Override
    public Dialog buildDialog(final int id, int extra) {
        switch (id) {
            case 5:
            case 6:
                // Ids 5 and 6 share one dialog. A positive extra is the message, and 0 or less
                // falls back to password_doesnt_match.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(extra > 0 ? extra : R.string.password_doesnt_match)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        }).create();
        }
        return super.buildDialog(id, extra);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm: {
                ((VerifyPasswordPresenter) presenter).submitReauthentication();
                break;
            }
            case R.id.tv_forget_password: {
                startActivity(new Intent(mActivity, ResetPasswordActivity.class));
                break;
            }
            case R.id.tv_user_name: {
                finishActivity();
                break;
            }
            default:
                // Any other view id is handled by the base class.
                super.onClick(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.expunge_user_verify_password, container, false);

        presenter = new VerifyPasswordPresenter(getContext(), this);

        // Without arguments both fields stay null and fail the checks below.
        if (getArguments() != null) {
            userName = getArguments().getString("user_name_extra");
            expungeParam = (IdentityOtpParam) getArguments().getSerializable("expunge_user_param_extra");
        }

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showShortResource(R.string.invalid_account);
            // Finishing does not return early: the view below is still inflated, wired and
            // returned.
            finishActivity();
        }

        // The identity and its type must both be present for the later expunge step.
        if (expungeParam == null || TextUtils.isEmpty(expungeParam.getIdentity()) || TextUtils.isEmpty(expungeParam.getIdentityType())) {
            ToastUtils.showShortResource(R.string.invalid_account);
            finishActivity();
        }

        setToolbar((Toolbar)root.findViewById(R.id.toolbar));

        userNameView = root.findViewById(R.id.tv_user_name);
        passwordInput = root.findViewById(R.id.et_password);
        confirmButton = root.findViewById(R.id.tv_confirm);
        forgetPasswordButton = root.findViewById(R.id.tv_forget_password);

        userNameView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        // Both listeners get this fragment.
        passwordInput.setOnKeyListener(new PasswordKeyListener(this));

        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));

        // Shows the name passed in the arguments. getUserName later reads it back from this view.
        userNameView.setText(userName);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so auth results are handled only while this
        // screen is in the foreground.
        mActivity.unregisterReceiver(authReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("com.obnevio.action.EXPUNGE_USER_AUTH");
        // Not exported, so only broadcasts from within this app can deliver auth results. Before
        // API 33 the flag is ignored, so the app's signature permission guards the receiver there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) mActivity.registerReceiver(authReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else mActivity.registerReceiver(authReceiver, intentFilter, "com.obnevio.oldEverTask.android.permission.APP_EVENT", null);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}
