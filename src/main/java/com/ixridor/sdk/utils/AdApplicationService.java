package com.ixridor.sdk.utils;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Application-wide ad service. The application implements {@link ServiceListener} to hand it out.
 * It carries the inner container of an ad from its banner to the full screen activity and back.
 */
public class AdApplicationService {

    public interface ServiceListener {
        AdApplicationService getAdService();
    }

    private BaseInnerContainer innerContainer;

    public static AdApplicationService init() {
        return new AdApplicationService();
    }

    public BaseInnerContainer getInnerContainer() {
        return innerContainer;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }
}
