/*
 * Each call starts from HttpNetwork.getParamMap(), adds the UserInfo fields the server call needs
 * and sends them through LoginApi. A UserCallback wraps the caller's Callback2 and is the only
 * path back to the caller. It stores the credentials, then converts the reply, or passes on only
 * the failure message.
 */
package com.allemex.cygg.mod.login;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.login.LoginApi;
import com.allemex.cygg.struct.callback.Callback2;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.common.SPUtils;

import java.util.Map;

/**
 * The user calls of the SDK server. A reply's data becomes the UserInfo handed on, and the
 * credentials that succeeded are kept for autoLogin (local_cache_user) and, for an account
 * (type 0), the account form (last_login_user).
 */
class LoginPresenter {

    /**
     * Only login sends type, which tells the server whether username is an account, a device id or
     * a Facebook uid.
     */
    void login(UserInfo user, Callback2<String, UserInfo> callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("username", user.getUsername());
        param.put("password", user.getPassword());
        param.put("type", user.getType());
        ((LoginApi) Api.get()).login(param, new UserCallback(user, callback));
    }

    /**
     * No type is sent, but the stored credentials still take user.getType(), so last_login_user is
     * written only when the caller left it at 0.
     */
    void register(UserInfo user, Callback2<String, UserInfo> callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("username", user.getUsername());
        param.put("password", user.getPassword());
        param.put("confirm", user.getConfirm());
        ((LoginApi) Api.get()).register(param, new UserCallback(user, callback));
    }

    /**
     * uid names the account to bind, while username and password are the ones it is bound to.
     */
    void bind(UserInfo user, Callback2<String, UserInfo> callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("uid", user.getUid());
        param.put("username", user.getUsername());
        param.put("password", user.getPassword());
        param.put("confirm", user.getConfirm());
        ((LoginApi) Api.get()).bind(param, new UserCallback(user, callback));
    }

    /**
     * The stored password becomes the new one, so a later autoLogin uses it.
     */
    void updatePwd(UserInfo user, Callback2<String, UserInfo> callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("uid", user.getUid());
        param.put("oldPwd", user.getOldPwd());
        param.put("password", user.getPassword());
        param.put("confirm", user.getConfirm());
        ((LoginApi) Api.get()).update_pwd(param, new UserCallback(user, callback));
    }

    /**
     * Holds the request's UserInfo so it can store what was sent after the reply arrives.
     */
    private static class UserCallback implements NetCallback {
        private final UserInfo user;
        private final Callback2<String, UserInfo> callback;

        UserCallback(UserInfo user, Callback2<String, UserInfo> callback) {
            this.user = user;
            this.callback = callback;
        }

        @Override
        public void success(String message, JSONObject result) {
            // These are the sent credentials, not fields of the reply.
            JSONObject credentials = new JSONObject();
            credentials.put("username", user.getUsername());
            credentials.put("password", user.getPassword());
            credentials.put("type", user.getType());
            SPUtils.getInstance().put("local_cache_user", credentials.toJSONString());
            // For example, a tourist login (type 1) rewrites only local_cache_user, so
            // last_login_user keeps the last account login.
            if (user.getType() == 0) {
                SPUtils.getInstance().put("last_login_user", credentials.toJSONString());
            }
            // Storage comes first, so the caller's success handler already sees the new cache.
            callback.success(message, result.toJavaObject(UserInfo.class));
        }

        @Override
        public void failed(int code, String message) {
            // The error code is dropped; the caller gets only the message.
            callback.failed(message);
        }
    }
}
