/*
 * Starts the client-side payment once the server returns an order with its pay info. WeChat pay
 * info is parsed by Gson and sent through the manager. Alipay pay info goes to a worker thread.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.wallet.PayType;

import org.json.JSONException;
import org.json.JSONObject;

class WalletPayCallback implements WalletOrderManager.OrderInfoCallback {
    final WalletPaymentActivity activity;

    WalletPayCallback(WalletPaymentActivity walletPaymentActivity) {
        this.activity = walletPaymentActivity;
    }

    public void onError() {
    }

    @Override
    public void onOrderCreated(OrderWithPayInfo orderWithPayInfo) {
        // Any other pay type starts no payment.
        if (orderWithPayInfo.order.payType == PayType.WXPAY_APP) {
            Gson gson = new Gson();
            PayInfo payInfo = (PayInfo) gson.fromJson(orderWithPayInfo.payInfo, PayInfo.class);
            WalletOrderManager.getInstance().payWithWechat(this.activity, payInfo);
        } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP) {
            try {
                // payInfo must be a JSON string here. If it does not parse, the stack trace is
                // printed and no payment starts.
                new Thread(new AlipayPayRunnable(WalletOrderManager.getInstance(), activity, new JSONObject(orderWithPayInfo.payInfo))).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
