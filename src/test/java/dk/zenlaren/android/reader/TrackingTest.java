/*
 * Checks that the app's tracking hub passes app, edition, page and article events to every tracker
 * with the expected content: Tag Manager data-layer events, BlueKai labels and the TNS commits
 * recorded by SpringMobile. Those recorders, the hub and the trackers are process-wide singletons
 * shared by all tests, so each test clears a list or notes its size first and judges only what it
 * added. Events are delivered off the calling thread, so results are awaited, and short sleeps
 * after an await give a duplicate time to show. The login state is written into the user
 * preferences before events fire, as the trackers read it from there. readAnEdition is
 * package-visible so StartKiosk can replay the same session.
 */
package dk.zenlaren.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

import com.bluekai.sdk.BlueKai;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.OpenOrStartDownloadTask;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import de.spring.mobile.SpringMobile;
import dk.zenlaren.android.reader.statistics.JfmBlueKaiTracker;
import dk.zenlaren.android.reader.statistics.JfmTNSTracker;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest {

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    /**
     * Its customer and number make up the TNS event name nordby_12 and its display title is
     * checked in the BlueKai labels.
     */
    private static final Catalog CATALOG = new Catalog("nordby", "dagblad", 12, "Nordby Dagblad", "2024-03-05", 32);

    @Before
    public void startApp() {
        // With the lazy application, this call is what creates the app and so registers the
        // trackers before each test.
        RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the login to the preferences file the trackers read; commit() is synchronous, so the
     * next event sees it, and empty strings stand for a logged-out user.
     */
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

        // A thread-safe list, since the tracker is called from a background thread.
        List<Object> reached = new CopyOnWriteArrayList<>();
        AbstractTracker first = new AbstractTracker() {
            @Override
            public void trackFavorites(List<String> ids) {
                reached.add(ids);
            }
        };
        // Adding the same tracker twice and adding null must still give exactly one delivery and
        // no failure.
        TrackingUtilities.getInstance().addTracker(first);
        TrackingUtilities.getInstance().addTracker(first);
        TrackingUtilities.getInstance().addTracker(null);
        TrackingUtilities.trackFavorites(Arrays.asList("5", "7"));
        KioskServerRule.await(() -> reached.size() == 1);
        // After the first delivery, a short wait lets a duplicate arrive before the exact
        // comparison.
        Thread.sleep(100);
        assertEquals(Arrays.asList(Arrays.asList("5", "7")), reached);
        // Removes the test tracker through the list getTrackers returned so it does not reach
        // later tests.
        trackers.remove(first);
    }

    @Test
    public void tnsGetsStartAndBackgroundOncePerSessionWithTheLogin() throws Exception {
        // The commit list is shared by every test, so it is emptied to count only this test's
        // commits.
        List<Map<String, Object>> sent = SpringMobile.committed();
        sent.clear();
        TrackingUtilities tracking = TrackingUtilities.getInstance();
        // Stopping first makes the next start a new session whatever earlier tests left behind.
        tracking.applicationStopped();
        tracking.applicationStarted(false, AbstractTracker.StartingMethods.User, false);
        // The repeated start is in the same session and must not send again, so exactly one commit
        // is awaited, reported with the null-user login.
        tracking.applicationStarted(false, AbstractTracker.StartingMethods.User, false);
        KioskServerRule.await(() -> sent.size() == 1);
        // Logged in only after the start, so the start keeps null-user while the background event
        // carries tns-42.
        login("", "", "tns-42");
        tracking.applicationStopped();
        // The second stop in the same background period must not add a commit.
        tracking.applicationStopped();
        tracking.publicationOpened(CATALOG);
        KioskServerRule.await(() -> sent.size() == 3);
        // Waits for the third commit, then briefly longer so an extra one would show before the
        // size is checked.
        Thread.sleep(100);
        // Closes the edition so later tests do not find it open.
        tracking.publicationClosed(CATALOG);

        assertEquals(3, sent.size());
        assertEquals(entry("spring.STARTED", "null-user"), sent.get(0));
        assertEquals(entry("spring.BACKGROUND", "tns-42"), sent.get(1));
        assertEquals(entry("nordby_12", "tns-42"), sent.get(2));
    }

    /**
     * The expected shape of a TNS commit: the event name and login vary, site and application are
     * constant.
     */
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
        // Logged out: empty email and no TNS id.
        login("", "", null);
        tracking.downloadStarted(CATALOG, "subscription", true);
        // While logged out the method label is expected to be gratis even though subscription is
        // passed, which also tells this event's labels apart from an earlier one's.
        KioskServerRule.await(() -> "gratis".equals(blueKai.sent().get("authentication_method")));
        Map<String, String> labels = blueKai.sent();
        assertEquals("NO", labels.get("loggedin"));
        assertEquals("Nordby Dagblad", labels.get("title"));
        assertEquals("2024-03-05", labels.get("publication_date"));
        assertEquals("android", labels.get("devicetype"));

        // An email with a space and an at sign, so URI-encoding changes it before hashing.
        login("a b@example.com", "", null);
        tracking.downloadStarted(CATALOG, "subscription", true);
        KioskServerRule.await(() -> "subscription".equals(blueKai.sent().get("authentication_method")));
        labels = blueKai.sent();
        assertEquals("YES", labels.get("loggedin"));
        // The hash is taken over the URI-encoded email.
        assertEquals(JfmBlueKaiTracker.md5("a%20b%40example.com"), labels.get("e_id_m"));
        // 32 characters, the length of an MD5 digest written in hex.
        assertEquals(32, labels.get("e_id_m").length());
    }

    @Test
    public void twoBlueKaiEventsCloseTogetherEachSendTheirOwnLabels() throws Exception {
        JfmBlueKaiTracker tracker = JfmBlueKaiTracker.getInstance();
        BlueKai blueKai = tracker.getBlueKai();
        List<Map<String, String>> sent = new CopyOnWriteArrayList<>();
        // Swaps in a BlueKai that records a copy of each putAll, so later changes to the map
        // passed in cannot alter what was recorded.
        tracker.setBlueKai(new BlueKai() {
            @Override
            public synchronized void putAll(Map<String, String> labels) {
                sent.add(new HashMap<>(labels));
            }
        });
        try {
            // Two events fired back to back; each must reach BlueKai with its own labels rather
            // than merged or overwritten ones.
            tracker.trackDownload(CATALOG, "subscription", true);
            tracker.trackPublicationOpening(new Catalog("sydhavn", "avis", 7, "Sydhavn Avis", "2024-03-06", 24));
            // Runs the work these calls posted to the main looper before the recordings are read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the shared instance even if a call throws, so later tests see the real one.
            tracker.setBlueKai(blueKai);
        }
        assertEquals("Nordby Dagblad", sent.get(0).get("title"));
        assertEquals("Sydhavn Avis", sent.get(1).get("title"));
    }

    /**
     * A reader's session on a launched screen: to the background and back, then an edition downloaded and opened
     * at its first page, turned to page 10, an article of it read, both closed and the app left.
     */
    static void readAnEdition(ActivityController<?> screen) throws Exception {
        // Backgrounding and then restart plus resume on the same controller give the session its
        // second app start.
        toBackground(screen);
        screen.restart().resume();
        BaseActivity activity = (BaseActivity) screen.get();
        // Credentials are stored before opening so the download is a subscriber's, which the
        // session test checks as the subscription method.
        new UserPreferences(activity).setUsername("test@zenlaren.example");
        new UserPreferences(activity).setPassword("kiosk");
        ProvisionalItem provisional = new Gson().fromJson("{\"customer\":\"nordby\",\"folderId\":\"dagblad\",\"catalog\":202403050,"
                + "\"frontPages\":[{\"pageNumber\":1},{\"pageNumber\":9},{\"pageNumber\":17}]}", ProvisionalItem.class);
        // Opening without an article reference yields the page screen's intent, which is then
        // started for real.
        ActivityController<SpreadActivity> pages = Robolectric.buildActivity(SpreadActivity.class, open(activity, provisional, null)).setup();
        ((ViewPager) ((ViewGroup) pages.get().findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(9);
        // An article reference opens the article screen; it is run through its whole lifecycle so
        // its closing events are sent too.
        Robolectric.buildActivity(DynamicArticleActivity.class, open(activity, provisional, "art-202403050-2-1")).setup().pause().stop().destroy();
        // Closing the pages after the article gives the page and publication closed events.
        pages.pause().stop().destroy();
        toBackground(screen);
    }

    /**
     * Starts the open, waits until the download job has finished, idles so the resulting start is
     * delivered, and returns that queued intent.
     */
    private static Intent open(BaseActivity activity, ProvisionalItem provisional, String articleRef) throws Exception {
        activity.openCatalog(provisional, articleRef, false, 1);
        KioskServerRule.await(() -> !OpenOrStartDownloadTask.Companion.getJob().isActive());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void toBackground(ActivityController<?> screen) {
        screen.pause().stop();
        // The process counts as in the background 700 ms after its last screen stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The names of the events that Tag Manager got after the first ones. */
    private static List<String> events(int after) {
        // Skips the entries pushed before, keeps only vl_event names and sorts them, so the order
        // in which asynchronous events land does not matter.
        return TagManager.getInstance(Application.getAppContext()).getDataLayer().pushed().stream().skip(after)
                .map(pushed -> (String) pushed.get("event")).filter(event -> event != null && event.startsWith("vl_event")).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void aReadersSessionOnTheAppsScreensReachesEveryTracker() throws Exception {
        // Earlier tests leave screens open: their edition and article are closed first, as one of each is read at a time.
        TrackingUtilities.getInstance().publicationClosed(null);
        // Null arguments close whatever article is still being read.
        TrackingUtilities.getInstance().articleReadingStopped(null, null);
        CountDownLatch closed = new CountDownLatch(1);
        // A no-op on AsyncTask's serial executor runs only after tasks queued there before it, so
        // work from the closes above queued there is done before the counts are taken.
        AsyncTask.SERIAL_EXECUTOR.execute(closed::countDown);
        closed.await();
        List<Map<String, Object>> sent = SpringMobile.committed();
        sent.clear();
        // The data layer is not cleared, so only events after this size are counted.
        int pushed = TagManager.getInstance(Application.getAppContext()).getDataLayer().pushed().size();
        login("reader@example.com", "", "tns-7");
        // Android starts the app's content providers, androidx.startup's among them, with the app; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider.class);
        readAnEdition(Robolectric.buildActivity(BaseActivity.class).setup());
        // Waits for all fourteen Tag Manager events, five TNS commits and the article's BlueKai
        // label before checking any of them.
        KioskServerRule.await(() -> events(pushed).size() == 14 && sent.size() == 5
                && "art-202403050-2-1".equals(blueKaiLabels().get("external_article_id")));

        // One start for each time the app comes to the foreground, however many screens start.
        assertEquals(Arrays.asList("vl_event_app", "vl_event_app", "vl_event_app_closed", "vl_event_app_closed", "vl_event_article",
                "vl_event_article_closed", "vl_event_download", "vl_event_download_completed", "vl_event_page", "vl_event_page",
                "vl_event_page_closed", "vl_event_page_closed", "vl_event_publication", "vl_event_publication_closed"), events(pushed));
        // Page 1 of section 1 and, turned, page 10 of section 2 (the front pages are 1, 9 and 17).
        assertEquals(Arrays.asList("1/1", "10/2"), TagManager.getInstance(Application.getAppContext()).getDataLayer().pushed().stream()
                .skip(pushed).filter(event -> "vl_event_page".equals(event.get("event")))
                .map(event -> ((Map<?, ?>) event.get("vl_value_page")).get("number") + "/" + ((Map<?, ?>) event.get("vl_value_section")).get("number"))
                .sorted().collect(Collectors.toList()));
        // Start, background, start again on return, the edition's event named from customer and
        // catalog number, and the final background, all with the stored TNS id.
        assertEquals(Arrays.asList(entry("spring.STARTED", "tns-7"), entry("spring.BACKGROUND", "tns-7"), entry("spring.STARTED", "tns-7"),
                entry("nordby_202403050", "tns-7"), entry("spring.BACKGROUND", "tns-7")), sent);
        Map<String, String> labels = blueKaiLabels();
        // Here the title label is customer/folder, not the edition's display name used in the
        // BlueKai test.
        assertEquals("nordby/dagblad", labels.get("title"));
        assertEquals("2024-03-05", labels.get("publication_date"));
        assertEquals("subscription", labels.get("authentication_method"));
        assertTrue(labels.containsKey("page"));
    }

    private static Map<String, String> blueKaiLabels() {
        return JfmBlueKaiTracker.getInstance().getBlueKai().sent();
    }

    @Test
    public void aClosedAppSessionReportsTheWholeSecondsSinceItsStart() throws Exception {
        DataLayer dataLayer = TagManager.getInstance(Application.getAppContext()).getDataLayer();
        int before = dataLayer.pushed().size();
        TrackingUtilities tracking = TrackingUtilities.getInstance();
        // Stopping first makes the next start open a new session with its own start time.
        tracking.applicationStopped();
        // Taken before the start, so the measured span is never shorter than the session's.
        long from = System.currentTimeMillis();
        tracking.applicationStarted(false, AbstractTracker.StartingMethods.User, false);
        KioskServerRule.await(() -> events(before).contains("vl_event_app"));
        int started = dataLayer.pushed().size();
        // Sleeping 1.1 s ensures the session lasts at least one whole second.
        Thread.sleep(1100);
        tracking.applicationStopped();
        KioskServerRule.await(() -> events(started).contains("vl_event_app_closed"));
        // Integer division truncates, so 1.34 s measured gives 1, and the reported value must lie
        // between 1 and that.
        long seconds = (System.currentTimeMillis() - from) / 1000;
        long reported = (Long) dataLayer.get("vl_value_duration");
        assertTrue(reported + " of " + seconds, reported >= 1 && reported <= seconds);
    }
}
