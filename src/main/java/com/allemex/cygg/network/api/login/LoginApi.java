/*
 * Account calls to the SDK server: login, register, bind and password update. Each takes a filled
 * parameter map and a NetCallback, and names its server path with @Path.
 */
package com.allemex.cygg.network.api.login;

import com.allemex.cygg.network.api.Path;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface LoginApi {

    @Path("/user/login")
    void login(Map<String, Object> requestParams, NetCallback netCallback);

    @Path("/user/register")
    void register(Map<String, Object> requestParams, NetCallback netCallback);

    @Path("/user/bind")
    void bind(Map<String, Object> requestParams, NetCallback netCallback);

    @Path("/user/update_pwd")
    void update_pwd(Map<String, Object> requestParams, NetCallback netCallback);
}
