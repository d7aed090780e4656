/*
 * Turns the orientation parameters into one onMraidSetOrientationProperties call on the web view's
 * MRAID listener, doing nothing if none is set.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.Map;

/**
 * mraid.setOrientationProperties({allowOrientationChange, forceOrientation}).
 */
public class MraidCommandSetOrientationProperties extends MraidBaseCommand {

    public MraidCommandSetOrientationProperties(Map<String, String> params, AdWebView webView) {
        super(params, webView);
    }

    @Override
    public void execute() {
        if (webView.getMraidListener() != null) {
            // allowOrientationChange is true unless the value is exactly false, so leaving it out
            // allows changes; forceOrientation is passed raw to parseType.
            webView.getMraidListener().onMraidSetOrientationProperties(!"false".equals(getStringFromParamsForKey("allowOrientationChange")),
                    AdformEnum.OrientationType.parseType(getStringFromParamsForKey("forceOrientation")));
        }
    }
}
