/*
 * Passes a close request to the web view's MRAID listener; it reads no parameters.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

/**
 * mraid.close().
 */
public class MraidCommandClose extends MraidBaseCommand {

    public MraidCommandClose(Map<String, String> params, AdWebView webView) {
        super(params, webView);
    }

    @Override
    public void execute() {
        // With no listener set the command does nothing.
        if (webView.getMraidListener() != null) {
            webView.getMraidListener().onMraidClose();
        }
    }
}
