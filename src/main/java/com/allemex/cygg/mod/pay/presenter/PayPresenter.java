package com.allemex.cygg.mod.pay.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.google.helper.Purchase;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.pay.GooglePayApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

/**
 * The server side of a pay, for the current user: creating an order and verifying a Google Play
 * purchase.
 */
public class PayPresenter {

    /**
     * The order's data ({"id", "extra"}) goes to success; extra is sent as JSON text.
     */
    public void createOrder(int payType, ProductInfo product, RoleInfo role, JSONObject extra, final Callback1<JSONObject> callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("uid", LoginDelegate.getInstance().getCurrentUser().getUid());
        param.put("payType", payType);
        param.put("productId", product.getProductId());
        param.put("productName", product.getProductName());
        param.put("amount", product.getAmount());
        param.put("currency", product.getCurrency());
        param.put("roleId", role.getRoleId());
        param.put("roleName", role.getRoleName());
        param.put("roleLevel", role.getRoleLevel());
        param.put("serverId", role.getServerId());
        param.put("serverName", role.getServerName());
        param.put("extra", JSON.toJSONString(extra));

        ((GooglePayApi) Api.get()).create_order(param, new NetCallback() {
            @Override
            public void success(String message, JSONObject result) {
                callback.success(result);
            }

            @Override
            public void failed(int code, String message) {
                callback.failed(message);
            }
        });
    }

    /**
     * Sends the purchase data and its signature; the server checks them and closes the order
     * named by the purchase's developer payload.
     */
    public void verifyOrder(Purchase purchase, final Callback callback) {
        Map<String, Object> param = HttpNetwork.getParamMap();
        param.put("purchaseData", purchase.getOriginalJson());
        param.put("signature", purchase.getSignature());

        ((GooglePayApi) Api.get()).verify_order(param, new NetCallback() {
            @Override
            public void success(String message, JSONObject result) {
                callback.success();
            }

            @Override
            public void failed(int code, String message) {
                callback.failed(message);
            }
        });
    }
}
