/*
 * Receives the result of a Google product-info query: a map of strings, an error message, or a
 * cancel.
 */
package com.dornebex.sdk.callback;

import java.util.Map;

/**
 * <p>
 * 查询谷歌商品信息回调接口
 */

public interface GoogleProductsInfoCallback {

    void onSuccess(Map<String, String> productList);

    void onError(String msg);

    void onCancel();

}
