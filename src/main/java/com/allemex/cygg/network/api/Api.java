/*
 * Turns calls on four request interfaces into signed POST requests through one dynamic proxy. The
 * handler reads the method's @Path value and adds appId, timestamp and sign to the caller's map.
 * It sends the map with HttpNetwork.asyncConnect and posts the outcome to the main thread, where
 * the NetCallback runs. baseUrl is shared static state read at each call, so toggleTest,
 * toggleFormal or setBaseUrl change only requests made after they run.
 */
package com.allemex.cygg.network.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.init.InitializeApi;
import com.allemex.cygg.network.api.login.LoginApi;
import com.allemex.cygg.network.api.pay.GooglePayApi;
import com.allemex.cygg.network.api.role.RoleApi;
import com.allemex.cygg.network.bean.Respond;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.common.EncryptUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class Api {

    /**
     * Built on the first get() and reused by every later call.
     */
    private static Object proxyObj;
    /**
     * Starts at the same address that toggleFormal sets.
     */
    private static String baseUrl = "https://www.sdk-host.example:8090/";

    /**
     * Bound to the main looper, so both success and failure callbacks run on the UI thread.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The cast to T is unchecked, so asking for a type the proxy does not implement fails with
     * ClassCastException where the result is used.
     */
    public static <T> T get() {
        if (proxyObj == null) {
            proxyObj = Proxy.newProxyInstance(
                    Api.class.getClassLoader(),
                    new Class[]{
                            LoginApi.class,
                            GooglePayApi.class,
                            InitializeApi.class,
                            RoleApi.class
                    },
                    new NetworkInvocationHandler());
        }

        return (T) proxyObj;
    }

    /**
     * Differs from the formal address only in the port, 8086 instead of 8090.
     */
    public static void toggleTest() {
        baseUrl = "https://www.sdk-host.example:8086/";
    }

    public static void toggleFormal() {
        baseUrl = "https://www.sdk-host.example:8090/";
    }

    /** The kt.properties setting serverUrl, where given, replaces the address chosen above. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static class NetworkInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // The interface method must carry @Path, because its value is appended to baseUrl
            // below.
            Path path = method.getAnnotation(Path.class);

            // The caller's map is changed in place, so after the call it also holds appId,
            // timestamp and sign.
            Map<String, Object> requestParams = (Map<String, Object>) args[0];
            final NetCallback callback = (NetCallback) args[1];

            requestParams.put("appId", CyggSDK.getConfig().getAppId());
            // Whole seconds since the epoch, cast to int; for example, 1700000000123 ms becomes
            // 1700000000.
            requestParams.put("timestamp", (int) (System.currentTimeMillis() / 1000));
            // The sign is computed after appId and timestamp are in the map, so it is put last.
            requestParams.put("sign", EncryptUtils.sign(requestParams));

            // Returns at once; the result arrives later through one of the two callback methods.
            HttpNetwork.asyncConnect(baseUrl + path.value(), requestParams, HttpNetwork.HttpMethod.POST,
                    new HttpNetwork.HttpConnectionCallback() {
                        @Override
                        public void onComplete(final String response) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Respond resp = null;
                                        try {
                                            resp = JSON.parseObject(response, Respond.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // An empty or unreadable reply, or one without a code,
                                        // fails like a transport failure.
                                        if (resp == null || resp.getCode() == null) {
                                            callback.failed(-100, "bad reply: " + response);
                                            return;
                                        }
                                        JSONObject respData = new JSONObject();
                                        // The code is compared as a string, so only exactly "200"
                                        // counts as success.
                                        if (resp.getCode().equals("200")) {
                                            try {
                                                // If the data field does not parse, respData stays
                                                // an empty JSONObject and success is still called
                                                // with the raw response.
                                                respData = JSON.parseObject(resp.getData());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            callback.success(response, respData);
                                        } else {
                                            // Any other code is parsed as an integer; for example,
                                            // "401" gives failed(401, msg).
                                            callback.failed(Integer.parseInt(resp.getCode()), resp.getMsg());
                                        }

                                    }
                                });
                        }

                        @Override
                        public void onFault(final String msg) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Transport faults use -100, the same code as an unreadable
                                    // reply.
                                    callback.failed(-100, msg);
                                }
                            });
                        }
                    });

            // Returned for every call; for void methods such as role_register the value is
            // ignored.
            return 0;
        }
    }

}
