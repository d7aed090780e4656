/*
 * Creates an AdInlineLW for a list row with a fresh generated view id, then sets its master tag,
 * size and debug mode before returning it.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;

import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

/**
 * Builds the ad view of a list row.
 */
public class AdRecyclerViewItemBuilder {

    public static AdInlineLW init(Context context, int masterTag, AdSize adSize, boolean debugMode) {
        AdInlineLW adView = new AdInlineLW(context, Utils.generateViewId());
        adView.setMasterTagId(masterTag);
        adView.setAdSize(adSize);
        adView.setDebugMode(debugMode);
        return adView;
    }
}
