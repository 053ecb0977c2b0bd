// Stand-in for the Alipay SDK's PayTask (the SDK is not available here): payV2 pays nothing and
// answers unpaid ("6001", the user left the payment) unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";
    private static String memo = "支付未完成";

    public PayTask(Activity activity) {
    }

    /** For tests only: what the next payV2 answers, until reset(). */
    public static void answer(String status, String text) {
        resultStatus = status;
        memo = text;
    }

    public static void reset() {
        answer("6001", "支付未完成");
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("memo", memo);
        // On "9000" the Alipay SDK's "result" holds its signed response JSON, whereas this stub
        // echoes orderInfo.
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        return result;
    }
}
