package com.allemex.cygg.utils.common;

import android.content.pm.PackageManager;

public class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether an app of this package is installed on the device.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
