package com.allemex.cygg.mod.login;

import android.content.Intent;

import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.facebook.CallbackManager;

/**
 * Opens the login view on the top activity, keeps the logged-in user and reports the outcome of a
 * login, auto login or password change to the callback that waits for it.
 */
public class LoginDelegate {

    private static final LoginDelegate instance = new LoginDelegate();

    /** Read by LoginView to register its Facebook callback. */
    final CallbackManager loginCallbackManager = CallbackManager.Factory.create();

    private Callback1<UserInfo> callback;
    private UserInfo currentUser;

    private LoginDelegate() {
    }

    public static LoginDelegate getInstance() {
        return instance;
    }

    public void login(Callback1<UserInfo> callback) {
        this.callback = callback;
        new LoginView(ActivityUtils.getTopActivity()).login();
    }

    public void autoLogin(Callback1<UserInfo> callback) {
        this.callback = callback;
        new LoginView(ActivityUtils.getTopActivity()).autoLogin();
    }

    public void changePassword(Callback1<UserInfo> callback) {
        this.callback = callback;
        new LoginView(ActivityUtils.getTopActivity()).changePassword();
    }

    public void help() {
        new LoginView(ActivityUtils.getTopActivity()).help();
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    /**
     * Reports to the waiting callback, once.
     */
    public void success(UserInfo userInfo) {
        Callback1<UserInfo> waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.success(userInfo);
        }
    }

    public void failed(String msg) {
        Callback1<UserInfo> waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.failed(msg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
