package com.allemex.cygg.utils.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class Utils {

    private static Application sApp;
    /** The activity given to init, and the one resumed now (read by ActivityUtils). */
    static Activity sActivity;
    static Activity sResumed;

    /**
     * Keeps the application and, if the context is an activity, that activity; tracks which
     * activity is resumed.
     */
    public static void init(Context context) {
        if (context instanceof Activity) {
            sActivity = (Activity) context;
        }
        Application app = (Application) context.getApplicationContext();
        if (app == sApp) {
            return;
        }
        sApp = app;
        sResumed = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sResumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (sResumed == activity) {
                    sResumed = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The application given to init; before init, the running application found through
     * ActivityThread.
     */
    public static Application getApp() {
        if (sApp != null) {
            return sApp;
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
