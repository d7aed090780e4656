package com.ixridor.sdk.utils;

/**
 * Application-wide ad service. The application implements {@link ServiceListener} to hand it out.
 */
public class AdApplicationService {

    public interface ServiceListener {
        AdApplicationService getAdService();
    }

    public static AdApplicationService init() {
        return new AdApplicationService();
    }
}
