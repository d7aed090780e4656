package com.bluekai.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BlueKai data-collection SDK, which no registry serves: instead of sending them
 * to BlueKai, it keeps the labels it is given, the later value of a label replacing the earlier.
 */
public class BlueKai {

    private static BlueKai instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> sent = new HashMap<>();

    public static synchronized BlueKai getInstance(Context context) {
        if (instance == null) {
            instance = new BlueKai();
        }
        return instance;
    }

    /** The handler whose thread the labels are put on. */
    public Handler getHandler() {
        return handler;
    }

    public synchronized void putAll(Map<String, String> labels) {
        sent.putAll(labels);
    }

    /** The labels sent so far. */
    public synchronized Map<String, String> sent() {
        return new HashMap<>(sent);
    }
}
