/*
 * SDKEntry.login passes code 0 and a LoginResult on success, or 1 with CyggSDK's message.
 */
package com.dornebex.sdk.callback;

import com.dornebex.login.LoginResult;

/**
 * Result of SDKEntry.login.
 */
public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult result);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
