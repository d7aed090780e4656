/*
 * Tests GoogleTagManagerTracker through the Tag Manager DataLayer that the application's
 * TagManager instance exposes. Each test fetches that data layer and then asserts on the values
 * pushed into it. The tests cover the start-up values and the debug analytics id, screen and
 * deletion events sent through TrackingUtilities, and how ads are classified and marked clickable.
 * They also check that a publication opened with a null catalog is still tracked. Events sent
 * through TrackingUtilities are awaited, because they may reach the data layer after the call
 * returns.
 */
package com.velrotor.reader.utilities.statistic;

import static dk.zenlaren.android.reader.KioskServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import dk.zenlaren.android.reader.KioskServerRule;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoogleTagManagerTrackerTest {

    /**
     * One static instance serves as both class rule and method rule, so it wraps the whole class
     * as well as each test.
     */
    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    private DataLayer dataLayer;

    @Before
    public void start() {
        // Fetched before every test so each one reads the application's current data layer.
        dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
    }

    @Test
    public void loadedContainerGetsTheStartupValuesAndScreensReachTheDataLayer() throws Exception {
        GoogleTagManagerTracker tracker = new GoogleTagManagerTracker();
        // Idling the main looper lets the container load finish and push its start-up values
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UA-10000000-1", dataLayer.get("vl_analytics_code_production"));
        assertEquals("Android", dataLayer.get("vl_value_client"));
        assertEquals("nordby", dataLayer.get("vl_value_customer"));

        // A debug id replaces the production id, except the "DEFAULT" one.
        RuntimeEnvironment.getApplication().getSharedPreferences("debug_preferences", Context.MODE_PRIVATE).edit()
                .putString("analytics_debug_id", "UA-20000000-2").commit();
        // commit() writes the debug id synchronously, so the refresh below already sees it.
        tracker.refreshParameters();
        assertEquals("UA-20000000-2", dataLayer.get("vl_analytics_code_production"));

        TrackingUtilities.getInstance().screenOpened("Readerbonus");
        // Polled rather than asserted at once, since the event need not be pushed before
        // screenOpened returns.
        await(() -> "openScreen".equals(dataLayer.get("event")));
        assertEquals("Readerbonus", dataLayer.get("screenName"));
    }

    @Test
    public void deleteSettingIsSentForAutomaticDeletesOnly() throws Exception {
        // The catalog's third argument, 12, is what comes back as the publication map's id below.
        Catalog catalog = new Catalog("nordby", "dagblad", 12, "Nordby Dagblad", "2024-03-05", 32);
        TrackingUtilities.getInstance().publicationDeleted(catalog, true);
        await(() -> "Automatic".equals(dataLayer.get("vl_value_delete_mode")));
        assertEquals("7", dataLayer.get("vl_value_delete_setting"));
        assertEquals(12, ((Map<?, ?>) dataLayer.get("vl_value_publication")).get("id"));

        // A manual delete leaves no delete setting in the data layer, so the key reads as null.
        TrackingUtilities.getInstance().publicationDeleted(catalog, false);
        await(() -> "Manual".equals(dataLayer.get("vl_value_delete_mode")));
        assertNull(dataLayer.get("vl_value_delete_setting"));
    }

    @Test
    public void adsAreSplashInterstitialOrAdAndClickableOnlyWithAWebTarget() {
        GoogleTagManagerTracker tracker = GoogleTagManagerTracker.getInstance();
        // A tablet splash ad is reported as type Splash and, with an https target, as clickable.
        Map<?, ?> splash = (Map<?, ?>) tracker.adData(new Ad(1, "https://ads.example/x", AdTypes.SPLASH_TABLET));
        assertEquals("Splash", splash.get("type"));
        assertEquals(true, splash.get("is_clickable"));
        // A mailto target does not make an ad clickable.
        Map<?, ?> interstitial = (Map<?, ?>) tracker.adData(new Ad(2, "mailto:ads@example.com", AdTypes.INTERSTITIAL));
        assertEquals("Interstitial", interstitial.get("type"));
        assertEquals(false, interstitial.get("is_clickable"));
        // An ad without a type falls back to the plain Ad type, and a null ad gives the data
        // layer's not-present marker instead of a map.
        assertEquals("Ad", tracker.adType(new Ad(3, null, null)));
        assertEquals(DataLayer.OBJECT_NOT_PRESENT, tracker.adData(null));
        assertFalse(dataLayer.pushed().isEmpty());
    }

    @Test
    public void aPublicationOpenedWithoutACatalogIsStillTracked() {
        // The publication event is pushed even with a null catalog.
        GoogleTagManagerTracker.getInstance().trackPublicationOpening(null);
        assertEquals("vl_event_publication", dataLayer.get("event"));
    }
}
