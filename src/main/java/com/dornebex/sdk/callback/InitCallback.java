/*
 * SDKEntry.initSDK reports code 0 through onInitSuccess, or 1 through onInitFailed.
 */
package com.dornebex.sdk.callback;

/**
 * Result of SDKEntry.initSDK.
 */
public interface InitCallback {
    void onInitSuccess(int code, String msg);

    void onInitFailed(int code, String msg);

    void onInitError(String msg);
}
