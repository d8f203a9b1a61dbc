// Stand-in for the Alipay SDK (not served): there is no Alipay here, so every payment fails unpaid. Only a test's
// own call to setPaidForTesting makes payV2 pay the order: Alipay's notice of payment goes to the order's
// notify_url, as Alipay's server sends it, and payV2 answers that the order was paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {
    public static final String RESULT_PAID = "9000";
    public static final String RESULT_FAILED = "4000";

    private static volatile boolean paidForTesting;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    /**
     * Pays the signed order (a query string with out_trade_no and notify_url); blocks. Answers resultStatus (9000
     * paid, 4000 failed), result (Alipay's alipay_trade_app_pay_response for the paid order) and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo == null ? new String[0] : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> result = new HashMap<>();
        if (paidForTesting && order.containsKey("out_trade_no") && notify(order)) {
            try {
                JSONObject response = new JSONObject().put("out_trade_no", order.get("out_trade_no"))
                        .put("total_amount", order.get("total_amount")).put("code", "10000").put("msg", "Success");
                result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result.put("resultStatus", RESULT_PAID);
            result.put("memo", "");
        } else {
            result.put("resultStatus", RESULT_FAILED);
            result.put("result", "");
            result.put("memo", "Alipay is not available");
        }
        return result;
    }

    /** Posts the notice that the order was paid to its notify_url; whether the merchant took it. */
    private static boolean notify(Map<String, String> order) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), StandardCharsets.UTF_8)
                        + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() == 200;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
