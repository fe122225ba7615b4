/*
 * create_order opens an order and verify_order sends a purchase's signed data; PayPresenter casts
 * Api.get() to this type.
 */
package com.allemex.cygg.network.api.pay;

import com.allemex.cygg.network.api.Path;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface GooglePayApi {

    @Path("/pay/create_order")
    void create_order(Map<String, Object> requestParams, NetCallback netCallback);

    @Path("/pay/verify_order")
    void verify_order(Map<String, Object> requestParams, NetCallback netCallback);
}
