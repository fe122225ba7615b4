package com.allemex.cygg.utils.common;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour of a colour resource of the app.
     */
    public static int getColor(int colorId) {
        return Utils.getApp().getResources().getColor(colorId);
    }
}
