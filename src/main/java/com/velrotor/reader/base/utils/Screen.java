/*
 * Answers layout questions from the application's resources, so no Activity is needed.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/**
 * The device's screen: tablet or phone, landscape or portrait.
 */
public class Screen {

    public static boolean isTablet() {
        // The value comes from a boolean resource, so resource qualifiers can choose it per device
        // configuration.
        return Application.getAppResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isLandscape() {
        return Application.getAppResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
