/*
 * Walks a signed-in user through linking an invited contact to their account and reports the
 * outcome to the caller through setResult. onCreate reads the token, service URL, invite info and
 * registered email from the launch intent. With several accounts it first opens an account picker
 * and resumes in onActivityResult; otherwise it calls startFlow directly. startFlow takes the
 * invite info from the intent for the claim flow or fetches it for the two task flows, then
 * shouldLinkAccount chooses between prompting through showInviteInfo and linking at once.
 * linkContact claims on a worker thread and ends through finishFlow or finish, while posted
 * main-thread work checks the destroyed flag first.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global2;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import errors.ClaimAlreadyLinkedException;
import logging.Logger2;
import app.account.ContactType;

/**
 * Links the contact of a message invite to the signed-in account.
 */
public class ClaimContactActivity extends ENActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final Logger2 LOG = Logger2.create(ClaimContactActivity.class);

    /**
     * Read from FLOW_TYPE_EXTRA; a missing extra reads as 0 and falls to startFlow's default
     * branch.
     */
    public static final int FLOW_TYPE_CLAIM_CONTACT = 1;
    public static final int FLOW_TYPE_START_MESSAGE_TASK = 2;
    public static final int FLOW_TYPE_START_NOTEBOOK_TASK = 3;

    public static final String INVITE_TOKEN_EXTRA = "INVITE_TOKEN_EXTRA";
    public static final String INVITE_SERVICE_URL_EXTRA = "INVITE_SERVICE_URL_EXTRA";
    public static final String FLOW_TYPE_EXTRA = "FLOW_TYPE_EXTRA";
    public static final String REGISTERED_EMAIL_EXTRA = "REGISTERED_EMAIL_EXTRA";
    public static final String MSG_INVITE_INFO_EXTRA = "MSG_INVITE_INFO_EXTRA";
    protected String inviteToken;
    /**
     * volatile so a value written on one thread is seen by reads on another; set in onCreate from
     * the launch extras.
     */
    protected volatile MessageInviteInfo inviteInfo;

    /**
     * Error codes put into the result extra when the result is RESULT_CANCELED.
     */
    public static final int RESULT_DECLINE_CONTACT = RESULT_FIRST_USER;
    /**
     * With RESULT_FIRST_USER equal to 1, these codes are 1, 3, 4 and 5; they travel in
     * ERROR_CODE_RESULT_EXTRA, as does ERROR_NO_NETWORK, which is 2.
     */
    public static final int RESULT_ALREADY_LINKED = RESULT_FIRST_USER + 2;
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 3;
    public static final int RESULT_NO_SYNC_CANNOT_DISPLAY = RESULT_FIRST_USER + 4;

    public static final String ERROR_CODE_RESULT_EXTRA = "ERROR_CODE_RESULT_EXTRA";
    public static final int ERROR_NO_NETWORK = 2;

    private static final int ACCOUNT_PICKER_REQUEST_CODE = 101;

    /**
     * Bound to the main looper in onCreate; callbacks post their view work through it.
     */
    protected Handler handler;
    /**
     * Set at the end of onDestroy; each posted runnable checks it and returns so no view work runs
     * after destruction.
     */
    protected boolean destroyed;

    /**
     * Compared against an email invite's contact; filled from the logged-in account in startFlow
     * when the launch extra is empty.
     */
    protected String registeredEmail;

    private int flowType;

    private String serviceUrl;

    private View rootView;
    private TextView messageText;
    private View blueTop;
    private TextView joinButton;
    private TextView signedInText;
    private TextView dontJoinButton;
    private TextView joinInText;
    private ImageView blueIcon;
    private ProgressDialog progressDialog;

    /**
     * A subclass may supply another layout, but it must contain the ids looked up in onCreate,
     * since views such as blueTop are used without null checks.
     */
    protected int getLayoutId() {
        return R.layout.claim_contact;
    }

    /**
     * Hook for subclasses, called after the views are bound and before the layout is sized; empty
     * here.
     */
    protected void setupViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(getMainLooper());

        inviteToken = getIntent().getStringExtra(INVITE_TOKEN_EXTRA);
        serviceUrl = getIntent().getStringExtra(INVITE_SERVICE_URL_EXTRA);
        inviteInfo = getIntent().getParcelableExtra(MSG_INVITE_INFO_EXTRA);
        registeredEmail = getIntent().getStringExtra(REGISTERED_EMAIL_EXTRA);


        setContentView(getLayoutId());
        rootView = findViewById(R.id.root);

        messageText = (TextView) findViewById(R.id.dude_sent_you_a_chat_at_contact);
        joinButton = (TextView) findViewById(R.id.join_the_chat_button);
        signedInText = (TextView) findViewById(R.id.you_signed_in_as);
        dontJoinButton = (TextView) findViewById(R.id.dont_join_button);
        joinInText = (TextView) findViewById(R.id.join_in_to_tv);
        blueIcon = (ImageView) findViewById(R.id.blue_icon);
        blueTop = findViewById(R.id.blue_top);
        SvgBitmapUtil.setSvgImageToLayoutSize(blueIcon, R.raw.ic_workchat_linkid_agf, this);

        setupViews();

        // This runs before the first layout pass, so the root height is still 0 and the display
        // height is used; onGlobalLayout repeats the check once real sizes exist.
        setupLayoutBasedOnScreenSize();

        flowType = getIntent().getIntExtra(FLOW_TYPE_EXTRA, 0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // With several accounts the picker runs first: the root becomes visible with both buttons
        // hidden, and startFlow waits for onActivityResult. Posting defers the launch until after
        // onCreate returns, and the destroyed check skips it if the activity is already gone.
        if (Global2.accountManager().hasMultipleAccounts()) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (destroyed) {
                        return;
                    }

                    dismissProgress();
                    rootView.setVisibility(View.VISIBLE);

                    joinButton.setVisibility(View.INVISIBLE);
                    dontJoinButton.setVisibility(View.INVISIBLE);

                    AccountPickerActivity.Builder builder = new AccountPickerActivity.Builder();
                    builder.setAccount(getAccount());
                    Intent accountPickerIntent = builder.build();
                    accountPickerIntent.putExtra("EXTRA_SHOW_MODE", 3);
                    startActivityForResult(accountPickerIntent, ACCOUNT_PICKER_REQUEST_CODE);
                }
            });
        } else {
            startFlow();
        }
    }

    private void startFlow() {
        // A blank registered email is replaced by the logged-in account's email, which
        // shouldLinkAccount then compares against the invite.
        if (TextUtils.isEmpty(registeredEmail) && getAccount().isLoggedIn()) {
            registeredEmail = getAccount().getAccountInfo().getEmail();
        }

        switch (flowType) {
            // The claim flow already holds the invite info from the intent. A true from
            // shouldLinkAccount shows the prompt, and false links straight away and finishes with
            // RESULT_OK.
            case FLOW_TYPE_CLAIM_CONTACT:
                trackFlow(inviteInfo);
                if (shouldLinkAccount(registeredEmail, inviteInfo)) {
                    showInviteInfo();
                } else {
                    linkContact(inviteToken, new ResultCallback() {
                        @Override
                        public void onResult(final Object obj) {
                            setResult(RESULT_OK);
                            finishFlow();
                        }
                    });
                }
                break;
            case FLOW_TYPE_START_MESSAGE_TASK:
            case FLOW_TYPE_START_NOTEBOOK_TASK:
                // The task flows fetch the invite info first behind a cancelable progress dialog.
                // The callback chooses between prompt and direct link and posts either choice to
                // the main thread.
                showProgress(getResources().getString(R.string.getting_invite_information), true);
                final ResultCallback injectedResultCallback = new ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        final MessageInviteInfo info = (MessageInviteInfo) obj;

                        trackFlow(info);
                        if (shouldLinkAccount(registeredEmail, info)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (destroyed) {
                                        return;
                                    }

                                    dismissProgress();
                                    showInviteInfo();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (destroyed) {
                                        return;
                                    }

                                    showProgress(getResources().getString(R.string.linking_invite_to_account), true);
                                    linkContact(inviteToken, new ResultCallback() {
                                        @Override
                                        public void onResult(Object obj) {
                                            setResult(RESULT_OK);
                                            finishFlow();
                                        }
                                    });
                                }
                            });
                        }
                    }
                };
                new InviteInfoFetcher(this, inviteToken, injectedResultCallback).start();
                break;
            default:
                // An unknown flow type throws only in development builds; elsewhere the activity
                // finishes with RESULT_OK.
                if (Global2.features().isDevelopmentBuild()) {
                    throw new IllegalStateException("Invalid flow");
                } else {
                    setResult(RESULT_OK);
                    finishFlow();
                }
        }
    }

    /**
     * Once laid out, the root height converted by toDp plus 24 is used; before that, the display
     * height alone. At 440 or below blueTop is hidden. Example: a root converting to 420 gives
     * 444, above 440, so blueTop is shown.
     */
    private void setupLayoutBasedOnScreenSize() {
        int dpHeight;
        if (rootView != null && rootView.getHeight() > 0) {
            dpHeight = NetworkUtils.toDp(rootView.getHeight()) + 24;
        } else {
            dpHeight = NetworkUtils.toDp(NetworkUtils.getDisplayMetrics().heightPixels);
        }

        if (dpHeight <= 440) {
            blueTop.setVisibility(View.GONE);
        } else {
            blueTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message-task flow also opens TaskHomeActivity before finishing; the other flows only
     * finish. The token is saved as consumed on every call here, so paths that call finish()
     * directly do not record it.
     */
    protected void finishFlow() {
        Intent dummyIntent;

        switch (flowType) {
            case FLOW_TYPE_START_MESSAGE_TASK:
                dummyIntent = new Intent("com.obnevio.action.DUMMY_ACTION");
                dummyIntent.setClass(this, TaskHomeActivity.class);

                startActivity(dummyIntent);
                break;
        }

        finish();

        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putString("CONSUMED_INVITE_TOKEN", inviteToken).apply();
    }

    @Override
    public void finish() {
        // Suppresses the exit animation; a later overridePendingTransition call, as the join
        // button makes, replaces this choice.
        overridePendingTransition(0, 0);
        super.finish();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true when the user should be asked first: for an email invite whose contact differs
     * from mailBoxName, and for every SMS invite. A blank mailBoxName, null info, a matching email
     * or any other contact type gives false, which leads to linking without a prompt.
     */
    protected boolean shouldLinkAccount(String mailBoxName, MessageInviteInfo messageInviteInfo) {

        if (TextUtils.isEmpty(mailBoxName)) {
            return false;
        }

        if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.EMAIL.getValue()) {
            return !mailBoxName.equals(messageInviteInfo.contact);
        } else if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.SMS.getValue()) {
            return true;
        }

        return false;
    }

    protected void showInviteInfo() {
        // Without invite info nothing can be shown, so the activity ends after a toast without
        // setting a result.
        if (inviteInfo == null) {
            ToastUtils.showResourceAtGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        dontJoinButton.setVisibility(View.VISIBLE);

        // Email and SMS invites name the contact in the message; LinkedIn and any other type show
        // only the sender's name, each with its own join text.
        if (inviteInfo.contactType == ContactType.EMAIL.getValue()) {
            messageText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.senderName, inviteInfo.contact));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_email));
        } else if (inviteInfo.contactType == ContactType.LINKEDIN.getValue()) {
            messageText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.senderName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_linked_in));
        }else if (inviteInfo.contactType == ContactType.SMS.getValue()) {
            messageText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.senderName, inviteInfo.contact));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_number));
        } else {
            messageText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.senderName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_generic));
        }

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before linking; a failed claim overwrites it with a canceled
                // error result.
                setResult(RESULT_OK);

                showProgress(getResources().getString(R.string.linking_invite_to_account), true);
                linkContact(inviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        dismissProgress();
                        finishFlow();
                        // This runs after finishFlow has called finish(), so the fade replaces the
                        // no-animation transition chosen there.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        });

        signedInText.setText(getResources().getString(R.string.claim_signed_in_as, registeredEmail));
        // ORing the flag keeps the button's existing paint flags while adding the underline.
        dontJoinButton.setPaintFlags(dontJoinButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        dontJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Declining is tracked as a cancel and returns RESULT_DECLINE_CONTACT through
                // finishFlow, so the token is still recorded as consumed.
                trackAssociation(inviteInfo, false);
                setErrorResult(RESULT_CANCELED, RESULT_DECLINE_CONTACT);
                finishFlow();
            }
        });
    }

    /**
     * The claim runs on a background thread. The callback is invoked only when the claim succeeds;
     * error paths finish the activity themselves.
     */
    protected void linkContact(final String token, final ResultCallback resultCallback) {
        // The attempt is tracked as an association before the claim runs, whatever its outcome.
        trackAssociation(inviteInfo, true);
        new Thread() {
            @Override
            public void run() {
                // A logged-out account ends with a toast and plain finish(), without setting a
                // result or recording the token.
                if (!getAccount().isLoggedIn()) {
                    ToastUtils.showResourceAtGravity(R.string.please_log_in, Toast.LENGTH_SHORT, 0);
                    finish();
                    return;
                }

                try {
                    // Java requires the narrower catches below to come before the general
                    // Exception clause.
                    ActivityUtil.getClient(getAccount())
                            .claimContact(getAccount().getAccountInfo().getUserId(), token);
                } catch (com.evernote.thrift.transport.TTransportException e) {
                    LOG.error("linkContactAsync", e);
                    // A transport failure while the network is unreachable reports
                    // ERROR_NO_NETWORK and calls finish(), so the token is not recorded; with the
                    // network up it becomes RESULT_ERROR through finishFlow.
                    if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        setErrorResult(RESULT_CANCELED, ERROR_NO_NETWORK);
                        ToastUtils.showResourceAtGravity(R.string.error_network_claim_contact, Toast.LENGTH_SHORT, 0);
                        finish();
                    } else {
                        setErrorResult(RESULT_CANCELED, RESULT_ERROR);
                        ToastUtils.showResourceAtGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                        finishFlow();
                    }
                    return;
                } catch (ClaimAlreadyLinkedException e) {
                    LOG.error("linkContactAsync", e);
                    setErrorResult(RESULT_CANCELED, RESULT_ALREADY_LINKED);

                    ToastUtils.showResourceAtGravity(R.string.already_linked, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                } catch (Exception e) {
                    LOG.error("linkContactAsync", e);
                    setErrorResult(RESULT_CANCELED, RESULT_ERROR);
                    ToastUtils.showResourceAtGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                }

                // Reached only after a successful claim; the callback runs on this worker thread.
                resultCallback.onResult(null);
            }
        }.start();
    }

    /**
     * Only RESULT_CANCELED carries ERROR_CODE_RESULT_EXTRA; any other code is set with no data and
     * errorCode is dropped. Example: (RESULT_CANCELED, RESULT_ALREADY_LINKED) puts 3 in the extra.
     */
    protected void setErrorResult(int resultCode, int errorCode) {
        Intent result = new Intent();
        if (resultCode == RESULT_CANCELED) {
            result.putExtra(ERROR_CODE_RESULT_EXTRA, errorCode);
            setResult(RESULT_CANCELED, result);
        } else {
            setResult(resultCode);
        }
    }

    protected void showProgress(String message, boolean cancelable) {
        // The previous dialog is dismissed first, so progressDialog refers only to the latest one.
        dismissProgress();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new ClaimContactCancelListener(this));
        progressDialog = dialog;
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACCOUNT_PICKER_REQUEST_CODE: {
                // A null result keeps the current account; otherwise a different picked account
                // becomes current both globally and for this activity. Either way the root is
                // hidden again and the flow starts.
                if (data != null) {
                    if (Global2.accountManager().isForOtherAccount(data, getAccount())) {
                        Account account = Global2.accountManager().getAccountFromIntent(data);
                        Global2.accountManager().setCurrentAccount(account);
                        setAccount(account, false);
                    }
                }
                rootView.setVisibility(View.INVISIBLE);
                startFlow();

                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                String dlgUsTemplate;
                // A serviceUrl containing either substring picks the yxbj_chinese_service label,
                // and anything else, null included, picks the other; both fill the same template
                // with the label and the URL.
                if (serviceUrl != null && (serviceUrl.contains("obnevio") || serviceUrl.contains("china"))) {
                    String China_Service = getResources().getString(R.string.yxbj_chinese_service);
                    dlgUsTemplate = getResources().getString(R.string.cant_display_chat_body, China_Service, serviceUrl);
                } else {
                    String International = getResources().getString(R.string.evernote_international);
                    dlgUsTemplate = getResources().getString(R.string.cant_display_chat_body, International, serviceUrl);
                }

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.cant_display_chat)
                        .setMessage(dlgUsTemplate)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Removing the dialog means it is rebuilt on the next request;
                                // confirm and cancel both end with RESULT_NO_SYNC_CANNOT_DISPLAY
                                // through finishFlow.
                                removeDialog(1);
                                setErrorResult(RESULT_CANCELED, RESULT_NO_SYNC_CANNOT_DISPLAY);
                                finishFlow();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                setErrorResult(RESULT_CANCELED, RESULT_NO_SYNC_CANNOT_DISPLAY);
                                finishFlow();
                            }
                        }).create();

        }
        // Any id other than 1 has no dialog.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any progress dialog and detaches the layout listener added in onCreate; destroyed
        // is then set so runnables still queued on the handler do nothing.
        dismissProgress();

        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        destroyed = true;
    }

    @Override
    public void onGlobalLayout() {
        setupLayoutBasedOnScreenSize();
    }

    /**
     * Page views are recorded only for email and SMS invites; other types and null record nothing.
     */
    protected void trackFlow(MessageInviteInfo messageInviteInfo) {
        if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.EMAIL.getValue()) {
            Tracker2.trackPageView("/associate_email");
        } else if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.SMS.getValue()) {
            Tracker2.trackPageView("/associate_phone");
        }
    }

    protected void trackAssociation(MessageInviteInfo messageInviteInfo, boolean isAssociate) {
        // Uses the same contact-type rule as trackFlow; the action separates a link attempt from a
        // decline.
        final String action = isAssociate ? "associate" : "cancel";
        if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.EMAIL.getValue()) {
            Tracker2.trackEvent(
                    "workChat",
                    "associate_email",
                    action,
                    0L
            );
        } else if (messageInviteInfo != null && messageInviteInfo.contactType == ContactType.SMS.getValue()) {
            Tracker2.trackEvent(
                    "workChat",
                    "associate_phone",
                    action,
                    0L
            );
        }
    }

    /**
     * obj carries the fetched invite info for InviteInfoFetcher callers and is null when
     * linkContact reports success.
     */
    protected interface ResultCallback {

        void onResult(Object obj);
    }
}
