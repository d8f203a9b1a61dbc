// Stand-in for the Alipay SDK (not served): there is no Alipay here, so every payment fails unpaid. Only a test's
// own call to setPaidForTesting makes payV2 answer that the order was paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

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
     * Pays the signed order; blocks. Answers resultStatus (9000 paid, 4000 failed), result (the paid order) and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTesting && orderInfo != null && !orderInfo.isEmpty()) {
            result.put("resultStatus", RESULT_PAID);
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", RESULT_FAILED);
            result.put("result", "");
            result.put("memo", "Alipay is not available");
        }
        return result;
    }
}
