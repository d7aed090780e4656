/*
 * Wraps android.util.Log under a single tag. d, e and w log any non-null message. The debug* and
 * printCallStack methods log only while DEBUG is true, and the debug* ones prefix the message with
 * the calling class and method, read from a fresh stack trace.
 */
package com.ixridor.sdk.network.utils;

/**
 * Utility class for logging.
 */
public class Log {
    /** Use this as a log tag */
    private final static String TAG = "AdformSDK";

    /** Enables the debug* and call stack logs */
    private static boolean DEBUG = true;

    ///////////////////////////////////////////-- Helper methods --/////////////////////////////////
    private final static String caller(final String fullClassName, final String methodName) {
        // "-" stands in when a name is null. Only the last dot-separated part is kept, so
        // "a.b.Foo" and "run" give "Foo.run".
        String className = "-";
        String method = "-";

        if(fullClassName != null) {
            final String[] classNameInfo = fullClassName.split("\\.");
            if ((classNameInfo != null) && (classNameInfo.length > 0))
                className = classNameInfo[classNameInfo.length - 1];
        }

        if(methodName != null) {
            final String[] methodNameInfo = methodName.split("\\.");
            if ((methodNameInfo != null) && (methodNameInfo.length > 0))
                method = methodNameInfo[methodNameInfo.length - 1];
        }

        return className + "." + method;
    }


    ///////////////////////////////////////////- Public methods -///////////////////////////////////
    public static void d(final String message) {
        if(message != null) android.util.Log.d(TAG, message);
    }

    public static void debugError() {
        // Index 0 of the new Exception's trace is this method itself, so index 1 is the method
        // that called debugError; the same holds in every debug* overload.
        if (DEBUG) android.util.Log.e(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()));
    }

    public static void debugError(final boolean isTrue, final String message) {
        if (DEBUG && isTrue) android.util.Log.e(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()) + "():" + message);
    }

    public static void debugError(final String message) {
        if (DEBUG) android.util.Log.e(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()) + "():" + message);
    }

    public static void e(final String message) {
        if(message != null) android.util.Log.e(TAG, message);
    }

    public static void printCallStack() {
        if (DEBUG) printCallStack(15);
    }

    /**
     * Each frame is logged through debugWarning, so every line carries the prefix
     * "Log.printCallStack():". The loop stops after index callsAmount, so up to callsAmount+1
     * frames are printed; printCallStack() with 15 prints at most 16.
     */
    public static void printCallStack(int callsAmount) {
        if (DEBUG) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTrace.length; ++i) {
                debugWarning(stackTrace[i].toString());
                if (i >= callsAmount)
                    break;
            }
        }
    }

    public static void debugSilent(final String message) {
        if (DEBUG) android.util.Log.d(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()) + "():" + message);
    }

    public static void debugWarning() {
        if (DEBUG) android.util.Log.w(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()));
    }

    public static void debugWarning(final boolean isTrue, final String message) {
        // Logs only when both the condition and DEBUG are true.
        if (isTrue && DEBUG) android.util.Log.w(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()) + "():" + message);
    }

    public static void debugWarning(final String message) {
        if (DEBUG) android.util.Log.w(TAG, caller(new Exception().getStackTrace()[1].getClassName(), new Exception().getStackTrace()[1].getMethodName()) + "():" + message);
    }

    public static void w(final String message) {
        if(message != null) android.util.Log.w(TAG, message);
    }

}
