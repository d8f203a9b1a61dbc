/*
 * Verifies the user by SMS code before the trade passcode screen opens. openTradeCodeScreen skips
 * this screen when a non-empty static sign is less than a day old. The screen starts in a send
 * stage: the operation button sends a code through sendSmsCode. On a good reply, onCodeSent shows
 * the code input and counter, starts the countdown and relabels the button "complete". In that
 * stage a press posts the entered code to the verify endpoint, and SmsVerifyCallback handles the
 * reply. The button is enabled only while exactly six characters are entered.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.http.UserAgentInterceptor;
import com.evernote.client.BootstrapManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;
import com.obnevio.wallet.request.reply.account.SendSmsConfirmationCodeReply;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;

public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {
    /**
     * lastSign and lastSignTime are static, so every instance and openTradeCodeScreen share them;
     * lastSignTime is in System.currentTimeMillis milliseconds.
     */
    static String lastSign;
    static long lastSignTime;
    private TextView subTitle;
    /**
     * errorText and counterText are package-private rather than private, so other classes in this
     * package can reach them.
     */
    TextView errorText;
    private TextView phoneText;
    private TradeCodeInputView codeInput;
    private TextView oprButton;
    TextView counterText;
    private CountDownTimer countDownTimer;

    /**
     * Moves the screen from the send stage to the entry stage; the button label set here is what
     * onClick later checks to decide between sending and verifying.
     */
    static void onCodeSent(WalletSecurityVerificationActivity activity) {
        activity.subTitle.setText(activity.getString(R.string.verification_code_sent_tips,  activity.getAccount().info().getPhoneNumber()));
        activity.codeInput.setVisibility(View.VISIBLE);
        activity.counterText.setVisibility(View.VISIBLE);
        // countDownTimer is created in onCreate, so this must only run after onCreate.
        activity.countDownTimer.start();

        activity.phoneText.setVisibility(View.GONE);
        activity.oprButton.setText(R.string.complete);
        activity.oprButton.setBackground(activity.getDrawable(R.drawable.security_verify_grey_bg));
    }

    public static void openTradeCodeScreen(Context context) {
        // a sign is reused for at most one day
        if (TextUtils.isEmpty(lastSign) || System.currentTimeMillis() - lastSignTime >= 86400000L) {
            context.startActivity(new Intent(context, WalletSecurityVerificationActivity.class));
        } else {
            Intent intent = new Intent(context, WalletTradeCodeActivity.class);
            // WalletTradeCodeActivity reads this "sign" extra in onCreate and sends it with the
            // new passcode.
            intent.putExtra("sign", lastSign);
            context.startActivity(intent);
        }
    }

    private void sendSmsCode() {
        String authToken;
        try {
            authToken = Global2.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            authToken = "";
        }
        RequestBuilderWithBody request = HttpClient.getInstance().get();
        request.addHeader("auth-token", authToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        request.url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/send");
        request.enqueue(new HttpCallback2() {

                    @Override
                    public void onSuccess(int statusCode, String bodyContent) {
                        // Gson returns null for an empty body, which ends in the connection-error
                        // toast.
                        SendSmsConfirmationCodeReply reply = Primitives.wrap(SendSmsConfirmationCodeReply.class).cast(new Gson().fromJson(bodyContent, SendSmsConfirmationCodeReply.class));
                        if (null == reply) {
                            ToastUtils.makeResourceToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                        } else {
                            // Both limit replies return before onCodeSent, so the screen stays in
                            // the send stage and the user can press again.
                            if (reply.isTooOften()) {
                                ToastUtils.makeResourceToast(R.string.mobile_opt_too_often, Toast.LENGTH_LONG).show();
                                return;
                            } else if(reply.isRateLimitReched()) {
                                ToastUtils.makeResourceToast(R.string.mobile_opt_reached_limit, Toast.LENGTH_LONG).show();
                                return;
                            }
                            onCodeSent(WalletSecurityVerificationActivity.this);
                            // outside the bootstrapped environment the returned code is shown directly
                            if(!BootstrapManager.isBootstrapFileAbsent()) {
                                new ENAlertDialogBuilder(WalletSecurityVerificationActivity.this)
                                        .setTitle(R.string.two_factor_verification_code)
                                        .setMessage(reply.confirmationCode)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                        // Shows the same toast as a null reply and leaves the stage unchanged.
                        ToastUtils.makeResourceToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                    }
                });
        // Tracked on every call, before any reply arrives, including resends from the counter.
        Tracker2.trackEvent("security_set", "phone_no", "send_verify_code", null);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.security_verification_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.counter:
                // A resend hides the old error and starts the timer at once, without waiting for
                // the reply; a good reply starts it again in onCodeSent.
                sendSmsCode();
                errorText.setVisibility(View.GONE);
                countDownTimer.start();
                break;
            case R.id.close:
                onBackPressed();
                break;
            case R.id.opr_btn:
                // The button label works as the stage flag: only after onCodeSent does it equal
                // "complete".
                if (oprButton.getText().equals(getString(R.string.complete))) {
                    String authToken;
                    try {
                        authToken = Global2.accountManager().getAccount().info().getAuthToken();
                    } catch (Exception e) {
                        LOGGER.error("Got Exception in doPost while building request", e);
                        authToken = "";
                    }
                    VerifySmsConfirmationCodeRequest request = new VerifySmsConfirmationCodeRequest();
                    // If the input has no text, nothing is posted and no event is tracked.
                    if(null != codeInput.getText()) {
                        request.code = codeInput.getText().toString();
                        HttpRequest2 httpRequest = HttpClient.getInstance().post().addHeader("auth-token", authToken);
                        httpRequest.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
                        httpRequest.setUseRawBody(true);
                        // The JSON body carries only the entered code; the account is identified
                        // by the auth-token header.
                        httpRequest.setRawBody(new Gson().toJson(request, VerifySmsConfirmationCodeRequest.class));
                        httpRequest.url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/verify");
                        httpRequest.enqueue(new SmsVerifyCallback(this));
                        Tracker2.trackEvent("security_set", "phone_no", "confirm_verify_code", null);
                    }
                } else {
                    // Any other label means the send stage, so the press requests a code.
                    sendSmsCode();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subTitle = findViewById(R.id.sub_title);
        errorText = findViewById(R.id.confirmation_code_error);
        phoneText = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.trade_code_input);
        codeInput.setTextChangeListener(this);
        codeInput.setCustomSelectionActionModeCallback(new ActionModeFactory(this));
        // Long-press and text selection are turned off for the code field, along with a custom
        // action mode callback.
        codeInput.setLongClickable(false);
        codeInput.setTextIsSelectable(false);
        oprButton = findViewById(R.id.opr_btn);
        // The button starts green and is not disabled here, so the first press can send a code
        // before anything is typed.
        oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
        counterText = findViewById(R.id.counter);
        // The counter starts disabled.
        counterText.setEnabled(false);
        counterText.setOnClickListener(this);
        phoneText.setText(getAccount().info().getPhoneNumber());
        oprButton.setText(R.string.send_verification_code);
        oprButton.setOnClickListener(this);
        // Built here, before any click, because onCodeSent and the counter click both start it.
        countDownTimer = new SmsCountdownTimer(this, 60_000, 1000);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its ticks stop once the activity is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a length of exactly six enables the button; for example five characters give a
        // grey, disabled button, and six give a green, enabled one.
        if (s.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }

}
