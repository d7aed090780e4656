/*
 * Reads the expand parameters and hands them to the web view's MRAID listener in one onMraidExpand
 * call.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

/**
 * mraid.expand([url]) with the expand properties; a size that is missing takes the whole screen.
 */
public class MraidCommandExpand extends MraidBaseCommand {

    public MraidCommandExpand(Map<String, String> params, AdWebView webView) {
        super(params, webView);
    }

    private int size(String key) {
        try {
            return getIntFromParamsForKey(key);
        } catch (AdParameterException e) {
            // A missing or non-numeric size becomes -1 rather than failing the whole command.
            return -1;
        }
    }

    @Override
    public void execute() {
        if (webView.getMraidListener() == null) {
            return;
        }
        // useCustomClose is true only for the exact string true, while isModal is true unless it
        // is exactly false, so an absent isModal counts as modal.
        webView.getMraidListener().onMraidExpand(getStringFromParamsForKey("url"), size("width"), size("height"),
                "true".equals(getStringFromParamsForKey("useCustomClose")), !"false".equals(getStringFromParamsForKey("isModal")));
    }
}
