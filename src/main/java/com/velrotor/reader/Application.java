package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;

/**
 * The reader's Application: hands out the application context and resources to code without a
 * Context of its own.
 */
public class Application extends android.app.Application {

    private static Application instance;
    private static VolatileResources resources;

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

    public static VolatileResources getAppResources() {
        if (resources == null || resources.getResources() != instance.getResources()) {
            resources = new VolatileResources(instance.getResources());
        }
        return resources;
    }

    /** Whether this build of the app is debuggable. */
    public static boolean isDebugBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
