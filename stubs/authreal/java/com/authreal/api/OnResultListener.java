// Stand-in for the identity SDK's result callback (the vendor's SDK is not available).
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
