// Stand-in for the Alipay SDK's EnvUtils (the SDK is not available here): the stand-in has one
// environment, so setting it changes nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    /**
     * The Alipay SDK's SANDBOX value sends later payments to Alipay's sandbox gateway.
     */
    public static void setEnv(EnvEnum value) {
    }
}
