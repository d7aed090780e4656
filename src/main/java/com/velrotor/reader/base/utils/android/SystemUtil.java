package com.velrotor.reader.base.utils.android;

import android.app.ActivityManager;
import android.content.Context;

import com.velrotor.reader.Application;

/**
 * What the device can afford.
 */
public class SystemUtil {

    /** On a low-memory device the kiosk closes when an edition opens, to free its memory. */
    public static boolean shouldFinishOnOpen() {
        return ((ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
