/*
 * Shows a dialog that either asks the user to confirm the account email or, when sharing by email
 * with an unverified address, to verify it; both modes also offer changing the address.
 * isEmailConfirmDue is the static check for whether confirmation is due, refreshing the user data
 * when needed. onCreate picks the mode from the share extra and the verification state, then sets
 * texts and listeners before bindViews. Verification emails are sent on a background thread that
 * posts results to the UI. Password setup goes through startActivityForResult with request codes 1
 * and 2, which onActivityResult routes back.
 */
package com.evernote.messages;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.CustomDialogActivity;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import errors.ErrorCode;
import errors.EvernoteApiException;

import java.util.concurrent.TimeUnit;

public class EmailConfirmActivity extends CustomDialogActivity
{
    public static final int DEFAULT_MODE = 0;

    /**
     * Confirmation is due once the last confirm is more than 183 days old.
     */
    private static final long CONFIRM_INTERVAL_MS = TimeUnit.DAYS.toMillis(183);

    protected static final Logger2 LOGGER = Logger2.getLogger(EmailConfirmActivity.class);

    protected int share_mode; // share mode from the launching intent, -1 when not sharing.

    protected boolean confirmMode; // true for the confirmation dialog, false for the verification dialog.


    /**
     * Returns true if it is time to ask the user to confirm their email address.
     *
     * @param check if true will refresh the user from the server first
     *
     * @return true when it is time to show the dialog.
     */
    public static boolean isEmailConfirmDue(@NonNull Account account, boolean check)
    {
        // Accounts without valid credentials are never asked.
        if (!account.hasValidCredentials()) {
            return false;
        }

        AccountInfo2 accInfo = account.getSession();
        // Refresh the cached user when asked to or when no confirm date is known
        if (check || accInfo.getLastEmailConfirm() < 0) {
            // Any failure while syncing is logged and swallowed; the due check below then uses
            // whatever date is stored.
            try {
                // The cached user is tried first. The server is asked only when syncEmailConfirm
                // returns false.
                if (!accInfo.syncEmailConfirm(EvernoteSession.getCachedUser(account.getUserId()), true)) {
                    accInfo.syncEmailConfirm(EvernoteService.getSession2(Evernote.getAppContext(), accInfo)
                            .refreshUser(), true);
                }

            } catch (Exception e) {
                LOGGER.error("failed to retrieve last email confirm date", e);
            }
        }

        // A negative date, such as one still unknown after a failed refresh, always gives false.
        // Example: a confirm 200 days ago exceeds 183 days and returns true; one 100 days ago
        // returns false.
        return accInfo.getLastEmailConfirm() >= 0 &&
                (System.currentTimeMillis() - accInfo.getLastEmailConfirm()) > CONFIRM_INTERVAL_MS;
    }

