/*
 * Runs one Robolectric test that points the library's network settings at a local ad server, puts
 * a 320x50 inline ad view into an activity and loads it. The test then waits for the banner
 * container to appear and prints the request the server received and the markup the banner's web
 * view loaded. main runs that test through JUnit and turns its result into the exit status.
 */
package com.ixridor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.utils.AdSize;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.AdServer;

/**
 * The ad library's example: an inline banner in an activity, loaded from the ad-server stand-in.
 * Run by {@code bash start.sh ad-example}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class InlineAdExample {

    public static void main(String[] args) {
        // Exit status 0 means the test passed, and 1 means it failed or errored.
        System.exit(JUnitCore.runClasses(InlineAdExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void inlineBanner() throws Exception {
        AdServer server = AdServer.start(0);
        // Both settings change before loadAd so the ad request goes to the local server over plain
        // HTTP.
        NetworkSettings.setAdxDomain(server.getHost());
        NetworkSettings.setHttpsEnabled(false);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdInline ad = new AdInline(activity);
        ad.setMasterTagId(7);
        ad.setAdSize(new AdSize(320, 50));
        root.addView(ad);
        ad.onResume();
        ad.loadAd();

        // Loading finishes asynchronously, and the banner counts as shown once the ad view's first
        // child is a SingleInnerContainer.
        AdServerRule.await(() -> ad.getChildAt(0) instanceof SingleInnerContainer);
        SingleInnerContainer banner = (SingleInnerContainer) ad.getChildAt(0);
        System.out.println("Ad request sent: " + server.getContractRequests().get(0));
        // The shadow web view records the last loadDataWithBaseURL call, so its data is the markup
        // the banner displayed.
        System.out.println("Banner markup shown: " + shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data);
        server.stop();
    }
}
