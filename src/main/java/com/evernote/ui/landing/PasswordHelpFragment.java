/*
 * Builds the sign-in help dialog, which has an underlined customer-support link, a reset or
 * forgot-password button and a sign-out button. LandingAuthHelper.hasLostAuthToken() picks the
 * positive button's label when the dialog is built. It is checked again on click: when true, the
 * reset web page opens for the current account's username; otherwise resetPassword() runs. The
 * support link builds the account's support URL with app and user query parameters and opens it in
 * WebActivity. A request-code-1 RESULT_OK return closes the dialog.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import logging.Logger2;
import app.props.BuildProperties;
import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.oldEverTask.R;

public class PasswordHelpFragment<T extends BetterFragmentActivity & AuthFlowHost> extends BaseAuthFragment<T> {

    private static final Logger2 logger = new Logger2("ResetPasswordFragment", null);

    private TextView supportLink;
    private View dialogView;

    /**
     * Dispatches on the clicked view's id; only landing_support_link triggers an action.
     */
    private View.OnClickListener supportLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.landing_support_link:
                    openCustomerSupport();
                    break;
            }
        }
    };

    /**
     * Hands sign-out to the host activity's logoutAction; the negative dialog button calls this.
     */
    protected void logout() {
        this.activity.logoutAction();
    }

    protected void openCustomerSupport() {
        // The event is tracked before the account info is read and the page is opened.
        Tracker2.trackEvent("internal_android_show", this.activity.getGAName(), "/customer_support", 0);

        AccountInfo2 info = this.getAccount().getInfo();

        String accountUsername = info.getUsername();

        // buildUpon keeps whatever the support URL already has and appends three encoded
        // parameters, for example "...?application=EvernoteAndroid&application_version=<build
        // revision>&requestor_username=<account username>".
        Uri url = Uri.parse(info.getSupportUrl()).buildUpon()
                .appendQueryParameter("application", "EvernoteAndroid")
                .appendQueryParameter("application_version", BuildProperties.getInstance(Evernote.getAppContext()).getInfo(BuildProperties.InfoKey.REVISION))
                .appendQueryParameter("requestor_username", accountUsername)
                .build();

        Intent intent = WebActivity.createUrlIntent(this.activity, url);
        // Asks WebActivity to fit the support page to the view.
        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK closes the dialog; every result is still passed on to
        // super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getDialog().dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super.onCreateDialog is called, but the dialog returned is the AlertDialog built here.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.sign_in);
        final LayoutInflater inflater = this.activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.landing_password_help_fragment, null);

        supportLink = (TextView) dialogView.findViewById(R.id.landing_support_link);
        supportLink.setOnClickListener(supportLinkClickListener);
        // ORs in the underline flag so that any paint flags already set are kept.
        supportLink.setPaintFlags(supportLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // The lost-token check runs here for the label and again inside onClick to choose the
        // action.
        builder.setPositiveButton(
                LandingAuthHelper.hasLostAuthToken() ? R.string.reset_password : R.string.forgot_password_q,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (LandingAuthHelper.hasLostAuthToken()) {
                            launchResetPasswordWebActivity(getAccount().getInfo().getUsername());
                        } else {
                            resetPassword();
                        }
                    }
                });
        builder.setNegativeButton(R.string.sign_out, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                logout();
            }
        });
        AlertDialog theDialog = builder.create();
        // Taps outside do not close the dialog, while the back key still cancels it because the
        // builder was made cancelable.
        theDialog.setCanceledOnTouchOutside(false);
        return theDialog;
    }


    @Override
    public int getDialogId() {
        return 0;
    }
}
