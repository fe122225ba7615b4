/*
 * Turns resource names into ids through Resources.getIdentifier in the given context's package.
 * The methods without a Context search the application's package through Utils.getApp().
 */
package com.allemex.cygg.mod.common;

import android.content.Context;

import com.allemex.cygg.utils.common.Utils;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil {

    /**
     * getIdentifier gives 0 for an unknown name, and Resources.getString(0) then throws
     * NotFoundException.
     */
    public static String getString(String name) {
        return Utils.getApp().getString(getIdentifier(Utils.getApp(), name, "string"));
    }

    public static int getDrawableId(String name) {
        return getIdentifier(Utils.getApp(), name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Returns 0 when no resource of that name and type exists, and callers pass it on unchecked.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
