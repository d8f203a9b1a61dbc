/*
 * Performs one Alipay app payment on a worker thread and posts the raw result map to the order
 * manager's handler, which interprets it.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

class AlipayPayRunnable implements Runnable {

    final WalletOrderManager manager;
    final Activity activity;
    final JSONObject payJson;

    AlipayPayRunnable(WalletOrderManager manager, Activity activity, JSONObject payJson) {
        this.manager = manager;
        this.activity = activity;
        this.payJson = payJson;
    }

    @Override
    public void run() {
        PayTask task = new PayTask(activity);
        // payV2 blocks until the Alipay flow ends. A missing orderStr key is passed on as an empty
        // string.
        Map<String, String> payResult = task.payV2(payJson.optString("orderStr"), false);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = payResult;
        manager.handler.sendMessage(msg);
    }
}
