/*
 * A server call's outcome: message plus JSON data, or numeric code plus message.
 */
package com.allemex.cygg.struct.callback;

import com.alibaba.fastjson.JSONObject;

public interface NetCallback {
    void success(String message, JSONObject result);

    void failed(int code, String message);
}
