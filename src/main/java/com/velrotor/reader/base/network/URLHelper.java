package com.velrotor.reader.base.network;

import android.webkit.URLUtil;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class URLHelper {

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
