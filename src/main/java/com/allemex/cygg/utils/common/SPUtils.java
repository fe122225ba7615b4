package com.allemex.cygg.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences (file "cygg_sp"), read through the app context on every call.
 */
public class SPUtils {

    private static final String NAME = "cygg_sp";
    private static final SPUtils instance = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The stored text, or "" when there is none.
     */
    public String getString(String key) {
        return getPreferences().getString(key, "");
    }

    private SharedPreferences getPreferences() {
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
