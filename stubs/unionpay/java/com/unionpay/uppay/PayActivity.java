// Stand-in for the UnionPay SDK's payment screen (the SDK is not available here): it closes at once
// answering pay_result "cancel" (unpaid) unless a test has set another answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    /** For tests only: the pay_result the next payment answers. */
    public static String answer = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows nothing, unlike the SDK's screen, where the user pays.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
        finish();
    }
}
