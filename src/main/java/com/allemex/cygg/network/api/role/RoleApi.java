/*
 * Declares the role-registration request, which goes through Api.get()'s proxy as a signed POST to
 * baseUrl plus this path.
 */
package com.allemex.cygg.network.api.role;

import com.allemex.cygg.network.api.Path;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface RoleApi {

    @Path("/user/role_register")
    void role_register(Map<String, Object> requestParams, NetCallback netCallback);
}
