/*
 * Exercises AdInline from the request through to MRAID commands against the AdServerRule server.
 * setUp places a tag-7, 320x50 ad in a fresh activity and resumes it. shownBanner loads an ad and
 * waits for the creative, then runPage plays the page-finished and bridge calls the page script
 * would make, until the view animator shows that creative. Each test then drives the creative with
 * bridge commands: refresh, resize and close, expand into AdActivity and back, and a calendar
 * event that becomes an insert intent.
 */
package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.AdServerRule;
import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.TestAdApplication;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class AdInlineTest {

    @Rule
    public AdServerRule ads = new AdServerRule();

    private Activity activity;
    private AdInline ad;
    /**
     * Counts onAdLoadSuccess calls.
     */
    private int loaded;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ad = new AdInline(activity);
        ad.setMasterTagId(7);
        ad.setAdSize(new AdSize(320, 50));
        ad.setListener(new com.ixridor.sdk.interfaces.AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline a) {
                loaded++;
            }

            @Override
            public void onAdLoadFail(AdInline a, String message) {
            }
        });
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ad.onResume();
    }

    /** The creative loading in the ad view, once its markup is there. */
    private SingleInnerContainer loading(int count) throws InterruptedException {
        // count is the total number of contract requests so far, so loading(2) only returns once a
        // second request, such as a refresh, has gone out.
        await(() -> ads.server.getContractRequests().size() == count && ad.getChildAt(0) instanceof SingleInnerContainer);
        return (SingleInnerContainer) ad.getChildAt(0);
    }

    private static JsLoadBridge bridge(SingleInnerContainer creative) {
        return (JsLoadBridge) shadowOf(creative.getWebView()).getJavascriptInterface(JsLoadBridge.NAME);
    }

    /** Does what assets/mraid.js does in a browser: the page loads and applies the properties. */
    private static void runPage(SingleInnerContainer creative) {
        ShadowWebView page = shadowOf(creative.getWebView());
        page.getWebViewClient().onPageFinished(creative.getWebView(), "about:blank");
        // The finished page must have run the script check for mraid before the bridge is driven.
        assertTrue(page.getLastEvaluatedJavascript().contains("typeof mraid"));
        // Validation comes first, then the looper runs what it posted, then each property is
        // reported as preset.
        bridge(creative).onContentValidation(true);
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "placementType", "state"}) {
            bridge(creative).onConfigurationPreset(name);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SingleInnerContainer shownBanner() throws InterruptedException {
        ad.loadAd();
        SingleInnerContainer creative = loading(1);
        runPage(creative);
        // The view animator must show this creative, not an earlier one.
        assertSame(creative, ad.viewAnimator.getShown());
        return creative;
    }

    @Test
    public void bannerShowsServedMarkupCountsImpressionAndRefreshes() throws Exception {
        // A two-second refresh, checked at the end of the test.
        ads.server.setRefreshInterval(2);
        AdformSDK.setGdpr(true);
        AdformSDK.setGdprConsent("consent-1");
        // Drops the location singleton, so the allow call below starts from a fresh instance.
        LocationController.destroyInstance();
        AdformSDK.allowUseOfLocation(activity, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.5);
        here.setLongitude(12.25);
        // Feeds a GPS fix into the shadow location manager, and idling delivers it before the
        // load.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        SingleInnerContainer creative = shownBanner();
        // The GDPR flag and the consent travel in the request's query string, not in the body.
        assertEquals("gdpr=1&gdpr_consent=consent-1", ads.server.getContractQueries().get(0));
        // The latitude from the simulated fix is in the JSON body.
        assertEquals(55.5, ads.server.getContractRequests().get(0).get("latitude").getAsDouble(), 0);
        assertTrue(shadowOf(creative.getWebView()).getLastLoadDataWithBaseURL().data.contains("Ad 7 320x50"));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, loaded);
        // The server counts the impression once for tag 7.
        await(() -> ads.server.getImpressionCount(7) == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds on, a second request brings a new creative.
        assertTrue(loading(2) != creative);
    }

    @Test
    public void resizeAndCloseReachTheirHandlersAndALaterExpandReportsExpanded() throws Exception {
        SingleInnerContainer creative = shownBanner();
        // The bridge takes each command as a name with URL-style parameters.
        bridge(creative).command("resize?width=300&height=250&offsetX=10&offsetY=0&customClosePosition=top-left&allowOffscreen=false");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdformEnum.State.RESIZED, creative.getState());
        // While resized, the creative leaves the ad view and sits directly in the window's decor
        // view.
        assertSame(activity.getWindow().getDecorView(), creative.getParent());
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is given in dp and turned into pixels: at density 2, 300 dp gives 600 px.
        assertEquals(Math.round(300 * density), creative.getLayoutParams().width);

        bridge(creative).command("close");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Close returns the creative to DEFAULT, and the animator shows it again.
        assertEquals(AdformEnum.State.DEFAULT, creative.getState());
        assertSame(creative, ad.viewAnimator.getShown());

        bridge(creative).command("expand?width=-1&height=-1&useCustomClose=false&isModal=true");
        shadowOf(Looper.getMainLooper()).idle();
        // The expand intent is taken from the application and run as a real activity, as the
        // platform would run it.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AdformEnum.State.EXPANDED, creative.getState());
        // Ends the activity so that it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void expandOpensTheAdActivityAndClosingGivesTheCreativeBack() throws Exception {
        SingleInnerContainer creative = shownBanner();
        bridge(creative).command("expand?width=-1&height=-1&useCustomClose=false&isModal=true");
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding starts AdActivity with the EXPAND controller type.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BaseActivityController.Type.EXPAND.getValue(), started.getIntExtra(AdActivity.CONTROLLER_TYPE, -1));

        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, started).setup();
        AdActivity expanded = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AdformEnum.State.EXPANDED, creative.getState());

        // Leaving the activity gives the creative back to the inline view in the DEFAULT state.
        expanded.onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(creative, ad.viewAnimator.getShown());
        assertEquals(AdformEnum.State.DEFAULT, creative.getState());
        // The application's ad service no longer holds the inner container.
        assertNull(((TestAdApplication) RuntimeEnvironment.getApplication()).getAdService().getInnerContainer());
    }

    @Test
    public void calendarEventBecomesAnInsertIntentWithItsRule() throws Exception {
        // Registers a calendar activity for event inserts, so that the intent can be resolved.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "Insert";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"), calendar);
        SingleInnerContainer creative = shownBanner();
        // The parameters are URL-encoded: %3A is a colon, %2B a plus and %2C a comma, so
        // daysInWeek is 1,3.
        bridge(creative).command("createCalendarEvent?description=Sale&start=2026-12-24T10%3A00%2B01%3A00"
                + "&frequency=weekly&interval=2&daysInWeek=1%2C3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Sale", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Weekly, every 2 weeks, with day numbers 1 and 3 coming out as MO and WE.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;", insert.getStringExtra(CalendarContract.Events.RRULE));
        // The begin time is the start with its +01:00 offset applied, given as epoch milliseconds.
        assertEquals(1798102800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
