/*
 * Tests two interstitial paths. The overlay test loads an AdOverlay for tag 8 against the
 * AdServerRule server and lets the banner's page finish so the overlay starts AdActivity. It then
 * builds that activity from the started intent and plays the bridge calls. It checks that the
 * creative ends up in the activity's window, that one impression is counted, and that shown and
 * then closed are reported. The mediation test loads the nested MediatedAd by class name through
 * InterstitialMediationLoader and forwards the network's callbacks to the listeners, with the
 * events list recording them in order.
 */
package com.ixridor.sdk.pub;

import static com.ixridor.sdk.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixridor.sdk.AdServerRule;
import com.ixridor.sdk.TestAdApplication;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialMediationLoader;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class OverlayTest {

    @Rule
    public AdServerRule ads = new AdServerRule();

    /**
     * JUnit runs each test on a new instance, so the list starts empty in both tests.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Reads the private interstitialNativeLoaderController field by reflection to reach the
     * creative being loaded; renaming that field makes this helper throw NoSuchFieldException.
     */
    private static SingleInnerContainer loadingBanner(AdOverlay overlay) throws Exception {
        Field nativeLoader = InterstitialBannerLoaderController.class.getDeclaredField("interstitialNativeLoaderController");
        nativeLoader.setAccessible(true);
        return ((InterstitialNativeLoaderController) nativeLoader.get(overlay.interstitialBannerLoaderController)).getInnerContainer();
    }

    @Test
    public void overlayLoadsInStepsShowsFullScreenAndReportsItsClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdOverlay overlay = AdOverlay.createInstance(activity);
        overlay.setMasterTagId(8);
        // A null price still lets the load go ahead.
        overlay.setPrice(null);
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClose() {
                events.add("closed");
            }
        });
        overlay.onResume();
        overlay.loadAd();
        // Waits for exactly one contract request and a parsed contract before looking at the
        // banner.
        await(() -> ads.server.getContractRequests().size() == 1 && overlay.interstitialContractLoaderController.getContractEntity() != null);
        // The overlay asks for the 1x1 dimension.
        assertEquals("[\"1x1\"]", ads.server.getContractRequests().get(0).get("creative_dimensions").toString());

        SingleInnerContainer banner = loadingBanner(overlay);
        assertTrue(shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data.contains("Ad 8 1x1"));
        // Finishing the page is what makes the overlay start the full-screen activity, as the next
        // intent shows.
        shadowOf(banner.getWebView()).getWebViewClient().onPageFinished(banner.getWebView(), "about:blank");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent names the interstitial controller type by its int value; -1 would mean the
        // extra is missing.
        assertEquals(BaseActivityController.Type.INTERSTITIAL.getValue(), started.getIntExtra(AdActivity.CONTROLLER_TYPE, -1));

        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, started).setup();
        AdActivity full = screen.get();
        // Gives the activity 100 ms of looper time before the bridge calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JsLoadBridge page = (JsLoadBridge) shadowOf(banner.getWebView()).getJavascriptInterface(JsLoadBridge.NAME);
        page.onContentValidation(true);
        for (String name : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "placementType", "state"}) {
            page.onConfigurationPreset(name);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the creative has moved into the activity's decor view.
        assertSame(full.getWindow().getDecorView(), banner.getRootView());
        await(() -> ads.server.getImpressionCount(8) == 1);

        // A back press followed by the rest of the lifecycle ends the screen, and idling runs the
        // posted close callbacks.
        full.onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shown, closed]", events.toString());
    }

    /** A mediated network's ad, made by its class name. */
    public static class MediatedAd extends View {
        /**
         * Counts the show calls, so the test can see that the loader reached the mediated object.
         */
        public int shown;

        public MediatedAd(Context context) {
            super(context);
        }

        public void show() {
            shown++;
        }
    }

    @Test
    public void mediationLoadsTheNamedClassAndForwardsItsEvents() throws Exception {
        // One-element arrays let the anonymous classes write values that the test reads
        // afterwards, since captured locals must be effectively final.
        final MediationResponse[] network = new MediationResponse[1];
        InterstitialMediationLoader loader = new InterstitialMediationLoader(RuntimeEnvironment.getApplication(), new AdformMediationCreation() {
            @Override
            public Class getMediationClass() {
                try {
                    // The $ form is the binary name that Class.forName needs for a nested class.
                    return Class.forName("com.ixridor.sdk.pub.OverlayTest$MediatedAd");
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void prepareMediationId(Object mediatedObject, String mediationId) {
            }

            @Override
            public void prepareMediationNetwork(Object mediatedObject, MediationResponse response) {
                network[0] = response;
            }

            @Override
            public void load(Object mediatedObject) {
                // Loading completes at once through the response captured in
                // prepareMediationNetwork, which therefore has to run before load.
                network[0].onLoadComplete();
            }
        });
        final Object[] loaded = new Object[1];
        loader.setMediationLoadListener(new MediationLoadListener() {
            @Override
            public void onLoadComplete(Object mediatedObject) {
                loaded[0] = mediatedObject;
            }

            @Override
            public void onLoadFailed(String description) {
                events.add("failed " + description);
            }
        });
        loader.setInnerStateListener(new InnerStateListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        // After load the listener holds the created MediatedAd, and show then reaches its show
        // method once.
        loader.load();
        loader.show();
        // Open and close from the network arrive at the inner state listener, in that order.
        network[0].onOpen();
        network[0].onClose();
        // A failed load of the network reaches the load listener.
        network[0].onLoadFailed("no fill");
        assertEquals(1, ((MediatedAd) loaded[0]).shown);
        // The order shows that each network callback went to its own listener at the moment it was
        // called.
        assertEquals("[open, close, failed no fill]", events.toString());
    }
}
