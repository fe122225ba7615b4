package com.facebook.login;

import com.facebook.AccessToken;

/**
 * STAND-IN for the Facebook SDK's LoginResult (not the real library): the token of a sign-in.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
