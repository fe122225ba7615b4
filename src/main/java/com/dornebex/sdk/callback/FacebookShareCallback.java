/*
 * Receives the result of a Facebook share: success, cancel, or an error message.
 */
package com.dornebex.sdk.callback;

public interface FacebookShareCallback {
    void onSuccess();

    void onCancle();

    void onError(String msg);
}
