/*
 * Wraps the OneTrust headless consent SDK for the app's activities. Building the object reads the
 * domain URL, domain id and language from app resources, starts SDK initialization and, on
 * success, sets up the SDK UI. getInstance keeps one instance for the whole process and points its
 * activity field at the latest caller, so later calls run against that activity.
 * applyConsentStatus reads the group consent values and turns Firebase Analytics collection on or
 * off; registerReceiver makes a "C0002" broadcast trigger it, and unregisterReceivers uses
 * whichever activity is current, so register and unregister must be paired on the same activity.
 * injectConsentJs hands the SDK's consent script to WebViews.
 */
package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;

import dk.zenlaren.android.reader.R;

public class Onetrust {

    /**
     * Created lazily by getInstance and not cleared anywhere in this class.
     */
    private static Onetrust instance;
    /**
     * Holds only the receiver from the latest registerReceiver call, which is the one
     * unregisterReceivers removes.
     */
    private BroadcastReceiver receiver;
    /**
     * getInstance replaces this on each later call; every SDK call, receiver registration and
     * setupUI call uses the activity stored at that moment.
     */
    BaseActivity activity = null;
    private OTPublishersHeadlessSDK sdk;
    /**
     * Calls initOneTrust at once, so SDK initialization has already started when getInstance
     * returns; its result arrives through the OTCallback.
     */
    public Onetrust(BaseActivity activity) {
        this.activity = activity;
        initOneTrust();

    }

