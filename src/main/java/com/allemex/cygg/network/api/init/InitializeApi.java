/*
 * Declares the SDK initialize call; @Path gives its server path on the base address.
 */
package com.allemex.cygg.network.api.init;

import com.allemex.cygg.network.api.Path;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface InitializeApi {

    @Path("/sdk/initialize")
    void initialize(Map<String, Object> requestParams, NetCallback netCallback);
}
