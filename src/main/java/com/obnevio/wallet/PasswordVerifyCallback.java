/*
 * Handles the server reply to a trade passcode check. A passing reply closes the verification
 * screen with RESULT_OK; a failing one shows the error tips and keeps the screen open.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;

import java.lang.reflect.Type;

import httpcallback.HttpCallback2;

class PasswordVerifyCallback extends HttpCallback2 {
    final WalletPasswordVerificationActivity activity;

    PasswordVerifyCallback(WalletPasswordVerificationActivity walletPasswordVerificationActivity) {
        super();
        this.activity = walletPasswordVerificationActivity;
    }

    /**
     * Network or server failures leave the screen as it is, with no error shown.
     */
    @Override
    public void onFailure(int statusCode, String rawResponse) {

    }

    @Override
    public void onSuccess(int statusCode, String rawResponse) {

        Gson gson = new Gson();
        // Gson maps the raw JSON onto the reply class before result is read.
        VerifyTradePasscodeReply reply = Primitives.wrap(VerifyTradePasscodeReply.class).cast(gson.fromJson(rawResponse, (Type) VerifyTradePasscodeReply.class));
        if (reply.result) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.errorTips.setVisibility(View.VISIBLE);
        }
    }
}
