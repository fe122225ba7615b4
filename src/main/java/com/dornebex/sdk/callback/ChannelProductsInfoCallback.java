package com.dornebex.sdk.callback;

import java.util.Map;

/**
 * <p>
 * 查询渠道商品信息回调接口
 */

public interface ChannelProductsInfoCallback extends ChannelBaseCallback<Map<String, String>, String, String> {

}
