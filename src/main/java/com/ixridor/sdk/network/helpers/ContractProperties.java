package com.ixridor.sdk.network.helpers;

/**
 * Properties sent with every ad server call.
 */
public class ContractProperties {

    /**
     * The platform's HTTP user agent ("http.agent"), or null where the platform sets none.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
