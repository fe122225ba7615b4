package com.dornebex.util;

/**
 * Settings of the SDK's screens. NoticeDialog shows gameNoticeUrl, if one is set, except on the
 * first run.
 */
public class SDKSettings {
    public static boolean isFirstRun = false;
    public static String gameNoticeUrl = "";
}
