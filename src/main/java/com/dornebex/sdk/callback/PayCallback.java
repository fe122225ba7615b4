package com.dornebex.sdk.callback;

/**
 * Result of SDKEntry.pay; on success msg is the order id.
 */
public interface PayCallback {
    void onPaySuccess(int code, String msg);

    void onPayFailed(int code, String msg);

    void onPayError(String msg);
}
