// Stand-in for the Alipay client SDK (com.alipay.sdk.app, a payment service, not rebuilt): every
// payment answers "6001" (cancelled by the user), unless a test's own call of payNextForTest() made
// the next one answer "9000" (paid), with the app-pay response (order number, amount) as its result.
// Only a test calls that hook. A paid trade is also told to the merchant server's notify_url, as
// Alipay's asynchronous notice does.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
        result.put("result", paid ? payResponse(orderInfo) : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }

    /** The result string of a paid app payment: {"alipay_trade_app_pay_response":{..}} built from the order's biz_content. */
    private static String payResponse(String orderInfo) {
        try {
            JSONObject biz = new JSONObject();
            String notifyUrl = null;
            for (String kv : orderInfo.split("&")) {
                if (kv.startsWith("biz_content=")) {
                    biz = new JSONObject(URLDecoder.decode(kv.substring(12), "UTF-8"));
                } else if (kv.startsWith("notify_url=")) {
                    notifyUrl = URLDecoder.decode(kv.substring(11), "UTF-8");
                }
            }
            if (notifyUrl != null) {
                HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(biz.optString("out_trade_no"), "UTF-8")
                            + "&total_amount=" + biz.optString("total_amount")).getBytes("UTF-8"));
                }
                c.getResponseCode();
            }
            JSONObject r = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", biz.optString("out_trade_no")).put("total_amount", biz.optString("total_amount"));
            return new JSONObject().put("alipay_trade_app_pay_response", r).put("sign_type", "RSA2").toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
