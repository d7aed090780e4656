package com.ixridor.sdk;

import android.content.Context;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;
import com.ixridor.sdk.utils.TranslationKey;

import java.util.HashMap;

/**
 * Adform SDK class with global settings used by banner requests - like data (gdpr, location etc.),
 * https usage, custom translations, etc.
 */
public class AdformSDK
{
    /**
     * Shared by every caller of getTranslations. Nothing in this class removes entries, so they
     * stay for the life of the process.
     */
    private static HashMap<TranslationKey, String> translations = new HashMap<>();
    /**
     * Stays false until setOpenAdInInAppBrowser(true) is called.
     */
    protected static boolean openAdInInAppBrowser = false;
    /**
     * Banners load with INSTANT until setBannerLoadingBehaviour changes it.
     */
    protected static BannerLoadingBehaviour bannerLoadingBehaviour = BannerLoadingBehaviour.INSTANT;

    /**
     * Adds a translation for the given {@link TranslationKey}.
     *
     * @param key Key to be translated.
     * @param value Translated value.
     */
    public static void addTranslation(final TranslationKey key, final String value)
    {
        // Putting the same key again replaces its earlier translation. HashMap also accepts a null
        // key or value.
        if (translations != null)
        {
            translations.put(key, value);
        }
    }

    /**
     * Enables or disables use of location data.
     *
     * @param context Context used to get the location controller. Can not be null.
     * @param isUsageAllowed If true, location will be used
     */
    public static void allowUseOfLocation(final Context context, final boolean isUsageAllowed)
    {
        // Fails fast with a clear message instead of handing null to
        // LocationController.getInstance.
        if (context == null)
        {
            throw new IllegalArgumentException("When setting location tracking, context cannot be null");
        }
        // The setting is kept in the LocationController instance, not in this class.
        LocationController.getInstance(context).setEnabled(isUsageAllowed);
    }

    /**
     * @return adx domain that the SDK uses to make banner requests.
     */
    public static String getAdxDomain()
    {
        // Apart from translations, in-app browser and loading behaviour, every setting is kept in
        // NetworkSettings and this class only forwards to it.
        return NetworkSettings.getAdxDomain();
    }

    /**
     * @return {@link BannerLoadingBehaviour} to use when activating banners.
     */
    public static BannerLoadingBehaviour getBannerLoadingBehaviour()
    {
        return bannerLoadingBehaviour;
    }

    /**
     * Get gdpr data used for banner requests.
     */
    public static Boolean getGdpr()
    {
        return NetworkSettings.getGdpr();
    }

    /**
     * Get gdpr consent string used for banner requests.
     */
    public static String getGdprConsent()
    {
        return NetworkSettings.getGdprConsent();
    }

    /**
     * Get publisherId that SDK will use to make banner requests. It is set via
     * {@link AdformSDK#setPublisherIdAndCustomData(int, HashMap)}
     */
    public static int getPublisherId()
    {
        return NetworkSettings.getPublisherId();
    }

    /**
     * @return Map of translations for {@link TranslationKey}s.
     */
    public static HashMap<TranslationKey, String> getTranslations()
    {
        // Returns the live map, so changes made through it reach every later reader of the
        // translations.
        return translations;
    }

    /**
     * @return True if there is custom data that is ready to be sent, otherwise false.
     */
    public static boolean isCustomDataReadyForSending()
    {
        // The ready and sent flags are separate, and setCustomDataAsSent only changes the sent
        // one.
        return NetworkSettings.isCustomDataReadyForSending();
    }

    /**
     * @return True if custom data is marked as sent, otherwise false.
     */
    public static boolean isCustomDataSent()
    {
        return NetworkSettings.isCustomDataSent();
    }

    public static boolean isHttpsEnabled()
    {
        return NetworkSettings.isHttpsEnabled();
    }

    public static boolean isOpenAdInInAppBrowser()
    {
        return openAdInInAppBrowser;
    }

    /**
     * @return whether location tracking enabled
     */
    public static boolean isUseOfLocationAllowed()
    {
        try
        {
            // Reads the controller without a context. An IllegalAccessException from
            // getInstanceOrThrow is reported as "not allowed", so this method never throws it.
            return LocationController.getInstanceOrThrow().isEnabled();
        }
        catch (IllegalAccessException e)
        {
            return false;
        }
    }

    /**
     * Set adx domain of the SDK that will be used to make banner requests.
     */
    public static void setAdxDomain(final String adxDomain)
    {
        NetworkSettings.setAdxDomain(adxDomain);
    }

    /**
     * Sets the {@link BannerLoadingBehaviour} to use when activating banners.
     *
     * @param bannerLoadingBehaviour behaviour to use. Can not be null.
     */
    public static void setBannerLoadingBehaviour(final BannerLoadingBehaviour bannerLoadingBehaviour)
    {
        // Rejected here so that getBannerLoadingBehaviour never returns null.
        if (bannerLoadingBehaviour == null)
        {
            throw new IllegalArgumentException("bannerLoadingBehaviour can not be null");
        }

        AdformSDK.bannerLoadingBehaviour = bannerLoadingBehaviour;
    }

    /**
     * Marks custom data set via {@link AdformSDK#setPublisherIdAndCustomData(int, HashMap)} as sent.
     */
    public static void setCustomDataAsSent()
    {
        NetworkSettings.setCustomDataAsSent();
    }

    /**
     * Set gdpr used for banner requests.
     */
    public static void setGdpr(Boolean isGdpr)
    {
        NetworkSettings.setGdpr(isGdpr);
    }

    /**
     * Set gdpr consent string used for banner requests.
     */
    public static void setGdprConsent(String gdprConsent)
    {
        NetworkSettings.setGdprConsent(gdprConsent);

    }

    /**
     * Enables or disables https for communication of the SDK.
     */
    public static void setHttpsEnabled(boolean isHttps)
    {
        NetworkSettings.setHttpsEnabled(isHttps);
    }

    public static void setOpenAdInInAppBrowser(boolean openAdInInAppBrowser)
    {
        AdformSDK.openAdInInAppBrowser = openAdInInAppBrowser;
    }

    /**
     * Sets customData and publisherId to be used in banner requests.
     *
     * @param publisherId The new id of publisher.
     * @param customData Key-value pair map which will represent custom data.
     */
    public static void setPublisherIdAndCustomData(final int publisherId, final HashMap<String, String> customData)
    {
        // Publisher id and custom data are always set together in one call.
        NetworkSettings.setPublisherIdAndCustomData(publisherId, customData);
    }
}
