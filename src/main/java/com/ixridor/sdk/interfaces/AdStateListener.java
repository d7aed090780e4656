package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * An inline ad was shown or closed.
 */
public interface AdStateListener {
    void onAdShown(AdInline ad);

    void onAdClose(AdInline ad);
}
