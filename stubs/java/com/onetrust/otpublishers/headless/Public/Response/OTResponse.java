package com.onetrust.otpublishers.headless.Public.Response;

/**
 * Stand-in for the OneTrust SDK, which no Maven registry serves: the answer of a consent data
 * download.
 */
public class OTResponse {

    private final int responseCode;
    private final String responseMessage;

    public OTResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "OTResponse{responseCode=" + responseCode + ", responseMessage='" + responseMessage + "'}";
    }
}
