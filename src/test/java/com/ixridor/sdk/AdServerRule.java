package com.ixridor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.network.NetworkSettings;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubs.server.AdServer;

/**
 * Starts the ad server stand-in on a free port and points the library at it.
 */
public class AdServerRule extends ExternalResource {

    public AdServer server;

    @Override
    protected void before() throws Throwable {
        server = AdServer.start(0);
        NetworkSettings.setAdxDomain(server.getHost());
        NetworkSettings.setHttpsEnabled(false);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String url(String path) {
        return "http://" + server.getHost() + path;
    }

    /** Runs the main looper until done (background tasks post their results there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