    /**
     * Posts through runOnUiThread so the background sender thread can call it. It hides the
     * spinner and the two-button row and leaves a single OK button that finishes the activity.
     */
    protected void showErrorAndClose(final String errorText)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.progress_spinner).setVisibility(View.GONE);

                Button actionButton = (Button) findViewById(R.id.action_button);
                actionButton.setText(R.string.ok);
                actionButton.setVisibility(View.VISIBLE);

                actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
                findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

                TextView message = (TextView) findViewById(R.id.message);
                message.setText(errorText);
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; the sender thread posts it there.
     * It swaps in the verify title and shows the sent message with the account email.
     */
    protected void showVerificationSent()
    {
        titleView.setText(R.string.email_verify_dialog_title);
        findViewById(R.id.progress_spinner).setVisibility(View.GONE);

        Button actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setText(R.string.ok);
        actionButton.setVisibility(View.VISIBLE);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);
        String textWithEmail = String.format(getString(R.string.email_verify_dialog_text),
                getAccount().getSession().getEmail());
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(textWithEmail);
    }

    /**
     * Opens the change-email page under the session's service URL in WebActivity, fitted to the
     * view, and finishes this dialog.
     */
    private void openChangeEmailPage()
    {
        Tracker2.trackPage("/emailUpdate");

        String base_url = getAccount().getSession().getServiceUrl();
        String change_email_url = base_url + "/secure/ChangeEmail.action";
        Intent intent = WebActivity.createUrlIntent(this, Uri.parse(change_email_url));
        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(intent);
        finish();
    }

    /**
     * Accounts that must first set a password go to UserSetupActivity with request code 2;
     * onActivityResult opens the change-email page after an OK result.
     */
    protected void startEmailUpdate()
    {
        // if this user doesn't have a password, have them set one first
        if (getAccount().getSession().shouldPromptForPassword()) {
            startActivityForResult(new Intent(this, UserSetupActivity.class), 2);
        } else {
            openChangeEmailPage();
        }
    }

    /**
     * Shows the sending message and spinner before branching, so the password-setup path also
     * leaves the dialog in that state until the result returns.
     */
    protected void sendVerificationEmail(boolean allowSetup)
    {
        ((TextView) findViewById(R.id.message)).setText(R.string.email_conf_dialog_sending_email);
        findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

        // Request code 1 comes back as sendVerificationEmail(false) on OK, so the password prompt
        // is not shown twice.
        if (allowSetup && getAccount().getSession().shouldPromptForPassword()) {
            // if this user doesn't have a password, have them set one first
            startActivityForResult(new Intent(this, UserSetupActivity.class), 1);
        } else {
            // Network calls run on a new thread, and every outcome ends in either
            // showVerificationSent or showErrorAndClose on the UI thread.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try {
                        // The email is sent only when the address is not yet verified; otherwise
                        // the already-verified error is shown.
                        if (!getAccount().getSession().isEmailVerified()) {
                            EvernoteSession loader = EvernoteService.getSession2(Evernote.getAppContext(),
                                    getAccount().getSession());
                            loader.sendVerificationEmail();
                            // Refreshes the user after sending, before the UI is updated.
                            loader.refreshUser();
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showVerificationSent();
                                }
                            });
                        } else {
                            LOGGER.error("verifyEmail()::email address already verified, not sending", null);
                            // Called directly from the worker thread, since showErrorAndClose does
                            // its own posting to the UI thread.
                            showErrorAndClose(getString(R.string.email_conf_dialog_error_already_verified));
                        }
                    } catch (EvernoteApiException e) {
                        LOGGER.error("error verifying email", e);
                        // Rate limiting gets its own message; all other API and general errors
                        // share the generic one.
                        if (e.getErrorCode() == ErrorCode.RATE_LIMIT_REACHED) {
                            showErrorAndClose(getString(R.string.email_conf_dialog_error_confirming_email_limit));
                        } else {
                            showErrorAndClose(getString(R.string.email_conf_dialog_error_confirming_email));
                        }
                    } catch (Exception e) {
                        LOGGER.error("error verifying email", e);
                        showErrorAndClose(getString(R.string.email_conf_dialog_error_confirming_email));
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Any result other than RESULT_OK closes the dialog. Request 1 resends without the password
     * check, request 2 opens the change-email page, and other codes do nothing further.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
        LOGGER.debug("onActivityResult() request: " + request + " result: " + result, null);

        if (result != RESULT_OK) {
            finish();
            return;
        }

        if (request == 1) {
            sendVerificationEmail(false);
        } else if (request == 2) {
            openChangeEmailPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Checked first, so nothing is built for accounts without valid credentials.
        if (!getAccount().hasValidCredentials()) {
            LOGGER.info("Not Active Account, won't show", null);
            finish();
            return;
        }

        layoutId = R.layout.confirm_email_dialog_layout;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, meaning not sharing; with no intent at all, share_mode
            // keeps its field default of 0.
            share_mode = intent.getIntExtra("EXTRA_MODE_SHARE_VIA_EMAIL", -1);
        }

        // Example: share_mode 1 with an unverified email gives verification mode; share_mode -1 or
        // a verified email gives confirmation mode.
        confirmMode = share_mode == -1 || getAccount().getSession().isEmailVerified();

        if (confirmMode) {
            Tracker2.sendEventWithValue("email_check", "confirmation_dialog", "show_dialog", 0);
            Tracker2.trackPage("/emailConfirmation");
            titleText = getString(R.string.email_conf_dialog_title);
            positiveText = getString(R.string.email_conf_dialog_confirm);
        } else {
            Tracker2.sendEventWithValue("email_check", "verification_dialog", "show_dialog", 0);
            Tracker2.trackPage("/emailVerification");
            titleText = getString(R.string.email_conf_dialog_verify_title);
            positiveText = getString(R.string.email_conf_dialog_verify);
        }

        positiveListener = new View.OnClickListener()
        {
            /**
            * Confirms the email in confirmation mode, otherwise resends the verification email.
            */
            @Override
            public void onClick(View v)
            {
                // The confirm thread is started and the dialog finishes at once without waiting
                // for it.
                if (confirmMode) {
                    // This is assumed to mean has confirmed
                    Tracker2.sendEventWithValue("email_check", "confirmation_dialog",
                            "confirm_email", 0);
                    new EmailConfirmThread(EmailConfirmActivity.this).start();
                    finish();
                } else {
                    // This is assumed to mean resend the email
                    Tracker2.sendEventWithValue("email_check", "verification_dialog",
                            "resend_link", 0);
                    sendVerificationEmail(true);
                }
            }
        };

        negativeText = getString(R.string.email_conf_dialog_update);
        negativeListener = new View.OnClickListener()
        {
            /**
            * The user is coming here from the Email Verification or Confirmation dialogs
            */
            @Override
            public void onClick(View v)
            {
                if (confirmMode) {
                    // This dialog is the email Confirmation dialog
                    Tracker2.sendEventWithValue("email_check", "confirmation_dialog",
                            "update_email", 0);
                } else {
                    Tracker2.sendEventWithValue("email_check", "verification_dialog",
                            "update_email", 0);
                }
                // Both modes end in the same update flow; only the tracked category differs.
                startEmailUpdate();
            }
        };

        // All titles, texts and listeners above are set before bindViews, and the message view is
        // looked up only after it.
        bindViews();

        TextView tv = (TextView) findViewById(R.id.message);
        String displayText = getString(R.string.email_conf_dialog_msg);
        // Share modes 1, 2 and 3 pick specific texts; any other value, including -1 and 0, keeps
        // the default message.
        switch (share_mode) {
            case 1:
                displayText = getString(R.string.email_verify_dialog_text_note_share);
                break;
            case 2:
                displayText = getString(R.string.email_verify_dialog_text_notebook_share);
                break;
            case 3:
                displayText = getString(R.string.email_verify_dialog_work_chat);
        }
        // The email goes on the first line, and the bold span covers exactly its characters, from
        // 0 to the email length.
        SpannableString ss = new SpannableString(getAccount().getSession().getEmail()
                                                 + "\n" + displayText);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
                getAccount().getSession().getEmail().length(), 0);
        tv.setText(ss);
    }
}
