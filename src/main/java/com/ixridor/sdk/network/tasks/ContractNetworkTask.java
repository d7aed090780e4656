/*
 * Sends a POST to the path adx/mobile/api/<endPoint> on the configured adxDomain and turns the
 * HTTP reply into a ContractResponse. handleResponse reads the body only on status 200. It then
 * sends the body either to VAST handling or to ad-serving parsing, and each branch is followed by
 * its validator. Failures become a ContractResponse carrying a SERVER NetworkError rather than an
 * exception, except that a VAST body reaches parseVastXml, which throws IllegalStateException in
 * this class. signRequest adds the user agent from ContractProperties when one is set.
 */
package com.ixridor.sdk.network.tasks;

import android.text.TextUtils;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum.BannerType;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ContractNetworkTask extends NetworkTask<ContractEntity> {

    private boolean isCustomDataSet;
    /**
     * Parser used by parseAdServing; the constructor sets it to AdServingEntity.responseParser,
     * and it is package-private so it can be swapped within the package.
     */
    NetworkResponseParser<AdServingEntity> responseParser;

    public ContractNetworkTask(String endPoint) {
        // A null endPoint gives the bare path "adx/mobile/api/" rather than a path ending in
        // "null".
        super(NetworkRequest.Method.POST, "adx/mobile/api/" + (endPoint == null ? "" : endPoint), ContractEntity.class);

        isCustomDataSet = false;
        responseParser = AdServingEntity.responseParser;
    }

    /**
     * Returns null; handleResponse below does its own parsing of the body.
     */
    @Override
    protected NetworkResponse parseJsonResponseBody() {
        return null;
    }

    @Override
    protected void signRequest(HttpRequest request) {
        // Each guard just skips signing, so a missing request, missing params or unset user agent
        // sends the request without the http.useragent parameter.
        if (request == null)
            return;
        if (request.getParams() == null)
            return;
        if(ContractProperties.getUserAgent() == null)
            return;

        request.getParams().setParameter("http.useragent", ContractProperties.getUserAgent());
    }

    protected ContractResponse parseVastXml(String vastXml, int statusCode) {
        throw new IllegalStateException("vast parsing is not implemented");
    }

    protected String getProtocol() {
        // The scheme is read from NetworkSettings on every call, so switching HTTPS affects every
        // URL built after the switch.
        return NetworkSettings.isHttpsEnabled() ?
                "https://" : "http://";
    }

    public boolean isCustomDataSet() {
        return isCustomDataSet;
    }

    public void setCustomDataSet(boolean isCustomDataSet) {
        this.isCustomDataSet = isCustomDataSet;
    }

    @Override
    protected String getServerUrl() {
        return getProtocol() + NetworkSettings.adxDomain + "/";
    }

    @Override
    protected NetworkResponse handleResponse(HttpResponse httpResponse) {
        // Without a response or entity there is no status line to read, so these errors carry
        // status 0.
        if(httpResponse == null) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
        }

        if(httpResponse.getEntity() == null) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
        }

        String body = null;
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Only 200 reads the body. A 404, for example, leaves body null and returns "Empty
        // response" with code 404. A 200 with an empty body ends the same way, because
        // responseToRawString maps empty to null.
        if (statusCode == HttpStatus.SC_OK) {
            body = responseToRawString(httpResponse);
        }

        if(body == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Empty response", null);
        }

        NetworkResponse response;

        // CoreUtils.isVast picks the branch; a VAST body goes to parseVastXml, which throws
        // IllegalStateException here, and that exception leaves handleResponse.
        if(CoreUtils.isVast(body)) {
            response = parseVastXml(body, statusCode);
            response = validateVastXml((ContractResponse) response, statusCode);
        }
        else {
            response = parseAdServing(body, statusCode);
            response = validateAdServing((ContractResponse) response, statusCode);

        }

        // The error is only logged; the error response is still returned to the caller.
        if(response.getError() != null) {
            Log.e(response.getError().getMessage());
        }

        return response;
    }

    ContractResponse validateVastXml(ContractResponse response, int statusCode) {
        return response;
    }

    @Override
    protected String responseToRawString(HttpResponse httpResponse) {
        String s = super.responseToRawString(httpResponse);

        // Mapping empty to null lets handleResponse treat an empty 200 body like a non-200 reply.
        if(TextUtils.isEmpty(s)) return null;

        Log.d("Contract response:" + s);
        return s;
    }

    protected ContractResponse createResponseWithError(NetworkError.Type type, int statusCode
                                , String message, BannerType bannerType) {
        return new ContractResponse<>(new NetworkError(type, statusCode, message), bannerType);
    }

    /**
     * Parser exceptions are caught and logged. A null result then becomes an error response whose
     * message includes the raw body text. On success the banner type is set to BANNER.
     */
    ContractResponse parseAdServing(String body, int statusCode) {
        if(TextUtils.isEmpty(body)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response", BannerType.BANNER);
        }

        ContractResponse response = null;
        try {

            response = (ContractResponse) responseParser.parse(body, AdServingEntity.class);

            if(response != null) {
                response.setBannerType(BannerType.BANNER);
            }
        } catch (IOException | AdParseException e) {
            Log.e(e.getMessage());
        }

        if(response == null) {
            response = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response (" + body + ")", BannerType.BANNER);
        }

        return response;
    }

    /**
     * Checks run in a fixed order and the first failure returns a new error response. A response
     * that already carries an error is passed through, after its banner type is set. For example,
     * an entity with valid ad and tag data but an empty source fails only at the last check, with
     * "(Source is empty)".
     */
    protected ContractResponse validateAdServing(ContractResponse response, int statusCode) {
        if(response == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Response error.", BannerType.BANNER);
        }

        response.setBannerType(BannerType.BANNER);

        if(response.getError() != null) {
            return response;
        }

        if(response.getEntity() == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity.", BannerType.BANNER);
        }

        if(!(response.getEntity() instanceof AdServingEntity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Not an AdServing entity!", BannerType.BANNER);
        }

        AdServingEntity entity = (AdServingEntity) response.getEntity();

        if(!AdServingEntity.isAdEntityValid(entity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Ad entity is empty)", BannerType.BANNER);
        }

        if(!AdServingEntity.isTagDataEntityValid(entity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (TagData entity is empty)", BannerType.BANNER);
        }


        if(TextUtils.isEmpty(AdServingEntity.getSource(entity))) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Source is empty)", BannerType.BANNER);
        }

        return response;
    }
}
