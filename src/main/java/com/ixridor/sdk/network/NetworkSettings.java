package com.ixridor.sdk.network;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class NetworkSettings {

    public static final String ADX_SERVER_DOMAIN_DEFAULT = "adx.adform.net";
    /**
     * DEFAULT and EUR hold the same host, so a default setup sends requests to the EUR server.
     */
    public static final String ADX_SERVER_DOMAIN_EUR = "adx.adform.net";
    public static final String ADX_SERVER_DOMAIN_USA = "adx2.adform.net";

    /**
     * Shared by every builder in the process. It is null, never empty, whenever no usable data was
     * given.
     */
    protected static HashMap<String, String> customData;
    /**
     * Nothing in this class clears the flag, so once it is set, isCustomDataReadyForSending stays
     * false for the rest of the process.
     */
    protected static boolean isCustomDataSent;

    public static String adxDomain = ADX_SERVER_DOMAIN_DEFAULT; //Used domain to set the server destination.

    /**
     * Stays -1 until setPublisherIdAndCustomData is called.
     */
    private static int publisherId = -1;    //Id provided by ad network.
    /**
     * Boxed so that null can mean "not set", as distinct from true or false.
     */
    private static Boolean gdpr;
    private static String gdprConsent;

    private static boolean httpsEnabled = true;

    /**
     * Get the server domain.
     */
    public static String getAdxDomain() {
        return adxDomain;
    }

    /**
     * Custom data is kept as null when no values are set.
     *
     * @return null when no data is set.
     */
    public static HashMap<String, String> getCustomData() {
        return customData;
    }

    public static Boolean getGdpr() {
        return gdpr;
    }

    public static String getGdprConsent() {
        return gdprConsent;
    }

    /**
     * Get the setting publisher id.
     */
    public static int getPublisherId() {
        return publisherId;
    }

    private static boolean isCustomDataEmpty(final HashMap<String, String> src) {
        // A null map and a zero-size map both count as empty.
        return (src != null && src.size() == 0) || src == null;
    }

    /**
     * Custom data must be sent out only once.
     *
     * @return true when custom data must be sent out.
     */
    public static boolean isCustomDataReadyForSending() {
        return !isCustomDataEmpty(customData) && !isCustomDataSent;
    }

    public static boolean isCustomDataSent() {
        return isCustomDataSent;
    }

    public static boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public static void setAdxDomain(final String adxDomain) {
        NetworkSettings.adxDomain = adxDomain;
    }

    /**
     * When custom data is sent out, set this to true.
     */
    public static void setCustomDataAsSent() {
        isCustomDataSent = true;
    }

    public static void setGdpr(final Boolean gdpr) {
        NetworkSettings.gdpr = gdpr;
    }

    public static void setGdprConsent(final String gdprConsent) {
        NetworkSettings.gdprConsent = gdprConsent;
    }

    public static void setHttpsEnabled(final boolean httpsEnabled) {
        NetworkSettings.httpsEnabled = httpsEnabled;
    }

    /**
     * Sets both custom data and publisher id. Empty custom data is stored as null.
     *
     * @param publisherId Publisher id.
     * @param data Custom data.
     */
    public static void setPublisherIdAndCustomData(final int publisherId,
                                                   final HashMap<String, String> data) {
        // The map is kept by reference, not copied, so later changes the caller makes to it show
        // up here.
        if (!isCustomDataEmpty(data)) {
            customData = data;
        } else {
            customData = null;
        }

        // Stored as given, with no range check. The builders decide validity through
        // MraidPublisherIdProperty.isValid.
        NetworkSettings.publisherId = publisherId;
    }

}
