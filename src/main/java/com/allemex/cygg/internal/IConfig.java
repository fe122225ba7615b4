/*
 * Supplies the SDK's app settings; PayView reads getPluginUrl() for its download tip.
 */
package com.allemex.cygg.internal;

public interface IConfig {
    String getFbApplicationId();

    String getPluginUrl();

    String getGooglePublicKey();

    String getEmail();

    String getAppKey();

    int getAppId();

    String getPluginPayPkgName();

    String getPluginPayUri();
}
