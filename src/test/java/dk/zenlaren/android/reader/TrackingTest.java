package dk.zenlaren.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bluekai.sdk.BlueKai;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.spring.mobile.SpringMobile;
import dk.zenlaren.android.reader.statistics.JfmBlueKaiTracker;
import dk.zenlaren.android.reader.statistics.JfmTNSTracker;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest {

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    private static final Catalog CATALOG = new Catalog("nordby", "dagblad", 12, "Nordby Dagblad", "2024-03-05", 32);

    @Before
    public void startApp() {
        RuntimeEnvironment.getApplication();
    }

    private static void login(String email, String subscriptionId, String tnsId) {
        Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_data_email", email).putString("user_data_subscription_id", subscriptionId)
                .putString("user_data_custom_tns_user_id", tnsId).commit();
    }

    @Test
    public void appStartRegistersTheTrackersAndFavoritesReachEveryOne() throws Exception {
        List<AbstractTracker> trackers = TrackingUtilities.getInstance().getTrackers();
        assertTrue(trackers.contains(JfmBlueKaiTracker.getInstance()));
        assertTrue(trackers.contains(JfmTNSTracker.getInstance()));
        assertTrue(trackers.contains(GoogleTagManagerTracker.getInstance()));

        List<Object> reached = new CopyOnWriteArrayList<>();
        AbstractTracker first = new AbstractTracker() {
            @Override
            public void trackFavorites(List<String> ids) {
                reached.add(ids);
            }
        };
        TrackingUtilities.getInstance().addTracker(first);
        TrackingUtilities.getInstance().addTracker(first);
        TrackingUtilities.getInstance().addTracker(null);
        TrackingUtilities.trackFavorites(Arrays.asList("5", "7"));
        KioskServerRule.await(() -> reached.size() == 1);
        Thread.sleep(100);
        assertEquals(Arrays.asList(Arrays.asList("5", "7")), reached);
        trackers.remove(first);
    }

    @Test
    public void tnsGetsStartAndBackgroundOncePerSessionWithTheLogin() throws Exception {
        List<Map<String, Object>> sent = SpringMobile.committed();
        sent.clear();
        TrackingUtilities tracking = TrackingUtilities.getInstance();
        tracking.applicationStopped();
        tracking.applicationStarted(false, AbstractTracker.StartingMethods.User, false);
        tracking.applicationStarted(false, AbstractTracker.StartingMethods.User, false);
        KioskServerRule.await(() -> sent.size() == 1);
        login("", "", "tns-42");
        tracking.applicationStopped();
        tracking.applicationStopped();
        tracking.publicationOpened(CATALOG);
        KioskServerRule.await(() -> sent.size() == 3);
        Thread.sleep(100);
        tracking.publicationClosed(CATALOG);

        assertEquals(3, sent.size());
        assertEquals(entry("spring.STARTED", "null-user"), sent.get(0));
        assertEquals(entry("spring.BACKGROUND", "tns-42"), sent.get(1));
        assertEquals(entry("nordby_12", "tns-42"), sent.get(2));
    }

    private static Map<String, Object> entry(String ac, String login) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("ac", ac);
        entry.put("login", login);
        entry.put("site", "zenlaren");
        entry.put("application", "kiosk-android");
        return entry;
    }

    @Test
    public void blueKaiGetsTheLabelsWithTheLoginStateOfEachEvent() throws Exception {
        BlueKai blueKai = JfmBlueKaiTracker.getInstance().getBlueKai();
        TrackingUtilities tracking = TrackingUtilities.getInstance();
        login("", "", null);
        tracking.downloadStarted(CATALOG, "subscription", true);
        KioskServerRule.await(() -> "gratis".equals(blueKai.sent().get("authentication_method")));
        Map<String, String> labels = blueKai.sent();
        assertEquals("NO", labels.get("loggedin"));
        assertEquals("Nordby Dagblad", labels.get("title"));
        assertEquals("2024-03-05", labels.get("publication_date"));
        assertEquals("android", labels.get("devicetype"));

        login("a b@example.com", "", null);
        tracking.downloadStarted(CATALOG, "subscription", true);
        KioskServerRule.await(() -> "subscription".equals(blueKai.sent().get("authentication_method")));
        labels = blueKai.sent();
        assertEquals("YES", labels.get("loggedin"));
        // The hash is taken over the URI-encoded email.
        assertEquals(JfmBlueKaiTracker.md5("a%20b%40example.com"), labels.get("e_id_m"));
        assertEquals(32, labels.get("e_id_m").length());
    }
}
