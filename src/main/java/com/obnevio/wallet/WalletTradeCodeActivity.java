/*
 * Collects a six-character trade passcode and submits it to the wallet service, together with the
 * sign from SMS verification. onCreate reads the sign extra and asks WalletManager to fetch the
 * RSA key that submitTradeCode uses. The passcode is first run through PasscodeEncryptor, then
 * encrypted with RSA. It goes to the update endpoint when WalletManager reports a passcode is
 * already enabled, and to create otherwise. The screen closes itself only on a reply whose result
 * is true.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.UserAgentInterceptor;
import app.ui.PasscodeEncryptor;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.param.account.CreateTradePasscodeRequest;
import com.obnevio.wallet.request.reply.account.CreateTradePasscodeReply;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;

public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements TradeCodeInputView.TextChangeListener, View.OnClickListener {
    public static final int DEFAULT_REQUEST = 0;
    private TradeCodeInputView codeInput;
    private TextView oprButton;
    /**
     * Taken from the "sign" extra that openTradeCodeScreen adds; it is null when the activity is
     * started without that extra.
     */
    private String sign;

    @Override
    public boolean isPinLockable() {
        return false;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.wallet_trade_code_layout;
    }

    private void submitTradeCode() {
        String authToken;
        try {
            authToken = Global2.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            authToken = "";
        }
        CreateTradePasscodeRequest request = new CreateTradePasscodeRequest();
        // Two layers: PasscodeEncryptor first, then RSA with the key that onCreate asks
        // WalletManager to fetch.
        request.encryptedNewTradePasscode = WalletManager.Holder.INSTANCE.encryptWithRsa(PasscodeEncryptor.encrypt(codeInput.getText().toString()));
        request.sign = sign;
        HttpRequest2 httpRequest = HttpClient.getInstance().post().addHeader("auth-token", authToken);
        httpRequest.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        // Boolean.TRUE.equals makes a null setting count as false, so while the setting is unknown
        // the create endpoint is used.
        httpRequest.url(getAccount().info().getServiceUrl() + (Boolean.TRUE.equals(WalletManager.Holder.INSTANCE.isTradePasscodeEnabled()) ?"/third/wallet/accounts/v1/password/update": "/third/wallet/accounts/v1/password/create"));
        httpRequest.setUseRawBody(true);
        httpRequest.setRawBody(new Gson().toJson(request, CreateTradePasscodeRequest.class));
        httpRequest.enqueue(new HttpCallback2() {

                    @Override
                    public void onSuccess(int statusCode, String bodyContent) {
                       CreateTradePasscodeReply reply = Primitives.wrap(CreateTradePasscodeReply.class).cast(new Gson().fromJson(bodyContent, CreateTradePasscodeReply.class));
                       // On a null reply or a false result the screen stays open so the user can
                       // retry.
                       if(reply != null && reply.result) {
                           WalletTradeCodeActivity.this.finish();
                       }
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes without submitting anything.
            case R.id.no_opr:
                finish();
                break;
            case R.id.opr_btn:
                submitTradeCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sign = getIntent().getStringExtra("sign");
        codeInput = findViewById(R.id.trade_code);
        codeInput.setTextChangeListener(this);
        oprButton = findViewById(R.id.opr_btn);
        oprButton.setOnClickListener(this);
        findViewById(R.id.no_opr).setOnClickListener(this);
        // Starts fetching the RSA key as soon as the screen opens, ahead of any submit.
        WalletManager.Holder.INSTANCE.fetchRsaKey();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same rule as on the verification screen: only exactly six characters enable the submit
        // button.
        if (s.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }
}
