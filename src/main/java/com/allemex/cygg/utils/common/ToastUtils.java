/*
 * Shows long toasts through the application context rather than an activity.
 */
package com.allemex.cygg.utils.common;

import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void showLong(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show();
    }
}
