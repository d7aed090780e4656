/*
 * Tests AdRefreshService under Robolectric, against the ad server that AdServerRule runs. The
 * service helper builds a service whose request properties carry a given master tag and records
 * every payload its observers receive into the shared delivered list. The first two tests run real
 * requests and check what was delivered: an ad's source, a parsed VAST root or a NetworkError.
 * They also check which requests reached the server. The last two tests override scheduleRequest
 * so that nothing is sent, and assert on the delays the service asks for under different interval
 * values and pause/resume sequences.
 */
package com.ixridor.sdk.services;

import static com.ixridor.sdk.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixridor.sdk.AdServerRule;
import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.tasks.FullContractNetworkTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRefreshServiceTest {

    @Rule
    public AdServerRule ads = new AdServerRule();

    /**
     * Synchronized because observers append to it while await polls its size from the test thread.
     */
    private final List<Object> delivered = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each call makes a fresh service with its own master tag; URL properties are null and only
     * the request properties carry the tag plus publisher id and custom parameters.
     */
    private AdRefreshService service(int masterTag) {
        AdRefreshService service = new AdRefreshService();
        service.setContractParameterListener(new ContractParameterListener() {
            @Override
            public RequestPropertyBuilder2 getUrlProperties() {
                return null;
            }

            @Override
            public RequestPropertyBuilder2 getRequestProperties() {
                return RequestPropertyBuilder2.init().addMasterTag(masterTag, 0, false).addCustomParamsAndPublisherId();
            }
        });
        // Ads, VAST roots and network errors all land here in the order they are notified.
        service.addObserver((observable, data) -> delivered.add(data));
        return service;
    }

    @Test
    public void pollsOnTheServedIntervalSendsCustomDataOnceAndStopsOnZero() throws Exception {
        AdformSDK.setPublisherIdAndCustomData(3, new HashMap<>(Collections.singletonMap("device_type", "phone")));
        // Resets the static flag by reflection so custom data counts as unsent in this test,
        // whatever earlier tests did; the last two assertions rely on it.
        Field sent = NetworkSettings.class.getDeclaredField("isCustomDataSent");
        sent.setAccessible(true);
        sent.set(null, false);
        // The served interval is in seconds, so the next poll is due two seconds after the first
        // response.
        ads.server.setRefreshInterval(2);
        AdRefreshService service = service(11);
        service.startService();
        await(() -> delivered.size() == 1);
        assertTrue(AdServingEntity.getSource((AdServingEntity) delivered.get(0)).contains("Ad 11"));

        // Applies to the next response only; the service still waits the two seconds it was last
        // given.
        ads.server.setRefreshInterval(0);
        // After 1.5 s the two-second interval has not run out, so the server has still seen one
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, ads.server.getContractRequests().size());
        // Another 0.6 s takes the clock to 2.1 s, past the interval, so the second request goes
        // out and its zero interval freezes the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> delivered.size() == 2);
        assertEquals(ObservableService.Status.FROZEN, service.getStatus());
        assertEquals(2, service.getLoadCount());
        assertTrue(ads.server.getContractRequests().get(0).has("custom_params"));
        assertFalse(ads.server.getContractRequests().get(1).has("custom_params"));
    }

    @Test
    public void videoTagsComeBackAsVastAndErrorsAreObserved() throws Exception {
        // Marking the tag as video makes the server answer with VAST, which the service delivers
        // as a VASTRoot rather than an ad entity.
        ads.server.addVideoTag(12);
        service(12).startService();
        await(() -> delivered.size() == 1);
        VASTRoot vast = (VASTRoot) delivered.get(0);
        assertEquals("Video 12", vast.getAds().get(0).getInLine().getAdTitle());

        AdRefreshService failing = service(13);
        // With the server stopped before the second service starts, its request fails and the
        // observer receives a NetworkError as the second payload.
        ads.server.stop();
        failing.startService();
        await(() -> delivered.size() == 2);
        assertTrue(delivered.get(1) instanceof NetworkError);
    }

    @Test
    public void intervalRules() {
        List<Long> delays = new ArrayList<>();
        // Capturing the delay instead of running the task keeps these tests free of network and
        // timers; startService itself records the first entry.
        AdRefreshService service = new AdRefreshService() {
            @Override
            public void scheduleRequest(FullContractNetworkTask task, long delay) {
                delays.add(delay);
            }
        };
        service.startService();
        // A negative interval produces a delay just under or at 30 s, as the first range check
        // below shows.
        service.contractRefreshInterval = -1;
        service.scheduleNextGetInfo();
        // The interval is in seconds; 45 becomes at most 45000 ms, less any time already elapsed.
        service.contractRefreshInterval = 45;
        service.scheduleNextGetInfo();
        assertTrue(delays.get(1) > 29000 && delays.get(1) <= 30000);
        assertTrue(delays.get(2) > 44000 && delays.get(2) <= 45000);

        // Resuming waits at least a second, however little time was left.
        service.timerStop = System.currentTimeMillis() + 300;
        service.pauseService();
        service.resumeService();
        assertEquals(AdRefreshService.DEFAULT_DELAY, (long) delays.get(3));

        // A zero interval freezes the service, and resuming a frozen service schedules nothing, so
        // the list stays at four delays.
        service.contractRefreshInterval = 0;
        service.scheduleNextGetInfo();
        assertEquals(ObservableService.Status.FROZEN, service.getStatus());
        service.resumeService();
        assertEquals(4, delays.size());
    }

    @Test
    public void timePausedDoesNotCountAgainstTheInterval() {
        List<Long> delays = new ArrayList<>();
        // A one-element array lets the anonymous subclass read a clock the test can move.
        long[] now = {0};
        AdRefreshService service = new AdRefreshService() {
            @Override
            public void scheduleRequest(FullContractNetworkTask task, long delay) {
                delays.add(delay);
            }

            @Override
            protected long getCurrent() {
                return now[0];
            }
        };
        service.startService();
        // With the clock at 0, this starts a 45 s interval from time 0, recorded as the second
        // delay.
        service.contractRefreshInterval = 45;
        service.scheduleNextGetInfo();
        // Paused 15 s into the 45 s interval, resumed 25 s later: 30 s are still to wait.
        now[0] = 15000;
        service.pauseService();
        now[0] = 40000;
        service.resumeService();
        assertEquals(30000, (long) delays.get(2));
        // A second pause 10 s later leaves 20 s.
        now[0] = 50000;
        service.pauseService();
        now[0] = 90000;
        service.resumeService();
        assertEquals(20000, (long) delays.get(3));
    }
}
