package com.dornebex.sdk.callback;

/**
 * Result of SDKEntry.logOut.
 */
public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
