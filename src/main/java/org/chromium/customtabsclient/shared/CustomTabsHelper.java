package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers for opening pages in a Custom Tab.
 */
public class CustomTabsHelper {

    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /**
     * Asks the browser to keep the app's process alive while the tab is shown, by binding to
     * {@link KeepAliveService}.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }
}
