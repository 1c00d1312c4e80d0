/*
 * Pulls the status and result entries out of an Alipay result map.
 */
package com.lanrefen.gusilu.util;

import java.util.Map;

/**
 * The result map of an Alipay payment; "9000" in resultStatus means paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
