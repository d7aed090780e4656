package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Whether an inline ad loaded.
 */
public interface AdListener {
    void onAdLoadSuccess(AdInline ad);

    void onAdLoadFail(AdInline ad, String message);
}
