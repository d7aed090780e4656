/*
 * Passes the creative's custom close choice to the web view's MRAID listener when one is set.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

/**
 * mraid.useCustomClose(boolean).
 */
public class MraidCommandUseCustomClose extends MraidBaseCommand {

    public MraidCommandUseCustomClose(Map<String, String> params, AdWebView webView) {
        super(params, webView);
    }

    @Override
    public void execute() {
        if (webView.getMraidListener() != null) {
            // Any value but the exact string true, including a missing one, turns custom close
            // off.
            webView.getMraidListener().onMraidUseCustomClose("true".equals(getStringFromParamsForKey("useCustomClose")));
        }
    }
}
