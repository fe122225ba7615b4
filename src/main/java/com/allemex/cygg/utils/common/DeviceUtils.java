package com.allemex.cygg.utils.common;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static final String KEY_DEVICE_ID = "unique_device_id";

    private DeviceUtils() {
    }

    /**
     * An id of this install: made once at random and kept in SPUtils, so it stays the same until
     * the app's data is cleared.
     */
    public static String getUniqueDeviceId() {
        String deviceId = SPUtils.getInstance().getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SPUtils.getInstance().put(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
