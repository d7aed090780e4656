package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

    /** The app's version name, or "" when the package can't be read. */
    public static String getVersionName() {
        try {
            String name = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebugBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
