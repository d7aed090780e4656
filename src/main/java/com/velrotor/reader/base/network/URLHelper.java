package com.velrotor.reader.base.network;

import android.webkit.URLUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class URLHelper {

    /** The publisher's site, against which links without a host are resolved. */
    private static final String BASE_URL = "https://app.publisher.example/";

    /**
     * A link as a full URL: a relative http link is resolved against the publisher's site; other
     * schemes (file:, mailto:...) come back as given.
     */
    public static String resolve(String url) {
        HttpUrl resolved = url == null ? null : HttpUrl.get(BASE_URL).resolve(url);
        return resolved != null ? resolved.toString() : url;
    }

    /**
     * Fetches a URL; the caller closes the response.
     *
     * @throws HttpException when the answer is not a success
     */
    public static Response getResponse(String url) throws IOException {
        Response response = OkHttpFactory.Companion.getClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpException(response.code(), "HTTP " + response.code() + " for " + url);
        }
        return response;
    }

    /**
     * Whether the text is an http or https address.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
