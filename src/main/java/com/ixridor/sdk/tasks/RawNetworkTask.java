/*
 * Fetches a URL and parses the body with RawResponse.responseParser, which the constructor sets.
 * handleResponse keeps the body as text in mRawStringResponse and parses it only when the status
 * is 200 and the text is not empty. Any other outcome, including a parse error, becomes a SERVER
 * error response that names the URL and the raw body. Requests carry the SDK user agent whenever
 * one is known.
 */
package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The Class RawNetworkTask.
 */
public class RawNetworkTask extends NetworkTask<RawResponse> {

    public static final boolean DEBUG = false;


    public RawNetworkTask(NetworkRequest.Method method, String url) {
        super(method, url, RawResponse.class);
        setParser(RawResponse.responseParser);
    }

    @Override
    protected NetworkResponse<RawResponse> handleResponse(HttpResponse response) {
        NetworkResponse<RawResponse> result = null;
        if (response != null && response.getEntity() != null) {
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check, so the error message can include it even
            // for responses other than 200.
            mRawStringResponse = responseToRawString(response);
            if (status == HttpStatus.SC_OK && mRawStringResponse != null && mRawStringResponse.length() > 0) {
                try {
                    result = parseJsonResponseBody();
                } catch (AdParseException e) {
                    Log.e(e.getMessage());
                }
            }
        }
        if (result == null) {
            result = createResponseWithError(NetworkError.Type.SERVER, 0, "Error loading (" + getRequest().getUrl() + "): " + mRawStringResponse);
        }
        if (result.getError() != null) {
            Log.debugError(DEBUG, result.getError().getMessage());
        }
        return result;
    }

    /**
     * Sign request by adding user agent http param
     *
     * @param request HTTP request object
     */
    @Override
    protected void signRequest(HttpRequest request) {
        if (request == null) {
            return;
        }
        if (request.getParams() == null) {
            return;
        }
        // Each missing piece leaves the request without a user agent instead of failing it.
        if (ContractProperties.getUserAgent() == null) {
            return;
        }
        // http.useragent is the Apache HttpClient parameter key for the User-Agent header.
        request.getParams().setParameter("http.useragent", ContractProperties.getUserAgent());
    }

    @Override
    protected String getServerUrl() {
        return "";
    }

}
