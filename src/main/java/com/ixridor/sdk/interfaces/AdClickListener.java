package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * An inline ad was clicked, or it sent the user out of the app.
 */
public interface AdClickListener {
    void onAdClick(AdInline ad);

    void onAdLeftApplication(AdInline ad);
}
