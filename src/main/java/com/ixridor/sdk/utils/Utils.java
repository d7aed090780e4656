package com.ixridor.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * Helpers for views and the screen.
 */
public class Utils {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * The screen size in pixels.
     */
    public static Dimen pullScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }
}
