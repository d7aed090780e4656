package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.Application;

/**
 * Settings a tester stores on the device ("debug_preferences").
 */
public class DebugPrefsUtil {

    /** The analytics property id to use instead of the production one, or "DEFAULT" for none. */
    public static String getAnalyticsDebugId() {
        return Application.getAppContext().getSharedPreferences("debug_preferences", Context.MODE_PRIVATE)
                .getString("analytics_debug_id", "DEFAULT");
    }
}
