package com.facebook;

/**
 * STAND-IN for the Facebook SDK's AccessToken (not the real library): the signed-in Facebook
 * user's id and token, as handed out by the stand-in LoginManager.
 */
public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
