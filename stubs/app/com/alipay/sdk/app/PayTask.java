// Stand-in for the Alipay payment service (it can't be reached here). It answers unpaid (the user
// cancelled) unless a test's own call sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once, ignoring showLoading; Alipay's payV2 shows its payment screen first.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "user cancelled");
        return result;
    }
}
