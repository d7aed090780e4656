package com.velrotor.reader;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * The reader's Application: hands out the application context and resources to code without a
 * Context of its own.
 */
public class Application extends android.app.Application {

    private static Application instance;

    /** Titles ("customer/folder") whose articles open zoomed on a pinch. */
    public static ArrayList<String> zoomOpenTitles = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }
}
