/*
 * Tests the start-up work that fetches title graphics, customer colours and pinch-zoom titles, and
 * JfmGraphicsAndColorsService, which stores them. The colours are kept as a serialized HashMap in
 * Hex.map in the app's private data directory, which the colours helper reads back. A first start
 * is expected to fill that map, store a top and a category graphic for each title, and set the
 * specific_editions_update stamp. A later start queues one service job only when the stamp is more
 * than a day old. An offline start stores no colours but still sets the stamp, and the service
 * merges new colours into the map already on disk.
 */
package dk.zenlaren.android.reader;

import static dk.zenlaren.android.reader.KioskServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.storage.Storage;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.KioskServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JfmApplicationTest {

    /**
     * Each title is customer/folder; graphics are stored under the title with / replaced by _,
     * after a TopGrafik_ or KategoriGrafik_ prefix.
     */
    private static final String[] TITLES = {"nordby/dagblad", "nordby/podcast", "sydhavn/avis", "sydhavn/weekend", "kysten/ugeavis", "havemag/magasin"};

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    /**
     * Returns an empty map when Hex.map is absent; otherwise it deserializes the stored map
     * without checking its type.
     */
    @SuppressWarnings("unchecked")
    static HashMap<String, String> colours(Context context) throws Exception {
        File file = new File(context.getDir("data", Context.MODE_PRIVATE), "Hex.map");
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, String>) in.readObject();
        }
    }

    @Test
    public void firstStartFetchesGraphicsColoursAndPinchTitles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits for the map to hold four entries, for both pinch-zoom titles and for one category
        // graphic, so that start-up work has progressed before each title is checked.
        await(() -> colours(app).size() == 4 && Application.zoomOpenTitles.containsAll(List.of("nordby/dagblad", "kysten/ugeavis"))
                && Storage.getInstance().hasContent("KategoriGrafik_havemag_magasin.png"));
        for (String title : TITLES) {
            String name = title.replace('/', '_') + ".png";
            // A new name is declared on each pass, so the lambda can capture it.
            await(() -> Storage.getInstance().hasContent("TopGrafik_" + name) && Storage.getInstance().hasContent("KategoriGrafik_" + name));
        }
        HashMap<String, String> colours = colours(app);
        assertEquals(KioskServer.hex("nordby"), colours.get("nordby"));
        assertEquals(KioskServer.hex("havemag"), colours.get("havemag"));
        // A positive stamp shows the start recorded when the work last ran.
        assertTrue(ReaderPreferenceUtilities.getLong("specific_editions_update") > 0);
    }

    @Test
    public void laterStartQueuesTheWorkOnceADay() {
        JfmApplication app = (JfmApplication) RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears any job queued by the application's own start, so the counts below come only from
        // the explicit onCreate calls.
        scheduler.cancelAll();
        // A stamp two days old makes the next start due: exactly one job for the graphics and
        // colours service is queued, and the stamp moves forward.
        long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        ReaderPreferenceUtilities.putLong("specific_editions_update", twoDaysAgo);

        app.onCreate();
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(JfmGraphicsAndColorsService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        long stamped = ReaderPreferenceUtilities.getLong("specific_editions_update");
        assertTrue(stamped > twoDaysAgo);

        // Within the day a start queues nothing and keeps the stamp.
        scheduler.cancelAll();
        // A stamp 23 hours old is within the day, so onCreate neither queues a job nor rewrites
        // the stamp.
        ReaderPreferenceUtilities.putLong("specific_editions_update", stamped - TimeUnit.HOURS.toMillis(23));
        app.onCreate();
        assertEquals(0, scheduler.getAllPendingJobs().size());
        assertEquals(stamped - TimeUnit.HOURS.toMillis(23), ReaderPreferenceUtilities.getLong("specific_editions_update"));
    }

    @Test
    public void offlineStartStoresNothingButWaitsADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the start behave as if the device were offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A stamp of 0 makes this start due, and the colour map is deleted so its absence
        // afterwards shows nothing was written.
        ReaderPreferenceUtilities.putLong("specific_editions_update", 0);
        File data = app.getDir("data", Context.MODE_PRIVATE);
        new File(data, "Hex.map").delete();

        ((JfmApplication) app).onCreate();
        // The short sleep and the looper idle give any background start-up work time to finish
        // before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(data, "Hex.map").exists());
        assertTrue(ReaderPreferenceUtilities.getLong("specific_editions_update") > 0);
    }

    @Test
    public void serviceStoresImagesAndMergesColours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An existing map with an unrelated entry, written in the same serialized form, shows that
        // the service merges new colours into it instead of replacing it.
        HashMap<String, String> earlier = new HashMap<>();
        earlier.put("other", "#123456");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getDir("data", Context.MODE_PRIVATE), "Hex.map")))) {
            out.writeObject(earlier);
        }
        // Created through Robolectric so that onHandleWork can be called directly and runs
        // synchronously on the test thread.
        JfmGraphicsAndColorsService service = Robolectric.buildService(JfmGraphicsAndColorsService.class).create().get();

        // The Hex request carries the customer whose colour is stored under that key in the map.
        service.onHandleWork(new Intent()
                .putExtra("url", "https://app.publisher.example/external/getGraphics.ext.php?sub=hex&prefix=sydhavn")
                .putExtra("customer", "sydhavn").putExtra("type", "Hex"));
        // The TopGrafik request stores the downloaded image under the given file name in Storage.
        service.onHandleWork(new Intent()
                .putExtra("url", "https://app.publisher.example/external/getGraphics.ext.php?prefix=sydhavn&folder=avis&sub=topgrafik&scale=2")
                .putExtra("image_file_name", "TopGrafik_sydhavn_avis.png").putExtra("type", "TopGrafik"));

        HashMap<String, String> colours = colours(app);
        assertEquals("#123456", colours.get("other"));
        assertEquals(KioskServer.hex("sydhavn"), colours.get("sydhavn"));
        assertTrue(Storage.getInstance().getFile("TopGrafik_sydhavn_avis.png").length() > 0);
    }
}
