/*
 * Tests opening and downloading editions end to end through OpenOrStartDownloadTask, with
 * HostRedirect sending the app's requests to the kiosk server rule. The tests cover a first open
 * that downloads, unpacks and shows pages, and later opens that need no sign-in. They cover the
 * toasts for refused sign-in and failed downloads, and pausing and resuming a library download.
 * That last test goes through a local proxy that holds back half of the archive. The remaining
 * tests drive ZipUtils.extractZip directly with archives built in memory: an entry that escapes
 * the destination, a folder without its own entry, and a truncated archive.
 */
package dk.zenlaren.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.OpenOrStartDownloadTask;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.download.DownloadInfo;
import com.velrotor.reader.base.download.Edition;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.librarycontent.LibraryItemPauseResumeHandler;
import com.velrotor.reader.ui.librarycontent.LibraryViewHolder;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.server.HostRedirect;

/** Opening, downloading, pausing and resuming an edition against the kiosk-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditionDownloadTest {

    /**
     * Today's date as eight digits (yyyyMMdd); catalog ids are these digits followed by the
     * title's place digit.
     */
    private static final String TODAY = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    private BaseActivity activity;

    @Before
    public void signIn() {
        // Installed before the activity is built so that any request made during setup already
        // reaches the kiosk server.
        HostRedirect.install(KIOSK.url());
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Stores the credentials every test starts with; individual tests change the password or
        // clear the username afterwards.
        UserPreferences user = new UserPreferences(activity);
        user.setUsername("test@zenlaren.example");
        user.setPassword("kiosk");
    }


    /**
     * An edition of the catalogue: its catalog id is today's date and the title's place (0 nordby/dagblad, 2 sydhavn/avis,
     * 4 kysten/ugeavis). Each test takes its own, as the database outlives a test.
     */
    private static ProvisionalItem edition(String customer, String folder, int place) {
        // The JSON is built by concatenation and the catalog is left unquoted, so Gson reads the
        // date digits plus place as a number.
        return new Gson().fromJson("{\"customer\":\"" + customer + "\",\"folderId\":\"" + folder + "\",\"catalog\":" + TODAY + place + "}", ProvisionalItem.class);
    }

    /**
     * Starts the task, waits until its job is no longer active, then idles the main looper so the
     * started activity is recorded; returns that intent, or null when nothing was started.
     */
    private Intent open(ProvisionalItem provisional, String articleRef, boolean retryAuthIfFailed) throws Exception {
        OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(activity, provisional, articleRef, false, 9, retryAuthIfFailed, "#7CBCD5");
        KioskServerRule.await(() -> !OpenOrStartDownloadTask.Companion.getJob().isActive());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editionDownloadsUnpacksAndOpensThenOpensAtOnce() throws Exception {
        ProvisionalItem provisional = edition("nordby", "dagblad", 0);
        Intent spread = open(provisional, null, false);
        // With no article reference, the first open ends in the page view once the edition is
        // downloaded and unpacked.
        assertEquals(SpreadActivity.class.getName(), spread.getComponent().getClassName());
        Catalog catalog = DatabaseHelper.getInstance().getCatalog("nordby", provisional.getCatalog());
        assertTrue(catalog.isReady("art-" + provisional.getCatalog() + "-1-1"));
        assertEquals(24, catalog.getNumberOfPages());
        // The pager is the content view's first child; the edition opens on page index 8.
        SpreadActivity pages = Robolectric.buildActivity(SpreadActivity.class, spread).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) pages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(24, pager.getAdapter().getCount());
        assertEquals(8, pager.getCurrentItem());
        // Dragging 80 % of the width to the left, then letting a second pass for the scroll to
        // settle, moves the pager on by one page.
        KioskServerRule.drag(pager, -pager.getWidth() * 0.8f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(9, pager.getCurrentItem());

        // On the device it opens at once: no sign-in is needed any more.
        new UserPreferences(activity).setUsername(null);
        // An empty article reference opens the article list instead of the pages, and it works
        // without a username because the edition is already stored.
        Intent list = open(provisional, "", false);
        assertEquals(ArticlesActivity.class.getName(), list.getComponent().getClassName());
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, list).setup().get();
        assertEquals(9, ((ListView) ((ViewGroup) articles.findViewById(android.R.id.content)).getChildAt(0)).getCount());

        // A reference of the form art-catalog-section-article opens that single article; its first
        // two text views hold the headline and the body.
        Intent article = open(provisional, "art-" + provisional.getCatalog() + "-2-3", false);
        DynamicArticleActivity screen = Robolectric.buildActivity(DynamicArticleActivity.class, article).setup().get();
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("nordby/dagblad " + java.time.LocalDate.now() + ": nyhed 3 i sektion 2", ((TextView) column.getChildAt(0)).getText().toString());
        assertEquals("Artikel 3 fra side 11.", ((TextView) column.getChildAt(1)).getText().toString().trim());
    }

    @Test
    public void refusedAuthenticationAndFailedDownloadShowTheirToasts() throws Exception {
        // With a wrong password and no retry, only the generic authentication failure toast
        // appears.
        new UserPreferences(activity).setPassword("wrong");
        open(edition("kysten", "ugeavis", 4), null, false);
        assertEquals(activity.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        // Tried once more, the refusal shows the sign-in service's message.
        open(edition("kysten", "ugeavis", 4), null, true);
        assertEquals("Log ind for at hente udgaven", ShadowToast.getTextOfLatestToast());

        // Signed in, but the archive of a catalog id that is not the customer's can't be had.
        new UserPreferences(activity).setPassword("kiosk");
        // The catalog with place 2 belongs to another customer, so the download fails, no activity
        // is started and open returns null.
        assertEquals(null, open(edition("kysten", "ugeavis", 2), null, false));
        assertEquals(activity.getString(R.string.error_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPressPausesTheRunningDownloadAndTheNextResumesItFromItsBytes() throws Exception {
        ProvisionalItem provisional = edition("sydhavn", "avis", 2);
        // The catalog needs only customer, folder and id here; title and date are null and the
        // page count is 0.
        Catalog catalog = new Catalog("sydhavn", "avis", provisional.getCatalog(), null, null, 0);
        LibraryViewHolder holder = new LibraryViewHolder(LayoutInflater.from(activity).inflate(R.layout.library_item, null));
        AuthenticateManager auth = GenericComponentWrapper.Companion.getComponent(activity.getApplication()).authenticateManager();
        // The kiosk server, through a server that stops halfway through the archive until the download is paused.
        CountDownLatch release = new CountDownLatch(1);
        List<String> ranges = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back when the redirect is installed.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Every request is forwarded to the kiosk server with the same path and query.
            HttpURLConnection real = (HttpURLConnection) new URL(KIOSK.url() + exchange.getRequestURI()).openConnection();
            // Only archive requests are slowed down and have their Range header recorded; every
            // other response passes through whole.
            boolean archive = exchange.getRequestURI().getPath().endsWith("/edition.php");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (archive) {
                ranges.add(range);
            }
            if (range != null) {
                real.setRequestProperty("Range", range);
            }
            // POST bodies and their content type are copied so that sign-in requests still work
            // through the proxy.
            if (exchange.getRequestMethod().equals("POST")) {
                real.setDoOutput(true);
                real.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                exchange.getRequestBody().transferTo(real.getOutputStream());
            }
            byte[] body;
            try (InputStream in = real.getInputStream()) {
                body = in.readAllBytes();
            }
            // The full length is announced up front, so a client that stops reading after the
            // first half sees an incomplete body.
            exchange.sendResponseHeaders(real.getResponseCode(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, archive ? body.length / 2 : body.length);
                out.flush();
                if (!archive) {
                    return;
                }
                // The handler thread waits here until the test releases it, after the download has
                // been paused.
                release.await();
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        slow.start();
        HostRedirect.install("http://127.0.0.1:" + slow.getAddress().getPort());

        // The first toggle starts the download, and the button then offers to pause.
        LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, auth);
        KioskServerRule.await(() -> holder.mIsDownloading);
        assertEquals(activity.getString(R.string.pause_download), holder.mToggleDownloadButton.getText().toString());
        assertEquals(DownloadInfo.STATUS_RUNNING, new DownloadManager().getDownloadInfo("sydhavn", provisional.getCatalog()).getStatus());

        // The second toggle pauses the download while the proxy is still holding back the rest of
        // the archive.
        LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, auth);
        KioskServerRule.await(() -> !holder.mIsDownloading);
        assertEquals(activity.getString(R.string.download), holder.mToggleDownloadButton.getText().toString());
        // Releasing the proxy lets its handler finish; the download is then expected to settle as
        // paused with some bytes already stored.
        release.countDown();
        KioskServerRule.await(() -> new DownloadManager().getDownloadInfo("sydhavn", provisional.getCatalog()).getStatus() == DownloadInfo.STATUS_PAUSED);
        long bytesSoFar = new DownloadManager().getDownloadInfo("sydhavn", provisional.getCatalog()).getBytesSoFar();
        assertTrue(bytesSoFar > 0);

        // The third toggle resumes the download, and its archive request asks only for the bytes
        // after those already stored.
        LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, auth);
        KioskServerRule.await(() -> holder.mIsDownloading);
        KioskServerRule.await(() -> new DownloadManager().getDownloadInfo("sydhavn", provisional.getCatalog()).getStatus() == DownloadInfo.STATUS_SUCCESS);
        // The proxy is stopped and the redirect is pointed back at the kiosk server, so later
        // tests talk to it directly.
        slow.stop(0);
        HostRedirect.install(KIOSK.url());
        // The second recorded archive request is the resumed one; its Range starts exactly at the
        // stored byte count.
        assertEquals("bytes=" + bytesSoFar + "-", ranges.get(1));
        assertEquals(24, Edition.load("sydhavn", provisional.getCatalog()).getPages().size());
    }

    @Test
    public void anArchiveEntryOutsideTheDestinationIsRefused() throws Exception {
        // The second entry's ../ prefix resolves outside the destination folder.
        byte[] archive = twoEntryZip("inside.txt", "../outside.txt");
        java.io.File destination = new java.io.File(activity.getCacheDir(), "edition");
        assertThrows(java.io.IOException.class, () -> com.velrotor.reader.utilities.ZipUtils.extractZip(new java.io.ByteArrayInputStream(archive), destination));
        // The first entry was already written before the escaping entry caused the failure, and
        // nothing landed beside the destination.
        assertTrue(new java.io.File(destination, "inside.txt").exists());
        assertFalse(new java.io.File(activity.getCacheDir(), "outside.txt").exists());
    }

    @Test
    public void anEntryInAFolderWithoutItsOwnFolderEntryIsExtracted() throws Exception {
        // The archive has no pages/ directory entry, so extraction has to create the parent folder
        // itself.
        byte[] archive = twoEntryZip("pages/1.txt", "pages/2.txt");
        java.io.File destination = new java.io.File(activity.getCacheDir(), "folders");
        com.velrotor.reader.utilities.ZipUtils.extractZip(new java.io.ByteArrayInputStream(archive), destination);
        assertTrue(new java.io.File(destination, "pages/1.txt").exists());
        assertTrue(new java.io.File(destination, "pages/2.txt").exists());
    }

    @Test
    public void aCutArchiveFailsItsExtraction() throws Exception {
        // The random bytes come from a fixed seed, so the archive is the same on every run.
        byte[] content = new byte[8192];
        new java.util.Random(1).nextBytes(content);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("page.jpg"));
            zip.write(content);
        }
        // Keeping half the bytes cuts off part of the entry's data and the archive's central
        // directory.
        byte[] cut = java.util.Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        java.io.File destination = new java.io.File(activity.getCacheDir(), "cut");
        assertThrows(java.io.IOException.class, () -> com.velrotor.reader.utilities.ZipUtils.extractZip(new java.io.ByteArrayInputStream(cut), destination));
    }

    /** A zip archive of two entries, holding the bytes 1 and 2. */
    private static byte[] twoEntryZip(String first, String second) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(first));
            // write(int) writes a single byte, so each entry holds exactly one byte.
            zip.write(1);
            zip.putNextEntry(new java.util.zip.ZipEntry(second));
            zip.write(2);
        }
        return bytes.toByteArray();
    }
}
