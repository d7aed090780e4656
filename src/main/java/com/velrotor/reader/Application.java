package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.velrotor.reader.base.database.jfmfavorites.FavoritDao;
import com.velrotor.reader.base.database.jfmfavorites.Favorit;
import com.velrotor.reader.base.database.jfmfavorites.JfmFavoritDatabase;
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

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

    /** The favourites database's reader and writer. */
    public static FavoritDao favoritDao;

    /** The favourite regions and podcasts, read from the database at start. */
    public static ArrayList<JfmRegion> favoriteRegions = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        favoritDao = new JfmFavoritDatabase(this).favoritDao();
        favoriteRegions = new ArrayList<>();
        for (Favorit favorit : favoritDao.getAll()) {
            favoriteRegions.add(new JfmRegion(favorit.getId(), favorit.getTitle(), favorit.getImage(), favorit.getType()));
        }
        TrackingUtilities.getInstance().addTracker(GoogleTagManagerTracker.getInstance());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundBackgroundListener());
    }

    public static boolean isTopStoryEnabled() {
        return getAppResources().getBoolean(R.bool.top_story_enabled);
    }

    public static boolean isPodcastEnabled() {
        return getAppResources().getBoolean(R.bool.podcast_enabled);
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
