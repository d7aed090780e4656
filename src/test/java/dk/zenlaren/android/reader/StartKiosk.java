/*
 * Drives the app's real start inside Robolectric and reports what it produced on standard output,
 * as a single JUnit test that main runs. The order matters: the host redirect and mounted storage
 * come before the lazily created Application, whose startup initializers are then set up by hand;
 * only after the edition colours and pinch-open titles have loaded is the launcher activity
 * resolved and started. After rendering the screen, it opens the drawer and replays the reader's
 * session from TrackingTest on the same screen controller. It ends by dumping what the Tag Manager
 * data layer, BlueKai and the TNS commit list received, all of which are process-wide and filled
 * by the steps before.
 */
package dk.zenlaren.android.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.storage.Storage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import de.spring.mobile.SpringMobile;
import dk.zenlaren.android.reader.statistics.JfmBlueKaiTracker;
import stubs.server.HostRedirect;

/**
 * The program's start under Robolectric as the host: creates the Application and launches the
 * launcher activity the way Android does, prints what the screen shows and writes a PNG of it.
 * Run by start.sh, with the kiosk-server stand-in already listening at {@code reader.server}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKiosk {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartKiosk.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HostRedirect.install(System.getProperty("reader.server"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Android starts the app's content providers, androidx.startup's among them, with the app; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider.class);
        System.out.println("Application " + app.getClass().getName() + " started");
        // Colours and pinch-open titles load in the background; await idles the main looper
        // between checks and fails after ten seconds.
        KioskServerRule.await(() -> JfmApplicationTest.colours(app).size() > 0 && !Application.zoomOpenTitles.isEmpty());
        // About a further 1.5 s, thirty rounds of 50 ms sleep plus an idle, so work still in
        // flight can post its results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lists the names under the storage root to show which edition graphics were saved.
        System.out.println("Edition graphics in Storage: " + java.util.Arrays.toString(Storage.getInstance().getFile(".").list()));
        System.out.println("Edition colours (data/Hex.map): " + JfmApplicationTest.colours(app));
        System.out.println("Pinch-open titles: " + Application.zoomOpenTitles);

        // A MAIN/LAUNCHER query limited to the app's own package, the way a home screen finds the
        // activity to start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // A build without a launcher activity ends the test early and still counts as a success.
        if (found.isEmpty()) {
            System.out.println("The launcher activity is not in the build yet.");
            return;
        }
        // Takes the first match and checks it is an Activity before building it.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The launcher intent is given an explicit component so the activity receives the same
        // intent a launcher start would.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, launcher.setClassName(app, type.getName())).setup();
        Activity activity = screen.get();
        // The screen loads what it shows in the background: let it settle.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + type.getSimpleName() + " shows:");
        printTexts(root);
        // getLatestDialog can return one from earlier in the run, so it is printed only if it is
        // still showing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("A dialog over it shows:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view of size 0 gets
        // a 1×1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Path from the screen.png property, defaulting under target; made absolute so the printed
        // location is unambiguous.
        File png = new File(System.getProperty("screen.png", "target/kiosk-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image written to " + png);
        showDrawer(activity);
        System.out.println("To the background and back, then an edition downloaded and opened, a page turned, an article read and the app left");
        // Passing the same controller lets the session send this screen to the background and
        // bring it back.
        TrackingTest.readAnEdition(screen);
        // Five TNS commits is the count a full session produces in TrackingTest's session test;
        // ten more idle rounds follow for late Tag Manager and BlueKai work.
        KioskServerRule.await(() -> SpringMobile.committed().size() >= 5);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Tag Manager data layer:");
        TagManager.getInstance(activity).getDataLayer().pushed().forEach(pushed -> System.out.println("  " + pushed));
        System.out.println("BlueKai labels: " + JfmBlueKaiTracker.getInstance().getBlueKai().sent());
        System.out.println("TNS commits:");
        SpringMobile.committed().forEach(commit -> System.out.println("  " + commit));
    }

    /** Opens the drawer, prints its links and taps the web link, which Tag Manager gets as a screen. */
    private static void showDrawer(Activity activity) throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.kiosk_drawer_layout);
        // Opened without animation; the one-second idle lets layout and any posted work finish
        // before the texts are read.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("Drawer shows:");
        printTexts(activity.findViewById(R.id.nav_drawer_items));
        activity.findViewById(R.id.nav_drawer_customer_service).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // Assumes the click started an activity; a null intent would fail here.
        System.out.println("Its web link opens " + web.getComponent().getShortClassName() + " on " + web.getStringExtra("com.velrotor.reader.link"));
        DataLayer dataLayer = TagManager.getInstance(activity).getDataLayer();
        // Waits for any screen name in the data layer, since the report arrives asynchronously.
        KioskServerRule.await(() -> dataLayer.get("screenName") != null);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with all its children, and a
     * non-empty TextView is printed only if getGlobalVisibleRect reports part of it on screen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
