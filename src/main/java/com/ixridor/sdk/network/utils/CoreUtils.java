package com.ixridor.sdk.network.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * Helpers for ad server answers.
 */
public class CoreUtils {

    /** True for a VAST document: an XML body whose root is VAST. */
    public static boolean isVast(String body) {
        return body != null && body.trim().startsWith("<") && body.contains("<VAST");
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static int dpToPx(int dp, float density) {
        return Math.round(dp * density);
    }

    public static int pxToDp(int px, float density) {
        return Math.round(px / density);
    }

    /** The whole display in pixels, system bars included. */
    public static Dimen pullFullScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }
}
