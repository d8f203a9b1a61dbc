/*
 * Runs the Alipay SDK app payment off the calling thread and hands the raw result map to the
 * payment manager's handler as a message whose what is 1.
 */
package com.evernote.payment;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付工具Runnable
 */
class PayRunnable implements Runnable{

    final PaymentManager manager;
    final Activity activity;
    final JSONObject orderInfo;

    PayRunnable(PaymentManager manager, Activity activity, JSONObject orderInfo){
        this.manager = manager;
        this.activity = activity;
        this.orderInfo = orderInfo;
    }
    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the payment flow ends, which is why this runs on its own thread.
        Map<String, String> result = alipay.payV2(orderInfo.optString("orderStr"), false);
        //结果回调
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        manager.handler.sendMessage(msg);
    }
}
