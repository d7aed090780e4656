package com.ixridor.sdk.controllers;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every UPDATE_INTERVAL ms while the player is PLAYING, so
 * the playback position can be shown and tracked.
 */
public class MediaPlayerSeekUpdater {

    public static final long UPDATE_INTERVAL = 250;

    public interface Listener {
        void onSeekUpdate();
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onSeekUpdate();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public MediaPlayerSeekUpdater(Listener listener) {
        this.listener = listener;
    }

    /**
     * PLAYING starts the updates (one at once), any other state stops them.
     */
    public void setState(MediaPlayerController.MPState state) {
        handler.removeCallbacks(tick);
        if (state == MediaPlayerController.MPState.PLAYING) {
            handler.post(tick);
        }
    }

    public void destroy() {
        handler.removeCallbacks(tick);
    }
}
