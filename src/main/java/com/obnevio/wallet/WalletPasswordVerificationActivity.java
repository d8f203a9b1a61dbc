/*
 * Asks the user for a six-digit trade passcode and sends it, encrypted, with the order number from
 * the intent to the wallet's password verification endpoint. The reply goes to a
 * PasswordVerifyCallback built on this activity. The confirm button stays disabled until exactly
 * six characters are entered. Tapping the error tips opens the trade code screen through
 * WalletSecurityVerificationActivity.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.UserAgentInterceptor;
import app.ui.PasscodeEncryptor;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppServices;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;

import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {
    private TradeCodeInputView codeInput;
    TextView errorTips;
    private TextView confirmButton;
    private String orderNumber;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.opr_btn) {
            String accountPwd = codeInput.getText().toString();
            // If the account lookup throws, the error is logged and the request is still sent with
            // an empty token.
            String authToken = "";

            try {
                authToken = AppServices.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception exception) {
                LOGGER.error("Got Exception in doPost while building request", exception);
            }

            VerifyTradePasscodeRequest request = new VerifyTradePasscodeRequest();
            request.orderNo = orderNumber;
            // The passcode is first run through PasscodeEncryptor, and the result is then
            // RSA-encrypted by the WalletManager singleton, whose key fetch is started in
            // onCreate.
            request.encryptedCurrentTradePasscode = WalletManager.Holder.INSTANCE.encryptWithRsa(PasscodeEncryptor.encrypt(accountPwd));

            HttpRequest2 httpRequest2 = HttpClient.getInstance().post().addHeader("auth", authToken);
            httpRequest2.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
            httpRequest2.setUseRawBody(true);

            Gson gson = new Gson();
            String json = gson.toJson(request, VerifyTradePasscodeRequest.class);
            httpRequest2.setRawBody(json);

            httpRequest2.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password/verify");
            httpRequest2.execute(new PasswordVerifyCallback(this));
        } else if (id == R.id.psw_error_tips) {
            WalletSecurityVerificationActivity.openTradeCodeScreen(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        codeInput = findViewById(R.id.trade_code_input);
        codeInput.setPwdVisible(false);

        errorTips = findViewById(R.id.psw_error_tips);
        errorTips.setOnClickListener(this);
        codeInput.setTextChangeListener(this);

        confirmButton = findViewById(R.id.opr_btn);
        confirmButton.setOnClickListener(this);
        // Starts disabled until onTextChanged sees six characters, so no request goes out for a
        // shorter code.
        confirmButton.setEnabled(false);
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");

        // The RSA key fetch is started when the screen opens, ahead of any tap on the confirm
        // button that needs encryptWithRsa.
        WalletManager.Holder.INSTANCE.fetchRsaKey();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: five characters give the grey background and a disabled button, and the sixth
        // switches both to green and enabled. Background and enabled state change together on
        // every edit.
        if (s.length() == 6) {
            confirmButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_password_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
