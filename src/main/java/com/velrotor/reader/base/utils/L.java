package com.velrotor.reader.base.utils;

import android.util.Log;

import com.velrotor.reader.Application;

/**
 * The reader's log.
 */
public class L {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /** Whether extra diagnostics (such as a web view's console) are wanted: in debug builds. */
    public static boolean isLoggingEnabled() {
        return Application.isDebugBuild();
    }

    /**
     * Reports an unexpected exception.
     */
    public static void report(Throwable t) {
        Log.e("Report", t.getMessage(), t);
    }

    /** Whether verbose messages are logged ("log.tag.L" set to VERBOSE). */
    public static boolean isVerboseEnabled() {
        return Log.isLoggable("L", Log.VERBOSE);
    }
}
