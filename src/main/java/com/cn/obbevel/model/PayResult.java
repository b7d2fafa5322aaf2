/*
 * Copies the resultStatus and result entries out of the SDK's map. A missing key leaves its field
 * null, and PaymentActivity compares resultStatus with "9000".
 */
package com.cn.obbevel.model;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns.
 */
public class PayResult {
    private String mResultStatus;
    private String mResult;

    public PayResult(Map<String, String> rawResult) {
        mResultStatus = rawResult.get("resultStatus");
        mResult = rawResult.get("result");
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