    public void registerReceiver(){
        L.debug("Onetrust", "registerReceiver ");
        // The receiver ignores the intent's contents: any broadcast that matches the filter simply
        // re-evaluates consent.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Onetrust", " categor2Receiver trigged ");
                applyConsentStatus();
            }
        };
        // The filter matches only the action "C0002", the same group id that controls analytics in
        // applyConsentStatus.
        activity.registerReceiver(receiver, new IntentFilter("C0002"));
    }

    public void showPreferenceCenter(){
        sdk.showPreferenceCenterUI(activity);
    }

    /**
     * Only the C0002 status changes behavior; the C0001 and C0003 to C0005 values are read just
     * for the debug log.
     */
    public void applyConsentStatus(){
        L.debug("Onetrust", "statusForOneTrustCategorys  necessaryCookies (C0001) "+ new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0001"));
        int statusForOneTrustCategory = new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0002");
        L.debug("Onetrust", "statusForOneTrustCategorys  performanceCookies (C0002) "+ statusForOneTrustCategory);
        L.debug("Onetrust", "statusForOneTrustCategorys  functionalCookies (C0003) "+ new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0003"));
        L.debug("Onetrust", "statusForOneTrustCategorys  targetingCookies (C0004) "+ new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0004"));
        L.debug("Onetrust", "statusForOneTrustCategorys  socialMediaCookies (C0005) "+ new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0005"));


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // Analytics collection is only enabled when the performance cookies (C0002) are consented to
        if (statusForOneTrustCategory == 1) {
            // Only a status of exactly 1 reaches this branch; any other value falls through to the
            // else branch.
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            // The user id is attached only when consent is given; User.getUserId is not called
            // when collection is off.
            firebaseAnalytics.setUserId(User.getUserId());
            L.debug("Onetrust", "statusForOneTrustCategorys  firebaseAnalytics  Collection enabled ");
        } else {
            // Collection is switched off explicitly, so if the C0002 status changes from 1 to any
            // other value, the next call stops collection again.
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            L.debug("Onetrust", "statusForOneTrustCategorys  firebaseAnalytics  Collection disabled ");
        }

    }

    public void unregisterReceivers() {
        L.debug("Onetrust", "unregisterReceivers ");
        activity.unregisterReceiver(receiver);
    }

    /**
     * Example: the first call with activity A builds the instance and initializes the SDK with A;
     * a later call with B reuses that instance, points activity at B and does not run initOneTrust
     * again.
     */
    public static Onetrust getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new Onetrust(activity);
        }else{
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Reads the three OneTrust settings, creates the SDK bound to the current activity, attaches a
     * listener and then starts the data load; setupUI runs only from onSuccess.
     */
    public void initOneTrust(){
        final VolatileResources volatileResources = Application.getAppResources();
        String oneTrustDomainUrl = volatileResources.getString(R.string.onetrust_domain_url);
        String oneTrustDomainId = volatileResources.getString(R.string.onetrust_domain_id);
        String oneTrustLanguage = volatileResources.getString(R.string.onetrust_language_code);
        sdk = new OTPublishersHeadlessSDK(activity);
        // Every callback here only writes a debug log; changes in consent take effect through
        // applyConsentStatus, not through these events.
        sdk.addEventListener(new OTEventListener() {

            @Override
            public void onBannerClickedAcceptAll() {
                L.debug("OneTrust", "onBannerClickedAcceptAll");
            }

            @Override
            public void onBannerClickedRejectAll() {
                L.debug("OneTrust", "onBannerClickedRejectAll");
            }

            @Override
            public void onHideBanner() {
                L.debug("OneTrust", "onHideBanner");
            }


            @Override
            public void onHidePreferenceCenter() {
                L.debug("OneTrust", "onHidePreferenceCenter");
            }

            @Override
            public void onHideVendorList() {
                L.debug("OneTrust", "onHideVendorList");
            }

            @Override
            public void onPreferenceCenterAcceptAll() {
                L.debug("OneTrust", "onPreferenceCenterAcceptAll");
            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
                L.debug("OneTrust", "onPreferenceCenterConfirmChoices");
            }

            @Override
            public void onPreferenceCenterPurposeConsentChanged(String categoryId, int status) {
                L.debug("OneTrust", "onPreferenceCenterPurposeConsentChanged");
            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String categoryId,
                                                                           int status) {
                L.debug("OneTrust", "onPreferenceCenterPurposeLegitimateInterestChanged");
            }

            @Override
            public void onPreferenceCenterRejectAll() {
                L.debug("OneTrust", "onPreferenceCenterRejectAll");
            }

            @Override
            public void onShowBanner() {
                L.debug("OneTrust", "onShowBanner");
            }


            @Override
            public void onShowPreferenceCenter() {
                L.debug("OneTrust", "onShowPreferenceCenter");
            }

            @Override
            public void onShowVendorList() {
                L.debug("OneTrust", "onShowVendorList");
            }

            @Override
            public void onVendorConfirmChoices() {
                L.debug("OneTrust", "onVendorConfirmChoices");
            }

            @Override
            public void onVendorListVendorConsentChanged(String categoryId, int status) {
                L.debug("OneTrust", "onVendorListVendorConsentChanged");
            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String categoryId, int status) {
                L.debug("OneTrust", "onVendorListVendorLegitimateInterestChanged");

            }

            @Override
            public void allSDKViewsDismissed(String interactionType) {
                L.debug("OneTrust", "allSDKViewsDismissed: " + interactionType);
            }
        });

        sdk.initOTSDKData(oneTrustDomainUrl, oneTrustDomainId, oneTrustLanguage, null, new OTCallback() {
            // You can capture initialization success using this callback

            @Override
            public void onSuccess(OTResponse otSuccessResponse) {

                L.debug("Onetrust", "otData " + sdk.getOTSDKData());

                // Uses the activity field as it stands when the callback runs, which may differ
                // from the constructor's activity if getInstance was called in between.
                sdk.setupUI(activity, 0);
            }

            @Override
            public void onFailure(OTResponse otErrorResponse) {
                // On failure the response is only logged, and setupUI is not called on this path.
                otErrorResponse.getResponseCode();
                otErrorResponse.getResponseMessage();
                Log.d("Onetrust", "initOTSDKData "+otErrorResponse.toString());

            }
        });
    }

    /**
     * Prefixes the SDK's consent script with the javascript: scheme and runs it in the given
     * WebView, ignoring the result; callers run it from onPageStarted so consent is applied as
     * each page starts to load.
     */
    public void injectConsentJs(WebView webView){
        String script = "javascript:";

        String jsToPass = sdk.getOTConsentJSForWebView();
        Log.d("OneTrust","jsToPass: "+jsToPass);
        webView.evaluateJavascript(script + jsToPass,null);
    }
}
