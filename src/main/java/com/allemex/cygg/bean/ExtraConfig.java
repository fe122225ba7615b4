/*
 * Holds the app and payment settings read through the IConfig getters: the SDK setup fills the app
 * id, key and Facebook id from local sources and the rest from the server's init response.
 * dispatchPayWays hands each product group in that response to the payment handler chosen by the
 * group's key.
 */
package com.allemex.cygg.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.internal.IConfig;
import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.google.Google1;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;

import java.util.Set;

public class ExtraConfig implements IConfig {
	private String pluginPath;
	private String googlePublicKey;
	private String email;
	private String appKey;
	private int appId;
	private String fbApplicationId;
	private String pluginPayPkgName;
	private String pluginPayUri;

	@Override
	public String getFbApplicationId() {
		return fbApplicationId;
	}

	public void setFbApplicationId(String fbApplicationId) {
		this.fbApplicationId = fbApplicationId;
	}

	@Override
	public String getPluginUrl() {
		return pluginPath;
	}

	public void setPluginPath(String pluginPath) {
		this.pluginPath = pluginPath;
	}

	@Override
	public String getGooglePublicKey() {
		return googlePublicKey;
	}

	public void setGooglePublicKey(String googlePublicKey) {
		this.googlePublicKey = googlePublicKey;
	}

	@Override
	public String getEmail() {
		// Unlike the other getters, which can return null before setup, this one turns a null or
		// empty email into "".
		if (TextUtils.isEmpty(email)) {
			return "";
		}
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	@Override
	public String getPluginPayPkgName() {
		return pluginPayPkgName;
	}

	public void setPluginPayPkgName(String pluginPayPkgName) {
		this.pluginPayPkgName = pluginPayPkgName;
	}

	@Override
	public String getPluginPayUri() {
		return pluginPayUri;
	}

	public void setPluginPayUri(String pluginPayUri) {
		this.pluginPayUri = pluginPayUri;
	}

	/**
	 * Each key is the decimal ordinal of a PayType constant, e.g. key "2" selects
	 * PayType.values()[2]; a null map does nothing. A non-numeric or out-of-range key throws,
	 * which stops the loop, and the init callback catches and prints the error.
	 */
	public void dispatchPayWays(JSONObject products) {
        if (products == null) {
            return;
        }
        Set<String> keys = products.keySet();
        for (String key : keys) {
            PayType type = PayType.values()[Integer.parseInt(key)];
            // Constants other than google, google1 and google2 match no case, so their products
            // are ignored.
            switch (type) {
                case google:
                    GooglePayDelegate.getInstance().setupProduct(products.getJSONObject(key));
                    break;
                case google1:
                    Google1.get().setupProduct(products.getJSONObject(key));
                    break;
                case google2:
                    Google2.get().setupProduct(products.getJSONObject(key));
                    break;
            }
        }
    }

}
