/*
 * Starts SelectPayActivity with the order id and keeps the caller's callback in a static field
 * until onReturn reports the outcome. Only one payment can be pending at a time: a second goToPay
 * replaces the earlier callback.
 */
package com.ws.bankgz.utils;

import android.app.Activity;
import android.content.Intent;

import com.ws.bankgz.activity.SelectPayActivity;

/**
 * Opens the pay center for an order and hands its outcome to the caller's callback when the pay
 * center closes.
 */
public class PayUtils {
    public interface IPayCallback {
        void paySuccess(String payResultMsg);

        void payFailure(String payResultMsg);

        void payCancel(String payResultMsg);
    }

    private static IPayCallback callback;

    public static void goToPay(Activity activity, String orderId, IPayCallback payCallback) {
        callback = payCallback;
        activity.startActivity(new Intent(activity, SelectPayActivity.class).putExtra("order_id", orderId));
    }

    /** 1 paid, 2 failed, 3 cancelled; the callback is used once. */
    public static void onReturn(int status) {
        IPayCallback payCallback = callback;
        // The field is cleared before dispatch, so a repeated onReturn does nothing. A status
        // outside 1 to 3 still discards the callback without calling it.
        callback = null;
        if (payCallback == null) {
            return;
        }
        if (status == 1) {
            payCallback.paySuccess("支付成功");
        } else if (status == 2) {
            payCallback.payFailure("支付失败");
        } else if (status == 3) {
            payCallback.payCancel("支付取消");
        }
    }
}
