/*
 * Receives the list of recharge amounts from the server and closes the loading dialog in either
 * case. On success it stores the reply on the activity and fills the amount grid from it.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;

import java.lang.reflect.Type;

import httpcallback.HttpCallback2;

class RechargeBalanceCallback extends HttpCallback2 {
    final WalletRechargeActivity activity;

    RechargeBalanceCallback(WalletRechargeActivity walletRechargeActivity) {
        super();
        this.activity = walletRechargeActivity;
    }

    @Override
    public void onFailure(int statusCode, String rawResponse) {
        // The dialog is dismissed on both paths so a failed load does not leave it on screen. No
        // error is shown.
        activity.betterRemoveDialog(828);
    }

    @Override
    public void onSuccess(int statusCode, String rawResponse) {
        activity.betterRemoveDialog(828);
        Gson gson = new Gson();
        LoadBalanceDepositeDataReply reply = Primitives.wrap(LoadBalanceDepositeDataReply.class).cast(gson.fromJson(rawResponse, (Type) LoadBalanceDepositeDataReply.class));
        activity.depositData = reply;
        WalletRechargeActivity.populateAmountGrid(activity, reply.balanceDeposites);
    }
}
