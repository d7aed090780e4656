package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.storage.Storage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import dk.zenlaren.android.reader.KioskServerRule;

/**
 * Starts the kiosk-server stand-in, lets the app's start fetch the edition graphics and colours,
 * and launches the kiosk screen as the launcher does.
 */
public abstract class KioskTestBase {

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    @Before
    public void startApp() throws Exception {
        int pinchTitles = Application.zoomOpenTitles.size();
        RuntimeEnvironment.getApplication();
        // All of the start's fetches are done, so none is left running into a later test.
        await(() -> colours().size() == 4 && Application.zoomOpenTitles.size() >= pinchTitles + 2
                && Storage.getInstance().getFile(".").list((dir, name) -> name.endsWith(".png")).length == 12);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(1);
        }
    }

    /** Lets background work and the main looper run for about steps * 20 ms. */
    static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> colours() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getDir("data", Context.MODE_PRIVATE), "Hex.map");
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, String>) in.readObject();
        }
    }

    /** The kiosk screen, launched with the extras given, once its tabs are built. */
    static ActivityController<JfmKioskActivity> launch(Intent intent) throws Exception {
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), JfmKioskActivity.class.getName());
        ActivityController<JfmKioskActivity> controller = Robolectric.buildActivity(JfmKioskActivity.class, intent).setup();
        await(() -> controller.get().fragmentAdapter != null);
        settle(10);
        return controller;
    }

    /** The texts of the TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
