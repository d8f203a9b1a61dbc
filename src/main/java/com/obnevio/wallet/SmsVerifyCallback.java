/*
 * Checks the server reply to an SMS confirmation code. An empty sign shows the error text and
 * keeps the screen open. A non-empty sign is cached with its time, passed to the trade code screen
 * as the "sign" extra, and this screen finishes.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

import java.lang.reflect.Type;

import httpcallback.HttpCallback2;

class SmsVerifyCallback extends HttpCallback2 {
    final WalletSecurityVerificationActivity activity;

    SmsVerifyCallback(WalletSecurityVerificationActivity walletSecurityVerificationActivity) {
        super();
        this.activity = walletSecurityVerificationActivity;
    }

    /**
     * Request failures are ignored, so the error text stays as it was.
     */
    @Override
    public void onFailure(int statusCode, String response) {
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        Gson gson = new Gson();
        VerifySmsConfirmationCodeReply reply = Primitives.wrap(VerifySmsConfirmationCodeReply.class).cast(gson.fromJson(response, (Type) VerifySmsConfirmationCodeReply.class));
        // TextUtils.isEmpty treats a null sign the same as an empty one.
        if (TextUtils.isEmpty(reply.sign)) {
            activity.errorText.setVisibility(View.VISIBLE);
            return;
        }
        activity.errorText.setVisibility(View.GONE);
        WalletSecurityVerificationActivity.lastSign = reply.sign;
        // lastSign and lastSignTime are static, so they outlive this activity instance and are
        // shared with any later one.
        WalletSecurityVerificationActivity.lastSignTime = System.currentTimeMillis();
        BetterFragmentActivity activity = this.activity;
        String sign = reply.sign;
        Intent intent = new Intent(activity, WalletTradeCodeActivity.class);
        intent.putExtra("sign", sign);
        activity.startActivity(intent);
        this.activity.finish();
    }
}
