/*
 * A static handler on the main looper takes message types from sendMessage and, when each type's
 * condition holds, starts this activity from the application context with a MESSAGE_TYPE extra.
 * onCreate and onNewIntent turn that extra into a Dialog. onStart shows the dialog, or finishes
 * when none was built, and onStop dismisses it. lifecycleState lets onNewIntent know whether a new
 * dialog can be shown at once. For a password, savePassword registers SetupStatusReceiver and
 * queues a SETUP_USER request. On failure the receiver reopens this activity as type 5, the
 * cardless password dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.CardStack;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCard3;
import com.evernote.messages.MessageCardDialog;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.util.ThreadHelper;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Dialog Activity
 */
public class StandardDialogActivity extends LockableActivity {

    /**
     * Starts this activity for the message types posted to it from elsewhere in the app.
     */
    private static Handler messageHandler = new Handler(android.os.Looper.getMainLooper()) {

        // Runs on the main thread and acts only on types 2 and 6; any other msg.what falls through
        // the switch and does nothing. Each launch adds FLAG_ACTIVITY_NEW_TASK because it starts
        // from the application context, not from an activity.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: { // version unsupported
                    Context ctx = Evernote.getAppContext();

                    String currentVersion = PreferenceRegistry.versionSupported.getValue();

                    // The launch happens only when the stored value equals exactly "1.28". equals
                    // is called on the literal, so a null preference value also skips it.
                    if ("1.28".equals(currentVersion)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, StandardDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("MESSAGE_TYPE", 2);
                        ctx.startActivity(intent);
                    }
                }
                break;
                case 6: { // enable SSO
                    // msg.obj is the Account given to sendMessage. Its account info is read here
                    // with no null check.
                    Account account = (Account) msg.obj;
                    Context ctx = Evernote.getAppContext();

                    if (account.getAccountInfo().requiresSsoSignIn()) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, StandardDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("MESSAGE_TYPE", 6);
                        ctx.startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    protected static final Logger2 LOG = Logger2.forClass(StandardDialogActivity.class);

    /**
     * Set to 0 by onStop, 1 by onStart or onPause, and 2 by onResume. onNewIntent shows a rebuilt
     * dialog at once only at 1 or above.
     */
    protected int lifecycleState = 0;
    /**
     * Stays null when MESSAGE_TYPE matches no case or the password dialog cannot be built; onStart
     * then finishes the activity.
     */
    protected Dialog dialog = null;

    /**
     * Records the welcome intro card as shown for this activity's account before its state is
     * changed below.
     */
    static void markIntroCardShown(StandardDialogActivity activity) {
        MessageManager.getInstance().setCardShown(
                activity.getAccount(), MessageCard2.CardType.WELCOME_INTRO_CARD, true);
        // This marks the card as seen by blocking it
        MessageManager.getInstance().setCardState(MessageCard2.CardType.WELCOME_INTRO_CARD, MessageCard2.CardState.BLOCKED, false);
    }

    /**
     * <p/>
     * Build the correct Dialog
     * </p>
     */
    private void buildDialogForMessage(Intent intent) {

        Bundle extras = intent.getExtras();
        // getInt returns 0 when the extra is absent. 0 matches no case, so dialog keeps whatever
        // value it already had.
        int cardType = extras.getInt("MESSAGE_TYPE");

        switch (cardType) {
            case 2: // version unsupported
                LOG.info("buildVersionUnsupportedDialog()", null);
                AlertDialog.Builder versionUnsupportedDialog = new AlertDialog.Builder(this);
                versionUnsupportedDialog.setTitle(R.string.version_unsupported_title);
                versionUnsupportedDialog.setMessage(R.string.version_unsupported_dlg);
                versionUnsupportedDialog.setPositiveButton(R.string.version_unsupported_update, new StandardDialogOkListener2(this, this));
                versionUnsupportedDialog.setNegativeButton(R.string.version_unsupported_later,
                        new StandardDialogFinishListener(this, this));
                // Cancelable, so the back key cancels the dialog and runs the cancel listener
                // instead of a button listener.
                versionUnsupportedDialog.setCancelable(true);
                versionUnsupportedDialog.setOnCancelListener(new StandardDialogCancelListener3(this, this));
                this.dialog = versionUnsupportedDialog.create();
                break;

            case 4: // set password, for a card
                String cardName = extras.getString("MESSAGE_CARD_NAME");
                // The extra must name a MessageCard2.CardType constant exactly. Enum.valueOf
                // throws IllegalArgumentException for any other name and NullPointerException for
                // null.
                MessageCard2.CardType cardType2 = MessageCard2.CardType.valueOf(cardName);
                // Returns null, after calling finish(), when the account has no one-click password
                // URL.
                this.dialog = buildSetPasswordDialog(this, cardType2);
                break;

            case 5: // set password, without a card
                // A null card opens the dialog with the save error already shown, and makes
                // dismissCard skip straight to finish().
                this.dialog = buildSetPasswordDialog(this, null);

                break;

            case 6: // enable SSO
                LOG.info("buildEnableSSODialog()", null);
                AlertDialog.Builder ssoDialogBuilder = new AlertDialog.Builder(this);
                ssoDialogBuilder.setTitle(R.string.sso_prompt_title);
                ssoDialogBuilder.setMessage(R.string.sso_prompt_message);
                ssoDialogBuilder.setPositiveButton(R.string.sign_in, new StandardDialogOkListener3(this, this));
                ssoDialogBuilder.setNegativeButton(R.string.dismiss, new StandardDialogNegativeListener(this, this));
                ssoDialogBuilder.setCancelable(true);
                ssoDialogBuilder.setOnCancelListener(new StandardDialogCancelListener(this, this));
                this.dialog = ssoDialogBuilder.create();

                break;

            case 7: // intro card
                Dialog introCardDialog = new Dialog(this);
                View introCardDialogView = View.inflate(this, R.layout.intro_card_dialog, null);

                introCardDialogView.findViewById(R.id.no_thanks_button).setOnClickListener(new StandardDialogCloseListener(this));
                introCardDialogView.findViewById(R.id.show_later_button).setOnClickListener(new StandardDialogOkListener(this));

                // Must come before setContentView, because a window feature cannot be requested
                // once content has been added.
                introCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                introCardDialog.setContentView(introCardDialogView);
                introCardDialog.setOnCancelListener(new StandardDialogCancelListener2(this));
                this.dialog = introCardDialog;
                break;
        }
    }

    public static void sendMessage(Account account, int messageType) {
        // Posting to the main-looper handler lets any thread call this; the account rides along as
        // msg.obj and is read only for type 6.
        messageHandler.sendMessage(messageHandler.obtainMessage(messageType, account));
    }

    private static class SetupStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters on the first delivery, so each receiver handles exactly one SETUP_USER
            // result.
            context.unregisterReceiver(this);
            Bundle extras = intent.getExtras();
            // Status 1 counts as success and does nothing. Any other value is treated as failure,
            // including 0 when the extra is missing.
            int status = extras.getInt("status", 0);
            LOG.info("handleSetupStatus(): " + status, null);
            switch (status) {
                case 1:
                    break;
                default:
                    String[] tags = intent.getStringArrayExtra("errorCodes");
                    // The dialog is not reopened when a failure carries no errorCodes array or one
                    // of its codes is preactivationCheck.
                    if (tags != null) {
                        for (String error : tags) {
                            if ("preactivationCheck".equals(error)) {
                                return;
                            }
                        }
                        // show the set password dialog again, without a card
                        Intent dialogIntent = new Intent();
                        dialogIntent.setClass(context, StandardDialogActivity.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Type 5 rebuilds the password dialog without a card, so it opens with the
                        // save error already visible.
                        dialogIntent.putExtra("MESSAGE_TYPE", 5);
                        context.startActivity(dialogIntent);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a dialog where the user can set his/her password.
     */
    public Dialog buildSetPasswordDialog(final Activity activity, final MessageCard2.CardType card) {
        // When the info is missing or has no one-click URL, the activity finishes and callers get
        // null instead of a dialog.
        AccountInfo2 info = getAccount().getAccountInfo();
        if (info == null || !info.hasOneClickSetPasswordUrl()) {
            activity.finish();
            return null;
        }

        final MessageCardDialog dialog = new MessageCardDialog(activity);
        dialog.setTitle(R.string.set_password_title);

        ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.set_a_password, null, false);
        final EditText passwordEdit = (EditText) v.findViewById(R.id.password);

        final View failView = v.findViewById(R.id.password_verify_fail);
        final TextView failText = (TextView) v.findViewById(R.id.password_error_msg);

        // handle failure from update in SetupStatusReceiver
        if (card == null) {
            // Shown at open for the cardless retry. The text watcher hides it as soon as the typed
            // password passes the check.
            failView.setVisibility(View.VISIBLE);
            failText.setText(R.string.error_save_password);
        }

        // The save button and the Enter key both go through savePassword, which checks the
        // password again with the final flag set.
        final TextView saveButton = dialog.setPositiveButton(R.string.save_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword(activity, dialog, card, failView, failText);
            }
        });
        // Starts disabled. afterTextChanged enables it only while the field is non-empty and
        // rechecks the text on every edit with the non-final flag.
        saveButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    saveButton.setEnabled(true);
                    String error = AccountUtils.getPasswordError(activity, arg0.toString(), false);
                    if (error == null) {
                        failView.setVisibility(View.INVISIBLE);
                    } else {
                        failView.setVisibility(View.VISIBLE);
                        failText.setText(error);
                    }
                } else {
                    saveButton.setEnabled(false);
                    failView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one Enter press saves once. Returning true consumes
                // the key, so no newline reaches the field.
                if ((KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP)) {
                    savePassword(activity, dialog, card, failView, failText);
                    return true;
                }
                return false;
            }
        });

        dialog.setCustomView(v);
        // Not now and cancel both end in dismissCard, which moves the card stack on and finishes
        // the activity. Only the button press is tracked.
        dialog.setNegativeButton(R.string.card_not_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.track("tour", "password_setup", "cancel", 0L);
                dismissCard(card);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissCard(card);
            }
        });

        // Tracked when the dialog is built, before onStart shows it.
        Tracker2.track("tour", "password_setup", "show_prompt", 0L);
        return dialog;
    }

    /**
     * For a card, completes the card stack when this is its last card; otherwise it moves to the
     * next card and refreshes messages. Any exception is logged and swallowed so finish() still
     * runs. A null card goes straight to finish().
     */
    protected void dismissCard(MessageCard2.CardType card) {
        try {
            if (card != null) {
                // Expects the card's producer to be a MessageCard3; any other type throws
                // ClassCastException, which the catch below logs.
                MessageCard3 cardProducer = (MessageCard3) card.getCardProducer();
                CardStack cardStack = cardProducer.getCardStack(this, getAccount(), card);

                if (cardStack.isLast()) {
                    cardStack.complete();
                } else {
                    cardStack.moveNext();
                    MessageManager.getInstance().refresh();
                }
            }
        } catch (Exception e) {
            LOG.error("Error dismissing", e);
        }
        finish();
    }


    // optionally marks SSO as enabled, then either starts the legacy web sign-in or finishes
    protected void enableSso(Activity activity, boolean startWebAuth, boolean isPinProtected) {
        // With the flag set, marks SSO setup done on the account info and sends
        // ACTION_SSO_STATE_UPDATED through LocalBroadcastManager, which delivers only to receivers
        // in this process.
        if (isPinProtected) {
            getAccount().getAccountInfo().setBusinessEnableSsoDone(true);
            Intent setupComplete = new Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED");

            LOG.info("Send ACTION_SSO_STATE_UPDATED broadcast", null);
            LocalBroadcastManager.getInstance(this).sendBroadcast(setupComplete);
        }

        if (startWebAuth) {
            IntentBuilder intentBuilder = new IntentBuilder(SSOLegacyWebActivity.class);
            intentBuilder.putString("SOURCE_KEY", "StandardDialogActivity:enableSSO");
            // Request code 1 is the one onActivityResult handles: it forwards the web sign-in
            // result code and finishes.
            intentBuilder.startForResult(activity, 1);
        } else {
            finish();
        }
    }

    protected void savePassword(Activity activity, Dialog dialog, final MessageCard2.CardType card, View failView, TextView failText) {
        // Reads the same R.id.password field the text watcher listens to, found through the
        // dialog's own view tree.
        TextView passwordEdit = (TextView) dialog.findViewById(R.id.password);
        String password = passwordEdit.getText().toString();
        // Passes true for the final check on save, unlike the per-edit check in the text watcher,
        // which passes false.
        String error = AccountUtils.getPasswordError(activity, password, true);
        if (error == null) {
            Tracker2.track("tour", "password_setup", "password_set", 0L);

            // update the UI while the request is in progress
            failView.setVisibility(View.INVISIBLE);

            // send the user setup request with the new password
            BroadcastReceiver onFailure = new SetupStatusReceiver();
            // Registered on the application context before the request goes out. The receiver
            // outlives this activity, which finishes in dismissCard below, and is in place before
            // any reply can arrive.
            Evernote.getAppContext().registerReceiver(onFailure, new IntentFilter("com.obnevio.action.SETUP_USER"));
            Intent createIntent = new Intent("com.obnevio.action.SETUP_USER");
            createIntent.putExtra("password", password);

            // The request is passed with the current account and then queued to EvernoteService as
            // background work.
            Global2.accountManager().sendForAccount(createIntent, getAccount());
            EvernoteJobIntentService.enqueue(EvernoteService.class, createIntent);

            // Closes the card and finishes at once; the result reaches SetupStatusReceiver later.
            dismissCard(card);
        } else {
            LOG.info("Invalid password: " + error, null);
            failView.setVisibility(View.VISIBLE);
            failText.setText(error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the web sign-in started in enableSso uses code 1; its result code becomes this
        // activity's result.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Builds but does not show; onStart shows the dialog or finishes when none was built.
        buildDialogForMessage(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A showing dialog is dismissed and dropped first. A dialog that is not showing keeps its
        // reference, and is replaced only when the new type matches a case.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        buildDialogForMessage(intent);

        // When the activity is stopped (0), nothing is shown here; the next onStart shows the new
        // dialog.
        if (lifecycleState >= 1 && dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back to 1: started but no longer resumed.
        lifecycleState = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = 2;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleState = 1;
        // A null dialog means nothing to show, so the activity finishes instead of staying on
        // screen empty.
        if (dialog != null) {
            dialog.show();
        } else {
            finish();
        }
        LOG.info("showed dialog", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleState = 0;
        // The reference is kept after dismissal, so onStart shows the same dialog again when the
        // activity returns.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            LOG.info("dismissed dialog", null);
        }
    }
}
