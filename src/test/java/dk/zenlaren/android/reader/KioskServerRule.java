package dk.zenlaren.android.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import stubs.server.HostRedirect;
import stubs.server.KioskServer;

/**
 * For app tests, on a static field marked both {@code @ClassRule} and {@code @Rule}: for the class, starts the
 * kiosk-server stand-in on a free port and points the app's hosts at it; before each test (and so before the lazily
 * created app starts), mounts the device's external storage, as on a phone.
 */
public class KioskServerRule implements TestRule {

    private KioskServer server;

    public String url() {
        return server.url();
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                if (description.getMethodName() != null) {
                    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                    base.evaluate();
                    return;
                }
                server = KioskServer.start(0);
                HostRedirect.install(server.url());
                try {
                    base.evaluate();
                } finally {
                    server.stop();
                }
            }
        };
    }

    /** Idles the main looper while waiting for background work. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A finger put on the middle of the view, moved by dx, dy in ten steps and lifted. */
    public static void drag(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
