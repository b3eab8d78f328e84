/*
 * Wraps the raw result map of an Alipay payV2 call. parse must run before getResultStatus, which
 * otherwise returns null; a null map leaves every field null.
 */
package com.mimevan.print.pay;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果：resultStatus（9000 成功，8000 确认中）、result、memo
 */
public class PayResult {

    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
