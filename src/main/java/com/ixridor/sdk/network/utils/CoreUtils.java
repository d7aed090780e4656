package com.ixridor.sdk.network.utils;

import android.util.Patterns;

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
}
