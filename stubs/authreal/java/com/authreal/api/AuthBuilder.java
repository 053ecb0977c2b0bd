// Stand-in for the identity SDK's entry point (the vendor's SDK is not available; its ID card OCR
// and face check need a camera and the vendor's service). Every check answers "not recognized"
// unless a test has set the answer the next check gives with answerNext.
package com.authreal.api;

import android.app.Activity;

public class AuthBuilder {
    static final String NOT_RECOGNIZED = "{\"ret_code\":\"900001\",\"ret_msg\":\"not recognized\"}";
    private static String next;
    private static String lastOrderId;

    private final OnResultListener listener;

    public AuthBuilder(String orderId, String key, String notifyUrl, OnResultListener listener) {
        this.listener = listener;
        lastOrderId = orderId;
    }

    /** Tests only: the order id the last check was started with. */
    public static String lastOrderId() {
        return lastOrderId;
    }

    /** Tests only: the JSON the next ID OCR or face check answers (once). */
    public static synchronized void answerNext(String json) {
        next = json;
    }

    private static synchronized String take() {
        String answer = next == null ? NOT_RECOGNIZED : next;
        next = null;
        return answer;
    }

    public void isHandOcr(boolean handOcr) {
    }

    public void setIDCard(String idName, String idNo) {
    }

    public void idSingleRecognize(Activity activity) {
        // The listener runs before this method returns, on the caller's thread, with no camera
        // screen; the vendor's check answers only after its camera capture.
        listener.onResult(take());
    }

    public void faceAuthSimple(Activity activity) {
        listener.onResult(take());
    }
}
