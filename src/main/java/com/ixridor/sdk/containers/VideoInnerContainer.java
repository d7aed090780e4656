/*
 * Shows a VAST linear video ad inside a view and reports its progress. showContent picks a
 * playable video media file and prepares the MediaPlayerController. From then on, the player's
 * state and timer callbacks drive the skin (mute, timer, skip), fire impressions, quartile and
 * progress trackers, and decide when playback ends. Surface state changes from the
 * SurfaceController are passed to the player, which reaches that surface through surfaceListener.
 * The started, paused and finished flags and the set of fired event keys are shared by the click,
 * player and timer paths, so that start, resume, pause and completion are reported in order and
 * quartile and progress events fire at most once.
 */
package com.ixridor.sdk.containers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.util.HashSet;
import java.util.List;

/**
 * Plays the first linear media file of a VAST document on a SurfaceController's surface through a
 * MediaPlayerController, with close, skip, mute, timer and fullscreen controls (the DEFAULT skin,
 * the only one), and fires the ad's impressions, tracking events and click trackings.
 */
public class VideoInnerContainer extends BaseInnerContainer implements SurfaceController.MandatoryViewEvents {

    /**
     * Reports loading and playback of the video.
     */
    public interface InnerListener {
        /**
         * Called from the PREPARED state, right after onPrepared.
         */
        void onReady(BaseInnerContainer container);

        /**
         * Called when showContent finds no playable media file, and when the player reports ERROR.
         */
        void onLoadFail(BaseInnerContainer container, String message);

        /**
         * Sent from showContent after prepare, unless the player is then in ERROR.
         */
        void onLoadComplete(BaseInnerContainer container);

        /**
         * Sent on a close click, before end reports onPlaybackComplete(true).
         */
        void onCloseClick(BaseInnerContainer container);

        void onPrepared();

        /**
         * Sent on every PLAYING state: the first one and each later one, such as after a pause.
         */
        void onPlaying();

        /**
         * Sent only on the first PLAYING state, after the impressions and the creativeView and
         * start trackers have fired.
         */
        void onPlaybackStart();

        /**
         * @param closeClicked true when the ad closes with it: after a close click, or at the end
         *                     (played or skipped) when the settings close on complete
         */
        void onPlaybackComplete(boolean closeClicked);
    }

    private InnerListener listener;
    private final InnerParamListener paramListener;
    private final boolean fullscreenButtonEnabled;
    private final SurfaceController surfaceController;
    private final MediaPlayerController mediaPlayerController;
    private FullscreenController fullscreenController;
    private ActivityControllerListener activityListener;

    // Built in initView, which runs before field initialisers, so these have none.
    private RelativeLayout skin;
    private TextView closeView;
    private TextView skipView;
    private TextView muteView;
    private TextView timerView;
    private TextView fullscreenView;

    private VideoSettings videoSettings;
    private VASTMediaObject mediaObject;
    /**
     * Set by createMediaObject to the ad whose media file was chosen; impressions and error URLs
     * are read from it.
     */
    private VASTInLine inLine;
    /**
     * Keys of once-only events already sent: the quartile names, and "progress@" plus the entry's
     * index in the linear's tracking list. The set is never cleared.
     */
    private final HashSet<String> fired = new HashSet<String>();
    /**
     * Set on the first PLAYING state; it gates impressions, the start trackers and the pause and
     * complete trackers.
     */
    private boolean started;
    /**
     * Set by a tracked PAUSED state, so that the next PLAYING state reports resume.
     */
    private boolean paused;
    /**
     * Set by end, destroy, natural completion and error. After it, clicks, muting, pause tracking
     * and onResume's surface request stop.
     */
    private boolean finished;

