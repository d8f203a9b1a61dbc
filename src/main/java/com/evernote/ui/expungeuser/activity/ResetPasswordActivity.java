/*
 * Hosts the full-screen reset-password fragment inside a landing-activity subclass and reports the
 * result it receives by broadcast. The receiver is registered in onResume and unregistered in
 * onPause, so results arrive only while the activity is in the foreground. On success it shows a
 * toast and finishes; otherwise it shows the error text sent with the broadcast. Most login and
 * registration hooks of the base class are empty or return null or false here. buildDialog adds an
 * error dialog under id 1652 and passes other ids to the base class.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.client.Account;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.oldEverTask.R;

public class ResetPasswordActivity extends LandingActivity {

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits the login-result action, but only the reset-password action
            // is acted on; other broadcasts are ignored.
            if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {
                // handleResetPasswordResult runs for every reset-password broadcast, before the
                // extras are examined; a broadcast without extras does nothing more.
                handleResetPasswordResult(intent);
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing status defaults to 0, so only an explicit 1 counts as success.
                    int status = bundle.getInt("status", 0);
                    if (status == 1) {
                        ToastUtils.show(R.string.password_reset_success);
                        ResetPasswordActivity.this.finish();
                    } else {
                        // Any status other than 1 shows the broadcast's error extra as a long
                        // toast and leaves the activity open for another try.
                        String error = bundle.getString("error");
                        ToastUtils.showText(error, Toast.LENGTH_LONG);
                    }
                }
            }
        }
    };

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Placeholder method from base activity
    }

    @Override
    public boolean isPinLockable() {
        // Returning false exempts this screen from the PIN lock, unlike the verify activities that
        // return true.
        return false;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment mCurrentFragment) {
        // Placeholder method from base activity
    }

    @Override
    public void exitActivity(boolean reset) {
        // Placeholder method from base activity
    }

    @Override
    public void showLoginPage(boolean showPasswordOnly, boolean clearFields, boolean signup, boolean preload,
            boolean showSmsLoginFirst) {
        // Placeholder method from base activity
    }

    @Override
    public void showRegistrationPage(boolean skipWelcome) {
        // Placeholder method from base activity
    }

    @Override
    public void showWechatCreateWithMobilePage() {
        // Placeholder method from base activity
    }

    @Override
    public void showGenericProgressDialog() {
        // Placeholder method from base activity
    }

    @Override
    public void hideGenericProgressDialog() {
        // Placeholder method from base activity
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorMessage) {
        // Placeholder method from base activity
        return false;
    }

    @Override
    public void logoutAction() {
        // Placeholder method from base activity
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams loginParams) {
        // Placeholder method from base activity
    }

    @Override
    protected void handleLoginSuccess(Account account, boolean startWebSocket) {
        // Placeholder method from base activity
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_password);

        // The replace runs on every create, including recreation, so the container gets a new
        // fragment each time; commitAllowingStateLoss lets it go through even if state has already
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new ResetPasswordFragmentFullScreen())
                .commitAllowingStateLoss();
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Dialog 1652 uses the same string for title and message; its OK button removes it through
        // betterRemoveDialog with the same id.
        if (dialogId == 1652) {
            return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.reset_password_error)
                    .setMessage(R.string.reset_password_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public boolean launchResetPasswordWebActivity(String email, String countryCode, int requestCode) {
        return false;
    }

    @Override
    public void showRegisterError(String errorMsg) {
        // Placeholder method from base activity
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The flag above is ignored before API 33; the app's signature permission guards the
            // receiver there.
            registerReceiver(resultReceiver, filter, "com.obnevio.oldEverTask.android.permission.APP_EVENT", null);
        }
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        // Placeholder method from base activity
    }

    @Override
    public void resetPasswordAction(String email, String countryCode) {
        super.resetPasswordAction(email, countryCode);
    }

    @Override
    public void showMobilePage() {
        // Placeholder method from base activity
    }

    @Override
    public boolean showFragment(String fragmentTag, Bundle arguments) {
        return false;
    }

    @Override
    public boolean showFragment(String fragmentTag) {
        return false;
    }
}
