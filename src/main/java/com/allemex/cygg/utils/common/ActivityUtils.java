package com.allemex.cygg.utils.common;

import android.app.Activity;

public class ActivityUtils {

    /** The resumed activity, else the one given to Utils.init. */
    public static Activity getTopActivity() {
        return Utils.sResumed != null ? Utils.sResumed : Utils.sActivity;
    }
}
