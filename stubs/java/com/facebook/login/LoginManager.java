package com.facebook.login;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * STAND-IN for the Facebook SDK's LoginManager (not the real library; no Facebook service is
 * reached). A sign-in answers at once through the callback registered last: onError "Facebook is
 * not available", unless a test's own call {@link #signInNext(String, String)} has given the
 * account (Facebook user id and token) that the next sign-in gets; that account is used once.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static AccessToken nextAccount;

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: the next sign-in succeeds as this Facebook user. */
    public static synchronized void signInNext(String userId, String token) {
        nextAccount = new AccessToken(token, userId);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Context context, Collection<String> permissions) {
        AccessToken account;
        synchronized (LoginManager.class) {
            account = nextAccount;
            nextAccount = null;
        }
        if (account == null) {
            callback.onError(new FacebookException("Facebook is not available"));
            return;
        }
        currentToken = account;
        callback.onSuccess(new LoginResult(currentToken));
    }

    /** Forgets the signed-in account. */
    public void logOut() {
        currentToken = null;
    }
}
