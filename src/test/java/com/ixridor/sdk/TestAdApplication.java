package com.ixridor.sdk;

import android.app.Application;

import com.ixridor.sdk.utils.AdApplicationService;

/**
 * An application that hands out the ad service, as an app using ads does.
 */
public class TestAdApplication extends Application implements AdApplicationService.ServiceListener {

    private final AdApplicationService adService = AdApplicationService.init();

    @Override
    public AdApplicationService getAdService() {
        return adService;
    }
}
