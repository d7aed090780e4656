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

import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.storage.Storage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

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
        System.out.println("Application " + app.getClass().getName() + " started");
        JfmApplicationTest.await(() -> JfmApplicationTest.colours(app).size() > 0 && !Application.zoomOpenTitles.isEmpty());
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Edition graphics in Storage: " + java.util.Arrays.toString(Storage.getInstance().getFile(".").list()));
        System.out.println("Edition colours (data/Hex.map): " + JfmApplicationTest.colours(app));
        System.out.println("Pinch-open titles: " + Application.zoomOpenTitles);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("The launcher activity is not in the build yet.");
            return;
        }
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(app, type.getName())).setup().get();
        // The screen loads what it shows in the background: let it settle.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + type.getSimpleName() + " shows:");
        printTexts(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("A dialog over it shows:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/kiosk-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image written to " + png);
    }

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
