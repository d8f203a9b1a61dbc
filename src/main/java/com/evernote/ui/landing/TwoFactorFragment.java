/*
 * Runs the two-step verification stage of login as a dialog fragment. onCreate reads the username,
 * user id, reauth flag, hint and token payload; onCreateDialog builds the code-entry dialog;
 * submitTwoFactorCode enqueues a COMPLETE_TWO_FACTOR job on the background service. The outcome
 * returns through handleLoginResult, which reports errors through alert dialog 2177 or 2178,
 * passing their text via the activity's msDialogMessage, which buildDialog reads and the dialog
 * buttons clear. The help link opens a web page carrying the session token and, on return, changes
 * the instructions. A destroyed flag guarded by lock keeps late results from touching the UI after
 * onDestroy.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.state.State;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * Two-factor authentication dialog that asks the user for a verification code
 * and sends it to {@link EvernoteService}, or shows the error cases.
 */
public class TwoFactorFragment<T extends BetterFragmentActivity & AuthFlowHost>
        extends BaseAuthFragment<T>
        implements LoginResultHandler {

    protected static final Logger2 LOG = Logger2.getLogger(TwoFactorFragment.class);


    public TwoFactorFragment() {
        // Initializes the shared bootstrap manager
        BootstrapManager.getInstance();
    }

    /**
     * Read from the arguments and forwarded unchanged in the completion intent.
     */
    private String tokenPayload;

    @State
    protected String mUsername;
    @State
    protected int mUserId;
    /**
     * Boxed Boolean; onCreate assigns it on first creation from the arguments or the host intent.
     */
    @State
    protected Boolean mReauth;
    @State
    protected String mTwoFactorHint;

    private EditText codeField;
    private TextView needHelpView;
    private ViewGroup rootView;
    private TextView instructionText;
    private boolean dialogSuppressed;


    public boolean isDialogSuppressed() {
        return dialogSuppressed;
    }

    /**
     * Only a click on the need_help view opens the help page; other view ids do nothing.
     */
    private View.OnClickListener needHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.need_help:
                    openTwoStepHelp();
                    break;
            }
        }
    };

    /**
     * Opens the help page only when a non-null auth token comes from an unexpired two-factor
     * session; otherwise the timeout text goes to dialog 2177, shown now if resumed or deferred
     * through mShouldShowDialog.
     */
    protected void openTwoStepHelp() {
        AccountInfo2 accountInfo = Global2.accountManager().getAccount().getInfo();
        String helpUrl = "";
        // Logged in, the account's service URL is the base; logged out, the base is https plus the
        // selected bootstrap profile's service host.
        if (Global2.accountManager().isLoggedIn()) {
            helpUrl = (accountInfo).getServiceUrl();
        } else {
            BootstrapSession.BootstrapResult bs = BootstrapManager.getInstance().getBootstrapWrapper();

            // A missing result, info or profile list, or an empty list, all lead to the same
            // network-unreachable error in dialog 2178.
            if (bs == null || bs.getBootstrapInfo() == null || bs.getBootstrapInfo().getProfiles() == null
                    || bs.getBootstrapInfo().getProfiles().size() == 0) {
                LOG.warn("needHelp:: No valid Bootstrap info", null);
                activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
                activity.betterShowDialog(2178);
                return;
            }

            helpUrl = (new StringBuilder()).append("https://").append(BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost()).toString();
        }

        String authToken = null;
        EvernoteSession session = null;
        // Any failure getting the session or token is logged and leaves authToken null, which
        // routes to the timeout message below.
        try {
            session = EvernoteService.getLoginSession();
            authToken = session.getAuthenticationToken();
        } catch (Exception e) {
            LOG.warn("needHelp::", e);
        }

        if (authToken != null && session != null && !session.isTwoFactorAuthTokenExpired()) {
            String releaseProperty = ServiceUrls.releaseProperty;

            helpUrl += "/TwoStepHelp.action";

            Uri uri = Uri.parse(helpUrl + "?auth=" + Uri.encode(authToken));
            Intent intent = WebActivity.createUrlIntent(activity, uri);
            // Request code 494 makes onActivityResult update the instructions after the page
            // closes.
            startActivityForResult(intent, 494);
            Tracker2.trackPageView("/twoFactorAuthHelp");
        } else {
            activity.msDialogMessage = activity.getString(R.string.two_factor_time_out_text);
            activity.mCurrentDialog = 2177;
            if (resumed) {
                activity.betterShowDialog(activity.mCurrentDialog);
            } else {
                activity.mShouldShowDialog = true;
            }
        }
    }

    @Override
    public int getDialogId() {
        return 2175;
    }

    public void setDialogSuppressed(boolean dialogSuppressed) {
        this.dialogSuppressed = dialogSuppressed;
    }

    /**
     * Returns false and shows nothing for a null message. Text equal to the permission-denied,
     * timeout or linking-conflict strings selects dialog 2177, whose only button closes the whole
     * step; any other text selects 2178, which also offers help. A timeout message, for example,
     * gives 2177.
     */
    public boolean showLoginError(String errorMessage) {
        if (errorMessage != null) {
            boolean isPermDenied = errorMessage.equals(activity.getString(R.string.two_factor_perm_denied_text))
                    || errorMessage.equals(activity.getString(R.string.two_factor_time_out_text))
                    || errorMessage.equals(activity.getString(R.string.sso_associate_conflict));
            activity.msDialogMessage = errorMessage;
            activity.mCurrentDialog = isPermDenied ? 2177 : 2178;
            if (resumed) {
                activity.betterShowDialog(activity.mCurrentDialog);
            } else {
                activity.mShouldShowDialog = true;
            }
            return true;
        }
        return false;
    }

    /**
     * A blank code or an offline device shows dialog 2178 and stops before anything is sent.
     * Otherwise a progress dialog appears and the code with the user fields goes to the service
     * queue; the result comes back later through handleLoginResult.
     */
    protected void submitTwoFactorCode() {
        String code = codeField.getText().toString();

        if (TextUtils.isEmpty(code)) {
            activity.msDialogMessage = activity.getString(R.string.two_factor_blank_security_code);
            activity.betterShowDialog(2178);
            return;
        }

        if (NetworkUtils.isOffline(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            activity.betterShowDialog(2178);
            return;
        }


        ((AuthFlowHost) activity).showGenericProgressDialog();
        Intent intent = new Intent("com.obnevio.action.COMPLETE_TWO_FACTOR");
        intent.putExtra("two_factor_code", code);
        intent.putExtra("username", mUsername);
        intent.putExtra("userid", mUserId);
        intent.putExtra("reauth", mReauth);
        intent.putExtra("token_payload", tokenPayload);
        int jobId = EvernoteService.JOB_ID;
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    @Override
    public Dialog buildDialog(int id) {
        // Both dialogs render msDialogMessage as HTML and return null when it is null, so the
        // message must be set before the id is shown. Each button and cancel path removes the
        // dialog and clears the message so a rebuild cannot show stale text.
        switch (id) {
            case 2178: {
                if (activity.msDialogMessage == null) {
                    return null;
                }

                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.two_factor_auth_invalid_title)
                        .setMessage(Html.fromHtml(activity.msDialogMessage))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.betterRemoveDialog(2178);
                                activity.msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.betterRemoveDialog(2178);
                                activity.msDialogMessage = null;
                            }
                        })
                        .setNeutralButton(R.string.two_factor_need_help, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The help page is opened before this error dialog is removed.
                                openTwoStepHelp();

                                activity.betterRemoveDialog(2178);
                                activity.msDialogMessage = null;
                            }
                        })
                        .create();
            }

            case 2177: {
                if (activity.msDialogMessage == null) {
                    return null;
                }

                return
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.two_factor_auth_invalid_title)
                                .setMessage(Html.fromHtml(activity.msDialogMessage))
                                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.betterRemoveDialog(2177);
                                        activity.msDialogMessage = null;
                                        // Also dismisses this fragment's own code-entry dialog,
                                        // ending the two-factor step.
                                        getDialog().dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        activity.betterRemoveDialog(2177);
                                        activity.msDialogMessage = null;
                                        getDialog().dismiss();
                                    }
                                })
                                .create();

            }
        }
        return null;
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String message = intent.getStringExtra("error");
        LOG.debug("handleLoginStatus()::result=" + result + " mesg=" + message, null);
        // Checked under the same lock onDestroy uses to set the flag, so nothing below runs for a
        // destroyed fragment.
        synchronized (lock) {
            if (destroyed) {
                return false;
            }
        }
        // All dialogs, including the progress dialog from submitting, are removed before any error
        // is shown.
        activity.betterRemoveAllDialogs();
        activity.mCurrentDialog = null;
        switch (result) {
            case 1:
            case 4:
            case 5:
                return false;
            default:
                return showLoginError(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 494:
                // After the help page the instructions and hint switch to their post-web-page
                // text; an AUTH_EXPIRED extra then triggers the timeout error.
                instructionText.setText(activity.getString(R.string.two_factor_text_after_webview));
                codeField.setHint(activity.getString(R.string.two_factor_verification_code));
                if (data != null) {
                    boolean expired = data.getBooleanExtra("AUTH_EXPIRED", false);
                    if (expired) {
                        showLoginError(activity.getString(R.string.two_factor_time_out_text));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // Read on every creation, unlike the @State fields below.
            tokenPayload = args.getString("token_payload");
        }

        if (savedInstanceState == null) {
            mUsername = activity.getIntent().getStringExtra("username");
            mUserId = activity.getIntent().getIntExtra("userid", 0);
            // With arguments present reauth comes from them, defaulting to false if the key is
            // absent; the host intent is used only when there are no arguments.
            mReauth = args != null ?
                    args.getBoolean("reauth", false) : activity.getIntent().getBooleanExtra("reauth", false);
            mTwoFactorHint = activity.getIntent().getStringExtra("two_factor_hint");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.two_factor_title);

        rootView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.landing_two_factor_fragment, null);
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.yxcommon_day_ffffff));

        codeField = (EditText) rootView.findViewById(R.id.code);
        needHelpView = (TextView) rootView.findViewById(R.id.need_help);
        needHelpView.setOnClickListener(needHelpClickListener);
        needHelpView.setPaintFlags(needHelpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        instructionText = (TextView) rootView.findViewById(R.id.two_factor_text);
        // With a hint, the SMS instruction text replaces the layout's default.
        if (!TextUtils.isEmpty(mTwoFactorHint)) {
            String hintMessage = activity.getString(R.string.two_factor_text_sms, mTwoFactorHint);
            instructionText.setText(hintMessage);
        }

        alertDialogBuilder.setView(rootView);

        // This listener is replaced in the OnShowListener below once the dialog is shown.
        alertDialogBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                submitTwoFactorCode();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears any pending error text and closes the code dialog.
                activity.msDialogMessage = null;
                getDialog().dismiss();

                try {
                    Activity currentActivity = getHostActivity();
                    if (currentActivity != null && !currentActivity.isFinishing() && currentActivity instanceof QuickLoginActivity) {
                        QuickLoginActivity quickLoginActivity = (QuickLoginActivity) currentActivity;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        final Dialog dialog = alertDialogBuilder.create();
        // Touches outside the dialog don't dismiss it, so the step ends only through a button or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        // Replacing the positive button's listener after show bypasses AlertDialog's own handler,
        // which would dismiss the dialog; a blank or failed code therefore leaves the dialog open
        // for another try.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitTwoFactorCode();
                        }
                    });
                }
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog() && getDialog() != null) {
            // Let the dialog window resize when the soft keyboard is shown
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((AuthFlowHost) activity).setCurrentFragment(null);

        // Set under lock so handleLoginResult, which checks it under the same lock, stops acting
        // after this point.
        synchronized (lock) {
            destroyed = true;
        }

        LOG.debug("onDestroy()", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/twoFactorAuth");
        ((AuthFlowHost) activity).setCurrentFragment(this);
    }
}
