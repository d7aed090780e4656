package com.onetrust.otpublishers.headless.Public;

/**
 * Stand-in for the OneTrust SDK, which no Maven registry serves: what the consent UI reports to
 * the app.
 */
public abstract class OTEventListener {

    public abstract void onShowBanner();

    public abstract void onHideBanner();

    public abstract void onBannerClickedAcceptAll();

    public abstract void onBannerClickedRejectAll();

    public abstract void onShowPreferenceCenter();

    public abstract void onHidePreferenceCenter();

    public abstract void onPreferenceCenterAcceptAll();

    public abstract void onPreferenceCenterRejectAll();

    public abstract void onPreferenceCenterConfirmChoices();

    public abstract void onPreferenceCenterPurposeConsentChanged(String categoryId, int status);

    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String categoryId, int status);

    public abstract void onShowVendorList();

    public abstract void onHideVendorList();

    public abstract void onVendorConfirmChoices();

    public abstract void onVendorListVendorConsentChanged(String categoryId, int status);

    public abstract void onVendorListVendorLegitimateInterestChanged(String categoryId, int status);

    public abstract void allSDKViewsDismissed(String interactionType);
}
