package com.ixridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.mraid.commands.MraidCommandCreateCalendar;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.TagDataEntity;

import java.util.UUID;

/**
 * Helpers for views, the screen and the device.
 */
public class Utils {

    public interface StatusBarSizeListener {
        void onStatusBarVisibilityChange(boolean isVisible);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** An id that stays unique for the view's ad across recreation and broadcasts. */
    public static String generateUniqueId(View view) {
        return view.getClass().getSimpleName() + "-" + UUID.randomUUID();
    }

    /**
     * The screen size in pixels.
     */
    public static Dimen pullScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Reports whether the status bar shows: hidden when the activity's window is full screen. */
    public static void determineStatusBarVisibility(Context context, StatusBarSizeListener listener) {
        boolean fullScreen = context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        listener.onStatusBarVisibilityChange(!fullScreen);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isCalendarSupported(Context context) {
        return MraidCommandCreateCalendar.isCalendarSupported(context);
    }

    public static void setLayerType(View view, int layerType) {
        if (view != null) {
            view.setLayerType(layerType, null);
        }
    }

    /** Destroys every inner container in the group and empties it. */
    public static void destroyAllInner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BaseInnerContainer) {
                ((BaseInnerContainer) group.getChildAt(i)).destroy();
            }
        }
        group.removeAllViews();
    }

    private static AdApplicationService adService(Context context) {
        Context app = context.getApplicationContext();
        return app instanceof AdApplicationService.ServiceListener ? ((AdApplicationService.ServiceListener) app).getAdService() : null;
    }

    /** True while an ad's inner container is handed over to an expanded view. */
    public static boolean isExpandState(Context context) {
        AdApplicationService service = adService(context);
        return service != null && service.getInnerContainer() != null;
    }

    /** Drops a container left over from an expand. */
    public static void cleanUpExpandState(Context context) {
        AdApplicationService service = adService(context);
        if (service != null && service.getInnerContainer() != null) {
            service.getInnerContainer().destroy();
            service.setInnerContainer(null);
        }
    }

    /** A sample ad for a debug load: markup naming the master tag, no impression. */
    public static AdServingEntity formDebugAdServing(int masterTagId) {
        AdEntity adEntity = new AdEntity();
        adEntity.setTagDataEntity(new TagDataEntity(null, "<html><body style=\"margin:0;background:#2e7d32;color:#ffffff;"
                + "font:14px sans-serif\">Debug ad " + masterTagId + "</body></html>"));
        return new AdServingEntity(masterTagId, adEntity);
    }
}
