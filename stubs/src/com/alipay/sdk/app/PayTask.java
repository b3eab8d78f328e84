// Stand-in for the Alipay client SDK (com.alipay.sdk.app, a payment service, not rebuilt): every
// payment answers "6001" (cancelled by the user), unless a test's own call of payNextForTest() made
// the next one answer "9000" (paid). Only a test calls that hook.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payV2 call answers paid, with the order info as its result. */
    public static void payNextForTest() {
        nextPaid = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
