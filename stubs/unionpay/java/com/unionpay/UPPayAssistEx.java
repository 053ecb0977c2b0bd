// Stand-in for the UnionPay SDK's UPPayAssistEx (the SDK is not available here): starts the pay
// activity for a result, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String orderInfo, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", orderInfo).putExtra("mode", mode), 10);
        return 0;
    }
}
