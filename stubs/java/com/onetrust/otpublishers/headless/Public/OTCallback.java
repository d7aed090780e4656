package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

/**
 * Stand-in for the OneTrust SDK, which no Maven registry serves: the result of the consent data
 * download.
 */
public interface OTCallback {

    void onSuccess(OTResponse otSuccessResponse);

    void onFailure(OTResponse otErrorResponse);
}
