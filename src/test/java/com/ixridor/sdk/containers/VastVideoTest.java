/*
 * Runs VAST video flows against an in-process HTTP server whose VastHandler answers ad requests
 * and reports the tracking requests it received through getCount and getTracked. load fetches a
 * document through VastTaskHelper, and await idles the main looper until a condition holds. media
 * registers the ad's file with Robolectric's shadow media player, and createSurface fires the
 * surface callbacks that Robolectric never fires on its own. Tests cover following wrappers, the
 * player state when paused during preparation, an inline video's skip countdown and tracking, and
 * an interstitial video in AdActivity that closes on completion. startServer and stopServer give
 * each test its own server.
 */
package com.ixridor.sdk.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixridor.sdk.TestAdApplication;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.VastWrapperController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.VastHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class VastVideoTest {

    /**
     * Created per test in startServer, on a port chosen by the system.
     */
    HttpServer server;
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh handler and its tracking
     * counts start empty.
     */
    VastHandler vast = new VastHandler();
    /**
     * Full URL of the handler's context on the bound port; load and the landing-page assertion
     * build on it.
     */
    String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(VastHandler.CONTEXT, vast);
        // A cached thread pool lets the server handle several requests at once, such as tracking
        // hits fired together.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + VastHandler.CONTEXT;
    }

    @After
    public void stopServer() {
        // Zero stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * Tries up to 500 times, about 5 s in all. Each round idles the main looper so posted
     * callbacks run, then sleeps so the network threads can progress. The final assertion fails
     * the test if the condition never became true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The URL is base plus ad? plus the query. If onSuccess never runs, await's assertion fails
     * after its timeout.
     */
    VASTRoot load(String query) throws InterruptedException {
        AtomicReference<VASTRoot> root = new AtomicReference<>();
        VastTaskHelper.loadVASTUsingUrl(base + "ad?" + query, new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                root.set(response.getEntity());
            }
        }, null);
        await(() -> root.get() != null);
        return root.get();
    }

    @Test
    public void wrappersAreFollowedToTheAdAndAddTheirTracking() throws Exception {
        VASTRoot wrapper = load("id=4&wrappers=2&duration=12");
        VastWrapperController controller = new VastWrapperController();
        AtomicReference<VASTRoot> answer = new AtomicReference<>();
        controller.setListener(new VastWrapperController.VastWrapperServiceListener() {
            @Override
            public void onVastWrapperResponse(VASTRoot vast) {
                answer.set(vast);
            }

            @Override
            public void onVastWrapperError(NetworkError error) {
            }
        });
        // loadWrapper is called only after the root is confirmed to be a wrapper.
        assertTrue(controller.isVastWrapper(wrapper));
        controller.loadWrapper(wrapper, true);
        await(() -> answer.get() != null);

        VASTInLine inLine = answer.get().getAds().get(0).getInLine();
        assertEquals("00:00:12", inLine.getCreatives().getCreatives().get(0).getLinear().getDuration());
        // The inline the wrappers lead to carries three impressions and three start trackers, and
        // the third impression comes from a wrapper. This shows wrapper tracking is added to the
        // inline's own.
        assertEquals(3, inLine.getImpression().size());
        assertTrue(inLine.getImpression().get(2).getText().endsWith("event=wrapper-impression-1"));
        assertEquals(3, inLine.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents().getEvents().stream()
                .filter(t -> "start".equals(t.getEvent())).count());
    }

    /**
     * Depth-first search that returns the first view of the type, in child order, whose text
     * starts with the given prefix, or null when nothing matches. Prefix matching lets "Skip" find
     * both "Skip in 2" and "Skip ad". A non-null text needs the match to be a TextView, because
     * the view is cast to read its text.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric's surfaces never report themselves created, so the test does it.
     */
    static void createSurface(View view) {
        // Work posted to the main looper runs first, so it is done before the tree is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SurfaceView surface = find(view, SurfaceView.class, null);
        // Each registered callback gets surfaceCreated with the view's holder, as a real surface
        // would trigger.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    static void media(VASTRoot root) {
        String media = root.getAds().get(0).getInLine().getCreatives().getCreatives().get(0).getLinear()
                .getMediaFiles().getMediaFiles().get(0).getText();
        // The shadow player plays only sources registered this way; this one lasts 20000 ms and
        // prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @Test
    public void aPlayerPausedWhilePreparingStartsOnlyOncePrepared() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://h/v.mp4"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaPlayerController player = new MediaPlayerController();
        player.setSurfaceListener(new MediaPlayerController.SurfaceListener() {
            // The surface always reports CREATED, so only the order of prepare, freeze and the
            // looper run decides the state.
            public SurfaceState getSurfaceState() { return SurfaceState.CREATED; }
            public SurfaceHolder getSurfaceHolder() { return null; }
            public SurfaceView getSurfaceView() { return null; }
        });
        player.prepare(new VASTMediaObject("http://h/v.mp4"));
        // The freeze happens while preparation is still pending, before the looper has run.
        player.freeze();
        player.onSurfaceStateChange(SurfaceState.CREATED);
        // The pause during preparation leaves the player in PREPARING rather than paused.
        assertEquals(MediaPlayerController.MPState.PREPARING, player.getState());
        // Idling lets the shadow player finish preparing, after which play moves the state to
        // PLAYING.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        player.play();
        assertEquals(MediaPlayerController.MPState.PLAYING, player.getState());
    }

    @Test
    public void videoAdPlaysSkipsAfterItsOffsetAndFiresItsTracking() throws Exception {
        // The ad is a 20 s video with a 5 s skip offset.
        VASTRoot root = load("id=9&duration=20&skip=5");
        media(root);
        List<String> calls = new ArrayList<>();
        VideoInnerContainer container = new VideoInnerContainer(RuntimeEnvironment.getApplication(), new VideoInnerContainer.InnerListener() {
            public void onReady(BaseInnerContainer c) { calls.add("ready"); }
            public void onLoadFail(BaseInnerContainer c, String message) { calls.add("fail " + message); }
            public void onLoadComplete(BaseInnerContainer c) { calls.add("loaded"); }
            public void onCloseClick(BaseInnerContainer c) { calls.add("close"); }
            public void onPrepared() { calls.add("prepared"); }
            public void onPlaying() { calls.add("playing"); }
            public void onPlaybackStart() { calls.add("start"); }
            public void onPlaybackComplete(boolean closeClicked) { calls.add("complete " + closeClicked); }
        }, null, AdformEnum.VideoPlayerSkinType.DEFAULT, AdformEnum.VideoPlayerType.AD_PLAYER, false);
        VideoSettings settings = new VideoSettings();
        settings.setBannerSize(new Dimen(640, 360));
        settings.setCloseOnComplete(true);
        // Content is shown first, then the surface is created, then playback starts.
        container.showContent(settings, root);
        createSurface(container);
        container.startPlaying();

        // Advancing the looper clock 3 s puts playback 2 s short of the 5 s offset, hence the
        // label "Skip in 2" and a disabled control.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView skip = find(container, TextView.class, "Skip");
        assertEquals("Skip in 2", skip.getText().toString());
        assertFalse(skip.isEnabled());
        // Four more seconds reach 7 s, past the skip offset and past the first quartile at 5 s
        // (25% of 20 s).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        find(container, TextView.class, "Mute").performClick();
        // Clicking the video starts an activity whose data is the landing URL served for ad 9.
        container.performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(base + "landing?id=9", landing.getDataString());
        assertEquals("Skip ad", skip.getText().toString());
        skip.performClick();

        // Tracking requests reach the server on other threads, so the test waits until each
        // expected hit has arrived exactly once.
        await(() -> vast.getCount("customSkip") == 1 && vast.getCount("skip") == 1 && vast.getCount("progress") == 1
                && vast.getCount("click") == 1 && vast.getCount("mute") == 1);
        // Skipping is reported as completion with closeClicked true.
        assertEquals("[loaded, prepared, ready, start, playing, complete true]", calls.toString());
        // The tracking list follows playback, followed by the mute, click and two skip hits in the
        // order of the test's actions.
        assertEquals(List.of("impression", "creativeView", "start", "firstQuartile", "progress", "mute", "click", "customSkip", "skip"),
                vast.getTracked());
    }

    @Test
    public void videoInterstitialPlaysInTheAdActivityAndClosesWhenComplete() throws Exception {
        VASTRoot root = load("id=5&duration=20");
        media(root);
        VideoSettings settings = new VideoSettings();
        settings.setCloseOnComplete(true);
        List<String> calls = new ArrayList<>();
        // The lambda returns the settings object above, so closeOnComplete is set for the
        // interstitial.
        InterstitialNativeLoaderController loader = new InterstitialNativeLoaderController(RuntimeEnvironment.getApplication(), "v1", () -> settings);
        loader.setListener(new InterstitialNativeLoaderController.Listener() {
            public void onBannerLoadFail(String error) { calls.add(error); }
            public void onBannerLoadFinish(BaseInnerContainer container) { calls.add("loaded"); }
        });
        // Robolectric draws nothing, so view animations would never end.
        loader.setPresentationStyle(AdformEnum.AnimationType.NO_ANIMATION);
        // A banner loaded before, without reset, gives way to the video.
        AdEntity banner = new AdEntity();
        banner.setTagDataEntity(new TagDataEntity(null, "<p>banner</p>"));
        loader.load(new AdServingEntity(1, banner));
        loader.load(root);
        loader.show();
        // show hands the video container to the ad service that TestAdApplication holds.
        assertSame(loader.getVideoInnerContainer(), ((TestAdApplication) RuntimeEnvironment.getApplication()).getAdService().getInnerContainer());

        // show only records the start of AdActivity, so the test builds and sets up that activity
        // from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        AdActivity activity = controller.get();
        // The player's surface lives in the activity's window, so the surface callbacks are fired
        // from its decor view.
        createSurface(activity.getWindow().getDecorView());
        // 21 s of looper time runs the 20 s video past its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        await(() -> vast.getCount("complete") == 1);
        // Two more seconds give the close after completion time to run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two loads produce a single finish callback and no failure.
        assertEquals(List.of("loaded"), calls);
        // Without a skip, every quartile and complete are tracked once, in playback order.
        assertEquals(List.of("impression", "creativeView", "start", "firstQuartile", "progress", "midpoint", "thirdQuartile", "complete"),
                vast.getTracked());
        assertTrue(activity.isFinishing());
        // Android pauses and destroys a finishing activity; the ad library's shown flag is process-wide.
        controller.pause().stop().destroy();
    }
}