    public VideoInnerContainer(Context context, InnerListener listener, InnerParamListener paramListener,
                               AdformEnum.VideoPlayerSkinType skinType, AdformEnum.VideoPlayerType playerType,
                               boolean fullscreenButtonEnabled) {
        super(context);
        this.listener = listener;
        this.paramListener = paramListener;
        this.fullscreenButtonEnabled = fullscreenButtonEnabled;
        // The surface controller gets this container for its mandatory view events and
        // surfaceEvents for state changes, which go on to the player.
        surfaceController = new SurfaceController(this, playerType);
        surfaceController.setOptionalCallbackEvents(surfaceEvents);
        mediaPlayerController = new MediaPlayerController();
        mediaPlayerController.setListener(playerListener);
        mediaPlayerController.setSurfaceListener(surfaceListener);
        // The listener fields are initialised before the constructor body runs, so clickListener
        // is set here; the controls must already exist. A click on the container itself becomes a
        // click-through, and each control has its own action.
        for (View view : new View[]{this, closeView, skipView, muteView, fullscreenView}) {
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void initView() {
        setBackgroundColor(getResources().getColor(R.color.video_background));
        skin = new RelativeLayout(getContext());
        closeView = addControl(R.string.video_close, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);
        fullscreenView = addControl(R.string.video_fullscreen, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        muteView = addControl(R.string.video_mute, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
        timerView = addControl(R.string.video_time, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        skipView = addControl(R.string.video_skip, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added only once every control is in place. The skin fills the container, so the controls
        // align to its corners.
        addView(skin, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView addControl(int text, int vertical, int horizontal) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.video_control_text));
        view.setBackgroundColor(getResources().getColor(R.color.video_control_background));
        int padding = getResources().getDimensionPixelSize(R.dimen.video_control_padding);
        view.setPadding(padding, padding, padding, padding);
        // Every control starts hidden: showContent shows close, fullscreen and the timer, PREPARED
        // shows mute, and updateSkip shows skip.
        view.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(vertical);
        params.addRule(horizontal);
        skin.addView(view, params);
        return view;
    }

    public void setFullscreenController(FullscreenController fullscreenController) {
        this.fullscreenController = fullscreenController;
    }

    public void setListener(InnerListener listener) {
        this.listener = listener;
    }

    /**
     * Told about click-throughs (a click, and leaving the application for the landing page).
     */
    public void setActivityListener(ActivityControllerListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Finds the media file to play and prepares the player; onLoadComplete follows at once,
     * onReady once the player is prepared, onLoadFail when there is nothing to play.
     */
    public void showContent(VideoSettings videoSettings, VASTRoot vast) {
        this.videoSettings = videoSettings;
        mediaObject = createMediaObject(vast);
        if (mediaObject == null) {
            listener.onLoadFail(this, "No linear video media file in the VAST document");
            return;
        }
        // Uses the banner size from the settings when one is set; otherwise uses the maximum size
        // from the parameter listener.
        setSize(videoSettings.getBannerSize() != null ? videoSettings.getBannerSize() : paramListener.getMaxSize());
        // Close is visible from the start only for ALWAYS.
        closeView.setVisibility(videoSettings.getCloseButtonShowBehavior() == VideoSettings.CloseButtonShowBehavior.ALWAYS ? VISIBLE : GONE);
        // Fullscreen needs both the constructor flag and a controller, so the fullscreen click
        // path always has a controller.
        fullscreenView.setVisibility(fullscreenButtonEnabled && fullscreenController != null ? VISIBLE : GONE);
        // Starts the countdown at the full duration.
        showTimeLeft(mediaObject.getDurationInMillis());
        timerView.setVisibility(VISIBLE);
        surfaceController.onResume();
        mediaPlayerController.prepare(mediaObject);
        // onLoadComplete is sent only when prepare did not leave the player in ERROR.
        if (mediaPlayerController.getState() != MediaPlayerController.MPState.ERROR) {
            listener.onLoadComplete(this);
        }
    }

    /**
     * The first media file of type video/* with a URL, of the first linear creative of an in-line
     * ad. The skip event is the first custom tracking event of the ad's extensions naming a skip.
     */
    VASTMediaObject createMediaObject(VASTRoot vast) {
        // Scans ads, then creatives, then media files in document order, and stops at the first
        // match, so later ads are never used.
        for (VASTAd ad : vast.getAds()) {
            VASTInLine adInLine = ad.getInLine();
            if (adInLine == null || adInLine.getCreatives() == null) {
                continue;
            }
            for (VASTCreatives.VASTCreative creative : adInLine.getCreatives().getCreatives()) {
                VASTLinear linear = creative.getLinear();
                if (linear == null || linear.getMediaFiles() == null || linear.getMediaFiles().getMediaFiles() == null) {
                    continue;
                }
                for (VASTMediaFiles.VASTMediaFile file : linear.getMediaFiles().getMediaFiles()) {
                    // Drops entries with no URL text or with a type not starting with video/; for
                    // example, video/mp4 passes and application/javascript does not.
                    if (TextUtils.isEmpty(file.getText()) || file.getType() == null || !file.getType().startsWith("video/")) {
                        continue;
                    }
                    VASTMediaObject object = new VASTMediaObject(file);
                    object.setLinear(linear);
                    // A creative without a sequence counts as 0.
                    object.setSequence(creative.getSequence() == null ? 0 : creative.getSequence());
                    // TimeSplitObject parses the linear's duration text into milliseconds.
                    object.setDurationInMillis(new TimeSplitObject(linear.getDuration()).calcMillis());
                    object.setSkipEvent(findSkipEvent(adInLine.getExtensions()));
                    // Set only on a match, so a call that finds nothing leaves any earlier value
                    // in place.
                    inLine = adInLine;
                    return object;
                }
            }
        }
        return null;
    }

    private static VASTCustomTracking.VASTTracking findSkipEvent(VASTExtensions extensions) {
        if (extensions == null) {
            return null;
        }
        for (VASTExtensions.VASTExtension extension : extensions.getExtensions()) {
            if (extension.getCustomTracking() == null) {
                continue;
            }
            for (VASTCustomTracking.VASTTracking tracking : extension.getCustomTracking().getEvents()) {
                // A substring, case-sensitive match: any event name containing "skip" counts.
                if (tracking.getEvent() != null && tracking.getEvent().contains("skip")) {
                    return tracking;
                }
            }
        }
        return null;
    }

    public void startPlaying() {
        mediaPlayerController.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        mediaPlayerController.freeze();
        surfaceController.onPause();
    }

    /**
     * A new surface makes a paused player play on.
     */
    @Override
    public void onResume() {
        super.onResume();
        // No surface is asked for before content is shown or after playback has ended.
        if (mediaObject != null && !finished) {
            surfaceController.onResume();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // finished is set before the player is destroyed, so state callbacks arriving during the
        // teardown report neither pause nor completion.
        finished = true;
        mediaPlayerController.destroy();
        surfaceController.destroy();
    }

    /**
     * A video has no MRAID parameters to update.
     */
    @Override
    public void updateParams(int... mask) {
    }

    private void showTimeLeft(long millis) {
        // Negative time shows as zero. For example, 95500 ms becomes 95 s and is passed as 1 and
        // 35 to the video_time format.
        long seconds = Math.max(0, millis) / 1000;
        timerView.setText(getResources().getString(R.string.video_time, seconds / 60, seconds % 60));
    }

    private void fire(String url) {
        // Null or empty URLs are dropped; the GET's response is not used here.
        if (!TextUtils.isEmpty(url)) {
            new RawNetworkTask(NetworkRequest.Method.GET, url).execute();
        }
    }

    /**
     * Fires the linear's tracking URLs for the event, every time it is called.
     */
    private void track(String event) {
        // Needs mediaObject with a linear and its tracking events. The event name must match
        // exactly, and every matching entry is fired.
        for (VASTTrackingEvents.VASTTracking tracking : mediaObject.getLinear().getTrackingEvents().getEvents()) {
            if (event.equals(tracking.getEvent())) {
                fire(tracking.getText());
            }
        }
    }

    private void trackOnce(String event) {
        // HashSet.add returns false for a key already present, which keeps each event to one send.
        if (fired.add(event)) {
            track(event);
        }
    }

    /**
     * Quartiles at a quarter, half and three quarters of the duration; progress events at their
     * offset, a time or a percentage of the duration.
     */
    private void trackProgress(long current, long end) {
        // A zero or unknown duration fires nothing, which also keeps the percentage maths off a
        // zero end.
        if (end <= 0) {
            return;
        }
        // Multiplying instead of dividing keeps this in whole numbers. With end 20000,
        // firstQuartile fires from 5000, midpoint from 10000 and thirdQuartile from 15000.
        if (current * 4 >= end) {
            trackOnce("firstQuartile");
        }
        if (current * 2 >= end) {
            trackOnce("midpoint");
        }
        if (current * 4 >= end * 3) {
            trackOnce("thirdQuartile");
        }
        List<VASTTrackingEvents.VASTTracking> events = mediaObject.getLinear().getTrackingEvents().getEvents();
        for (int i = 0; i < events.size(); i++) {
            VASTTrackingEvents.VASTTracking tracking = events.get(i);
            if (!"progress".equals(tracking.getEvent())) {
                continue;
            }
            VASTTrackingEvents.VASTTracking.OffsetType type = tracking.identifyOffsetType();
            // A PERCENT offset scales the duration; for example, 25 on 20000 ms gives 5000. A TIME
            // offset is used as returned, and any other type gives -1, which never fires.
            long at = type == VASTTrackingEvents.VASTTracking.OffsetType.PERCENT ? end * tracking.getOffsetAsPercent() / 100
                    : type == VASTTrackingEvents.VASTTracking.OffsetType.TIME ? tracking.getOffsetAsTime() : -1;
            // Keyed by list index, so two progress entries with the same offset each fire once.
            if (at >= 0 && current >= at && fired.add("progress@" + i)) {
                fire(tracking.getText());
            }
        }
    }

    /**
     * The skip control shows only when the ad has a skip event; it counts down to the linear's
     * skip offset and then skips.
     */
    private void updateSkip(long current) {
        // Without a skip event the skip control stays hidden.
        if (!mediaObject.isSkipEnabled()) {
            return;
        }
        // The skip offset in ms minus the position; for example, an offset of 5 s at 3200 ms
        // leaves 1800 ms.
        long left = mediaObject.getLinear().getSkipOffsetSeconds() * 1000 - current;
        skipView.setVisibility(VISIBLE);
        // A disabled view gets no clicks, so skip only works once the offset has been reached.
        skipView.setEnabled(left <= 0);
        if (left <= 0) {
            skipView.setText(R.string.video_skip);
        } else {
            // Rounds up to whole seconds: 1800 ms shows 2, and 1000 ms shows 1.
            skipView.setText(getResources().getString(R.string.video_skip_in, (left + 999) / 1000));
        }
    }

    private void skip() {
        fire(mediaObject.getSkipUrl());
        track("skip");
        // Whether a skip closes the ad follows the close-on-complete setting, as for a video
        // played to the end.
        end(videoSettings.isCloseOnComplete());
    }

    private void close() {
        track("close");
        // The listener hears the close click before end sends onPlaybackComplete(true).
        listener.onCloseClick(this);
        end(true);
    }

    private void end(boolean closeClicked) {
        // finished is set before the player is destroyed, so the PLAYBACK_COMPLETE branch does not
        // report completion again.
        finished = true;
        mediaPlayerController.destroy();
        listener.onPlaybackComplete(closeClicked);
    }

    private void clickThrough() {
        String url = mediaObject == null ? null : mediaObject.getClickThrough();
        // Nothing happens after the end or without a landing URL; in that case no click trackers
        // fire either.
        if (finished || TextUtils.isEmpty(url)) {
            return;
        }
        for (VASTVideoClicks.VASTClickTracking tracking : mediaObject.getLinear().getVideoClicks().getClickTracking()) {
            fire(tracking.getText());
        }
        if (activityListener != null) {
            activityListener.onAdClick();
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
            // context is not an Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (activityListener != null) {
                // Leaving the application is reported only when startActivity did not throw.
                activityListener.onAdLeftApplicationEvent();
            }
        } catch (ActivityNotFoundException e) {
            Log.debugError("No activity opens " + url);
        }
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares by identity with the skin's controls; any other view is the container
            // itself.
            if (view == closeView) {
                close();
            } else if (view == skipView) {
                skip();
            } else if (view == muteView) {
                if (!finished) {
                    mediaPlayerController.toggleAudio();
                    // Reports the state after the toggle: audio now on means unmute.
                    track(mediaPlayerController.isAudio() ? "unmute" : "mute");
                }
            } else if (view == fullscreenView) {
                fullscreenController.toggle();
                // Reports the state after the toggle.
                track(fullscreenController.isFullscreen() ? "fullscreen" : "exitFullscreen");
            } else {
                clickThrough();
            }
        }
    };

    private final MediaPlayerController.Listener playerListener = new MediaPlayerController.Listener() {
        @Override
        public void onStateChange(MediaPlayerController.MPState state) {
            switch (state) {
                case PREPARED:
                    // Muting before onReady means playback starts silent.
                    if (videoSettings.isMuteOnInit()) {
                        mediaPlayerController.toggleOff();
                    }
                    muteView.setVisibility(VISIBLE);
                    listener.onPrepared();
                    listener.onReady(VideoInnerContainer.this);
                    break;
                case PLAYING:
                    if (!started) {
                        started = true;
                        // Impressions fire only once, from the ad that supplied the media file.
                        for (VASTImpression impression : inLine.getImpression()) {
                            fire(impression.getText());
                        }
                        track("creativeView");
                        track("start");
                        listener.onPlaybackStart();
                    } else if (paused) {
                        track("resume");
                    }
                    paused = false;
                    listener.onPlaying();
                    break;
                case PAUSED:
                    // A pause before start or after the end is not tracked.
                    if (started && !finished) {
                        paused = true;
                        track("pause");
                    }
                    break;
                case PLAYBACK_COMPLETE:
                    // Closing, skipping and destroying end the player too; only a played video
                    // completes here.
                    if (!finished) {
                        // complete is tracked only if playback had started, but onPlaybackComplete
                        // is sent either way.
                        if (started) {
                            track("complete");
                        }
                        finished = true;
                        listener.onPlaybackComplete(videoSettings.isCloseOnComplete());
                    }
                    break;
                case ERROR:
                    // An error ends the ad: the in-line ad's error URLs fire and the listener gets
                    // a load failure.
                    finished = true;
                    for (String url : inLine.getError()) {
                        fire(url);
                    }
                    listener.onLoadFail(VideoInnerContainer.this, "The video could not be played");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAudioUpdate(boolean isAudio) {
            // The label names the action on offer: while audio is on, the control offers mute.
            muteView.setText(isAudio ? R.string.video_mute : R.string.video_unmute);
        }

        @Override
        public void onTimerUpdate(long current, long end) {
            // Each tick refreshes the countdown, the skip control and the progress trackers.
            showTimeLeft(end - current);
            updateSkip(current);
            trackProgress(current, end);
        }

        @Override
        public void onVideoSizeUpdate(int width, int height) {
            // Fits the video into the container, keeping its aspect ratio.
            Dimen box = getWidth() > 0 ? new Dimen(getWidth(), getHeight()) : size;
            if (width <= 0 || height <= 0 || box.width <= 0 || box.height <= 0) {
                return;
            }
            // The smaller ratio fits the whole video. For example, a 1280x720 video in a 320x480
            // box takes min(0.25, 0.67) = 0.25 and becomes 320x180.
            float scale = Math.min(box.width / (float) width, box.height / (float) height);
            surfaceController.updateSize((int) (width * scale), (int) (height * scale));
        }
    };

    private final MediaPlayerController.SurfaceListener surfaceListener = new MediaPlayerController.SurfaceListener() {
        @Override
        public SurfaceState getSurfaceState() {
            // Lets the player read the surface's state and draw into the SurfaceController's view.
            return surfaceController.getMediaSurfaceState();
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceController.getSurfaceView().getHolder();
        }

        @Override
        public SurfaceView getSurfaceView() {
            return surfaceController.getSurfaceView();
        }
    };

    private final SurfaceController.OptionalCallbackEvents surfaceEvents = new SurfaceController.OptionalCallbackEvents() {
        @Override
        public void onSurfaceStateChange(SurfaceState surfaceState) {
            // The surface is added after the skin, so the skin is raised above it.
            if (surfaceState == SurfaceState.CREATED) {
                bringChildToFront(skin);
            }
            // Every state reaches the player, not only CREATED.
            mediaPlayerController.onSurfaceStateChange(surfaceState);
        }
    };
}
