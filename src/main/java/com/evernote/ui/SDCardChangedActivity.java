/*
 * Shows a blocking prompt when an account's storage or database can't be used, and carries out the
 * recovery the user picks. The read-only, open/creation-failure and corruption actions hide the
 * layout and show only an alert dialog. Any other action checks SD card status and the stored
 * database path, then either exits, finishes, or offers sign out, continue with sign-in, or exit.
 * Sign out and continue queue a job on EvernoteService and wait behind a progress dialog for a
 * done broadcast, whose receiver cancels the dialog and finishes.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.permission.PermissionManager;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.EvernoteService;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.SendLogTask;
import com.evernote.util.SessionUsageTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.provider.uri.SdCardManager;

public class SDCardChangedActivity extends BetterActivity {
    protected static final Logger2 logger = Logger2.create(
            SDCardChangedActivity.class);

    protected Account account;

    /**
     * Both the sign-out and sign-in-prep flows assign this field. The done receivers cancel
     * whichever dialog was created last.
     */
    protected ProgressDialog progressDialog;

    private RadioButton signOutRadio;

    private RadioButton continueRadio;

    private RadioButton exitRadio;

    protected Button okButton;

    /**
     * This static flag is shared by all instances. show2 sets it after launching and onDestroy
     * clears it, so show2 calls made in between launch nothing.
     */
    private static boolean dialogShown = false;

    /**
     * True only while the three-choice prompt is showing. Back then starts sign-in prep, just as
     * choosing continue does.
     */
    private boolean signInPending = false;

    /**
     * Set in onPause only for the open/creation-failure action, so the activity finishes the next
     * time it resumes.
     */
    private boolean finishOnResume = false;

    /**
     * Holds the launching intent's action for onPause. It stays null when onCreate finishes early
     * for an invalid account.
     */
    private String action = null;

    /**
     * Registered only when the three-choice prompt is set up. It reacts only to unmount or eject
     * intents that SdCardManager deems relevant, and onDestroy nulls it after unregistering.
     */
    private BroadcastReceiver mediaUnmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SdCardManager.isRelevantUnmountIntent(intent)) {
                logger.debug("onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT", null);
                NetworkUtils.onStorageUnmounted(SDCardChangedActivity.this,
                        new Handler());
            }
        }
    };

    /**
     * 显示 SDCardChangedActivity
     *
     * @param ctx     用于启动的 context
     * @param account 账号
     * @param action  intent 类型
     * @param message 提示文字
     */
    public static synchronized void show2(Context ctx, @NonNull Account account,
                                          String action, String message) {
        logger.debug("show() action=" + action + " message=" + message + "::userId="
                + account.getUserId(), null);
        // Both checks and the flag update run inside this synchronized static method, so two
        // concurrent calls can't both pass the check and launch twice.
        if (dialogShown) {
            logger.debug("show() - won't show because dialog is already on screen",
                    null);
            return;
        }
        if (!Global2.accountManager().isLoggedIn()) {
            logger.debug("show() - won't show because user is not logged in",
                    null);
            return;
        }
        Intent intent = new Intent(action);
        intent.setClass(ctx, SDCardChangedActivity.class);
        // Dialog 2 shows this extra as its message; it is added only when non-empty.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        Global2.accountManager().putAccountExtra(intent, account);
        // NEW_TASK lets ctx be a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        dialogShown = true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picking any radio button enables OK, and OK then acts on the group's checked button.
            // If no button is checked, getCheckedRadioButtonId returns -1, no branch matches, and
            // nothing happens.
            switch (v.getId()) {
                case R.id.btn_sign_out:
                case R.id.btn_continue:
                case R.id.exit_evernote:
                    okButton.setEnabled(true);
                    break;
                case R.id.ok:
                    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
                    int checkedID = radioGroup.getCheckedRadioButtonId();

                    if (checkedID == R.id.btn_sign_out) {
                        // Sign out
                        account.info().setLastDbFilePath(null, true);
                        progressDialog = new ProgressDialog(SDCardChangedActivity.this);
                        progressDialog.setMessage(getString(R.string.signing_out));
                        progressDialog.setIndeterminate(true);
                        // Not cancelable, so the dialog stays up until logoutDoneReceiver cancels
                        // it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Continue sign out
                        Intent loginIntent = new Intent();
                        loginIntent.setAction("com.obnevio.action.LOG_OUT");
                        Global2.accountManager().putAccountExtra(loginIntent, account);
                        // This screen then waits for the LOGOUT_DONE.V2 broadcast, which
                        // logoutDoneReceiver handles.
                        EvernoteJobIntentService.enqueue(EvernoteService.class, loginIntent);
                    } else if (checkedID == R.id.exit_evernote) {
                        // Close Evernote
                        NetworkUtils.exitApp(
                                SDCardChangedActivity.this);
                    } else if (checkedID == R.id.btn_continue) {
                        // Continue with login prompt
                        startLoginPrep();
                    }
                    break;
            }
        }
    };

    /**
     * Called both by the continue choice and by Back while the prompt is pending. It clears
     * signInPending so a later Back won't queue a second job. It shows a progress dialog that
     * can't be cancelled and that loginPrepDoneReceiver dismisses on LOG_IN_PREP_DONE.
     */
    protected void startLoginPrep() {
        signInPending = false;
        // Continue with sign in
        account.info().setLastDbFilePath(null, true);
        Intent loginIntent = new Intent();
        loginIntent.setAction("com.obnevio.action.LOG_IN_PREP");
        Global2.accountManager().putAccountExtra(loginIntent, account);
        EvernoteJobIntentService.enqueue(EvernoteService.class, loginIntent);

        progressDialog = new ProgressDialog(SDCardChangedActivity.this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Its onReceive does nothing; here only its class name is used, as part of the warmUpSync
     * label.
     */
    public class LoginPrepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.info("onCreate()", null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdcard_changed_layout);

        Intent intent = getIntent();

        String theaction = intent.getAction();
        AccountManager accountManager = Global2.accountManager();
        // The account comes from the intent extras when present, otherwise from the account
        // manager's current account.
        Account acct = accountManager.getAccountFromIntent(intent);
        if (acct == null) {
            acct = accountManager.getAccount();
        }
        account = acct;

        // An invalid account ends the activity before any receiver is registered, leaving action
        // null.
        if (!account.isValid()) {
            finish();
            return;
        }

        action = theaction;

        // These three actions show a managed dialog (ids 1 to 3) over a hidden root and return
        // early. No receiver is registered and signInPending stays false.
        if ("com.obnevio.action.DB_READ_ONLY".equals(theaction)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(1);
            return;
        } else if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(theaction)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(2);
            return;
        } else if ("com.obnevio.action.DB_CORRUPTED".equals(theaction)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(3);
            return;
        }

        // A non-empty status string means the SD card is unusable: the user sees it and the app
        // exits. Otherwise an empty stored path, or no logged-in user, finishes the activity. Only
        // a non-empty path with a logged-in user reaches the prompt.
        String sdCardError = SdCardManager.getSdCardStatus(this);

        boolean checkAndFinishResult = false;

        if (!TextUtils.isEmpty(sdCardError)) {
            // sd卡不可用
            checkAndFinishResult = true;
            ToastUtils.showText(sdCardError, Toast.LENGTH_SHORT);
            NetworkUtils.exitApp(this);
        } else {
            final String dbPath = account.info().getLastDbFilePath();

            logger.info("checkAndFinish()::dbPath=" + dbPath, null);

            if (TextUtils.isEmpty(dbPath)) {
                // dbPath 为空,关闭
                checkAndFinishResult = true;
                finish();
            } else if (!Global2.accountManager().isLoggedIn()) {
                logger.info("checkAndFinish()::not logged in", null);

                // 没有有效账号，关闭
                checkAndFinishResult = true;
                finish();
            }
        }

        if (!checkAndFinishResult) {
            signInPending = true;

            //提示框
            signOutRadio = (RadioButton) findViewById(R.id.btn_sign_out);
            continueRadio = (RadioButton) findViewById(R.id.btn_continue);
            exitRadio = (RadioButton) findViewById(R.id.exit_evernote);
            okButton = (Button) findViewById(R.id.ok);

            SdCardManager.registerMountReceiver(this, mediaUnmountReceiver);

            //退出
            IntentFilter intentFilter = new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2");
            // Priority 5 orders this receiver among ordered-broadcast receivers. Its onReceive
            // aborts the broadcast, so lower-priority receivers don't also handle it.
            intentFilter.setPriority(5); // need priority
            registerReceiver(logoutDoneReceiver, intentFilter);

            //去登录
            IntentFilter loginPrepIntent = new IntentFilter("com.obnevio.action.LOG_IN_PREP_DONE");
            loginPrepIntent.setPriority(5); // need priority
            registerReceiver(loginPrepDoneReceiver, loginPrepIntent);

            signOutRadio.setOnClickListener(clickListener);
            continueRadio.setOnClickListener(clickListener);
            exitRadio.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids map to the actions in onCreate. Dialog 1 (read-only) offers restart or continue,
        // dialog 2 (open/creation failure) offers exit or send log, and dialog 3 (corruption)
        // offers OK. Cancelling dialog 1 or 3 finishes only this activity, while cancelling dialog
        // 2 exits the app. Any other id returns null.
        switch (id) {
            case 1:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.db_error)
                        .setMessage(R.string.db_read_only)
                        .setPositiveButton(R.string.restart_evernote, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetworkUtils.restartApp();
                            }
                        })
                        .setNegativeButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SDCardChangedActivity.this.finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SDCardChangedActivity.this.finish();
                            }
                        })
                        .create();
            case 2:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.db_error)
                        .setMessage(getIntent().getStringExtra(Intent.EXTRA_TEXT))
                        .setPositiveButton(R.string.exit_evernote, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetworkUtils.exitApp(
                                        SDCardChangedActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.send_log_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The log task runs on the shared thread pool executor with no
                                // parameters, and this activity stays open.
                                new SendLogTask(SDCardChangedActivity.this)
                                        .executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                new Void[0]);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                NetworkUtils.exitApp(
                                        SDCardChangedActivity.this);
                            }
                        })
                        .create();
            case 3:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.db_corrupted_title)
                        .setMessage(R.string.db_corrupted)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        SDCardChangedActivity.this
                                                .finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SDCardChangedActivity.this.finish();
                            }
                        }).create();
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        // Cleared before unregistering, so show2 can launch again even if an unregister call
        // throws.
        dialogShown = false;
        logger.info("onDestroy()", null);
        // On paths that returned or finished before the prompt setup, no receiver was registered,
        // so the first unregisterReceiver throws. The empty catch absorbs it and skips the
        // remaining calls.
        try {
            unregisterReceiver(logoutDoneReceiver);
            unregisterReceiver(loginPrepDoneReceiver);
            BroadcastReceiver receiver = mediaUnmountReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
                mediaUnmountReceiver = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the prompt is pending queues sign-in prep, and the default key handling still
        // runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && signInPending) {
            startLoginPrep();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For the open/creation-failure dialog only, leaving the screen once means coming back to
        // it finishes the activity.
        if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            finishOnResume = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
        // Runs on every resume, including one that has just called finish().
        SessionUsageTracker.getInstance().recordUserSession(account);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On LOGOUT_DONE.V2, this cancels the progress dialog and aborts the ordered broadcast. It
     * then reopens TaskHomeActivity with CLEAR_TOP, so existing instances above it in the task are
     * removed, and finishes.
     */
    private BroadcastReceiver logoutDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // A failing abortBroadcast is ignored so the dialog-to-home sequence still completes.
            try {
                abortBroadcast();
            } catch (Exception e) {
            }
            // Recreate root
            startActivity(new Intent(SDCardChangedActivity.this,
                    TaskHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    };

    /**
     * On LOG_IN_PREP_DONE, this cancels the dialog only if it is showing and aborts the ordered
     * broadcast. It then starts a sync warm-up labelled with this receiver and LoginPrepReceiver's
     * class name, and finishes.
     */
    private BroadcastReceiver loginPrepDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("mLoginPrepBroadcastReceiver()::onReceive", null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            try {
                abortBroadcast();
            } catch (Exception e) {
            }
            EvernoteService.warmUpSync("loginPrepBroadcastReceiver,"
                    + LoginPrepReceiver.class.getName());
            finish();
        }
    };
}
