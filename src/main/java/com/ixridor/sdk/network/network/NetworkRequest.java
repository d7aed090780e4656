package com.ixridor.sdk.network.network;

/**
 * Method and url of a request made by a {@link NetworkTask}.
 */
public class NetworkRequest {

    public enum Method {GET, POST}

    private final Method method;
    private final String url;

    public NetworkRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
