package com.ixridor.sdk.controllers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;
import java.io.Serializable;

/**
 * Wraps a media player, tracks its state and attaches it to a surface provided by a surface listener.
 */
public class MediaPlayerController implements Serializable, Comparable<MediaPlayerController> {

    public static final boolean DEBUG = true;

    /**
     * Transient fields, including the callbacks with inline initialisers, come back null after
     * Java deserialisation because initialisers don't run then; only mediaObject, state and the
     * flags are restored.
     */
    transient MediaPlayer mediaPlayer;
    transient SurfaceListener surfaceListener;
    VASTMediaObject mediaObject;


    private boolean forcePlay;
    private int vol = 1;
    /**
     * Set only by freeze() and cleared by every play() call.
     */
    private boolean freezed;

    transient Listener listener;

    public void changeProgress(int progressPercentage) {
        if (mediaPlayer == null) {
            return;
        }
        // Zero rewinds in any state while a player exists; other values seek only while PLAYING.
        // Example: duration 30000 at 50 seeks to 15000. The product is an int, so duration times
        // percentage must stay within Integer.MAX_VALUE.
        if (progressPercentage == 0) {
            mediaPlayer.seekTo(0);
        } else {
            if (state == MPState.PLAYING) {
                mediaPlayer.seekTo(mediaPlayer.getDuration() * progressPercentage / 100);
            }
        }
    }

    public enum MPState {
        ERROR(-1),
        IDLE(0),
        PREPARING(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4),
        PLAYBACK_COMPLETE(5);

        private int value;

        MPState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MPState parseType(int value, MPState defaultState) {
            switch (value) {
                case 0:
                    return MPState.IDLE;
                case 1:
                    return MPState.PREPARING;
                case 2:
                    return MPState.PREPARED;
                case 3:
                    return MPState.PLAYING;
                case 4:
                    return MPState.PAUSED;
                case 5:
                    return MPState.PLAYBACK_COMPLETE;
                case -1:
                    return MPState.ERROR;
                default:
                    return defaultState;
            }
        }
    }


    @Override
    public int compareTo(MediaPlayerController another) {
        return 0;
    }

    /**
     * State - contains last state of MediaPlayer object
     * All state transitions are made in setState()
     */
    MPState state = MPState.IDLE;


    /**
     * Repeating the current state neither notifies listeners nor updates the seek updater. ERROR
     * also runs destroy(); from createMediaPlayer() the player field is already null, so no nested
     * PLAYBACK_COMPLETE change fires.
     */
    @SuppressWarnings("SameParameterValue")
    private void setState(MPState state) {
        Log.debugError("video state: " + state.name());
        if (this.state != state) {
            this.state = state;
            if (state == MPState.ERROR) {
                destroy();
            }
            if (listener != null) {
                listener.onStateChange(state);
            }
            seekUpdater.setState(state); // notify seek updater about state
            if (DEBUG) {
                Log.debugError(DEBUG, "State:" + state.name());
            }
        }
    }

    /**
     * Sets the listener reacting to media player internal actions. Master class (e.g. video
     * container) should implement this interface to keep it clean.
     */
    public interface Listener {

        /**
         * Called when state is changed
         *
         * @param state new state
         */
        public void onStateChange(MPState state);

        /**
         * Called whenever sound is changed
         *
         * @param isAudio whether audio is on
         */
        public void onAudioUpdate(boolean isAudio);

        /**
         * Called on timer update
         *
         * @param currentMillis current playback position
         * @param endMillis     playback duration
         */
        public void onTimerUpdate(long currentMillis, long endMillis);

        /**
         * Triggered when the video size is reported.
         *
         * @param width  video width
         * @param height video height
         */
        void onVideoSizeUpdate(int width, int height);

    }

    /**
     * Provides the surface the player renders to.
     */
    public interface SurfaceListener {

        /**
         * Called To get the surface state
         *
         * @return surface state
         */
        public SurfaceState getSurfaceState();

        /**
         * Called to get the surface holder
         *
         * @return surface holder
         */
        public SurfaceHolder getSurfaceHolder();

        /**
         * Called to get the surface view
         *
         * @return surface view
         */
        public SurfaceView getSurfaceView();
    }

    final MediaPlayerSeekUpdater.Listener seekUpdateListener = new MediaPlayerSeekUpdater.Listener() {

        @Override
        public void onSeekUpdate() {

            if (mediaPlayer == null) return;

            if (listener != null) {
                listener.onTimerUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        }
    };

    transient MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            /**
             * Set STATE as Prepared => Should be handled by listener and inner
             * videoContainer functionality if needed
             **/
            setState(MPState.PREPARED);

            // Autostart needs an earlier play() request and an existing surface; otherwise
            // playback waits for onSurfaceStateChange(CREATED) or an explicit play().
            if (surfaceListener != null && surfaceListener.getSurfaceState() == SurfaceState.CREATED && forcePlay) {
                play();
            }
        }

    };

    transient MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setState(MPState.PLAYBACK_COMPLETE);
        }
    };

    transient MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.debugError("Error!");
            // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
            // listener and the state ends as PLAYBACK_COMPLETE, not ERROR.
            return false;
        }
    };

    transient MediaPlayer.OnVideoSizeChangedListener sizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.d("Size:" + width + " / " + height);
            if (listener != null) {
                listener.onVideoSizeUpdate(width, height);
            }
        }
    };

    transient MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.debugError("Info:" + extra);
            return false;
        }
    };

    /**
     * Timer for updating playback progress.
     */
    final transient MediaPlayerSeekUpdater seekUpdater = new MediaPlayerSeekUpdater(seekUpdateListener);


    public void onPause() {

    }

    public void onResume() {

    }


    /**
     * Pause call should pause the video,
     */
    public void pause() {
        // Cleared even when there is no player, so a player prepared later does not start on its
        // own.
        forcePlay = false;// never to play, till next PLAY call

        if (mediaPlayer == null) {
            return;
        }

        if (state == MPState.PLAYING) {
            mediaPlayer.pause();
        }

        // The surface is detached in every state, and PAUSED is set even from PREPARED, which
        // play() accepts as a starting state. A player still preparing stays PREPARING, so no
        // start() reaches it before onPrepared.
        mediaPlayer.setDisplay(null);//detach video surface
        if (state != MPState.PREPARING) {
            setState(MPState.PAUSED);
        }
    }


    public void onSurfaceStateChange(final SurfaceState surfaceState) {

        switch (surfaceState) {
            case CREATED:
                switch (state) {
                    case IDLE:
                    case ERROR:
                        // IDLE or ERROR with a known media object starts a fresh prepare;
                        // PLAYBACK_COMPLETE is left alone, so a finished or destroyed video is not
                        // reloaded here.
                        if (mediaObject != null)
                            prepare(mediaObject);
                        break;
                    case PREPARING:
                    case PLAYBACK_COMPLETE:
                        break;
                    case PREPARED: // player has been prepared before by "prepare()"
                        if (forcePlay) {
                            play();
                        }
                        break;
                    case PLAYING:
                        break;
                    // A paused player resumes as soon as a surface exists again, whether the pause
                    // came from losing the surface or from pause() or freeze().
                    case PAUSED:
                        play();
                        break;
                }
                break;
            case DESTROYED:
                switch (state) {
                    case IDLE:
                    case ERROR:
                    case PREPARING:
                    case PLAYBACK_COMPLETE:
                        destroy();
                        break;
                    case PREPARED:
                        break;
                    // Pausing keeps the player and its position for when the surface returns;
                    // PREPARED and PAUSED players are kept too, all other states release the
                    // player.
                    case PLAYING:  // call to pause player
                        pause();
                        break;
                    case PAUSED:
                        break;
                }
                break;
        }
    }

    /**
     * Sets the listener reacting to Surface events. Master class should implement this interface to
     * avoid messy code.
     *
     * @param surfaceListener listener providing the surface
     */
    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * Sets the listener reacting to media player internal actions. Master class (e.g. video
     * container) should implement this interface to keep it clean.
     *
     * @param listener listener to set
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Initializes new media player
     *
     * @param mediaObject media object to play
     */
    public void prepare(VASTMediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        this.mediaObject = mediaObject;
        mediaPlayer = createMediaPlayer();
    }

    /**
     * Play on ready surface
     */
    public void play() {
        Log.debugError("MediaPlayerController play() - 1");
        Log.debugError("MediaPlayerController state:" + state.toString());
        // The play request is recorded before the guards, so a call during PREPARING still starts
        // playback from onPrepared once the surface exists.
        forcePlay = true;
        freezed = false;

        if (mediaPlayer == null) {
            return;
        }
        // Only PREPARED or PAUSED players start; surfaceListener must be set by now, as it is read
        // without a null check.
        if (state != MPState.PAUSED && state != MPState.PREPARED) {
            return;
        }
        if (surfaceListener.getSurfaceState() != SurfaceState.CREATED) {
            Log.debugError("MediaPlayerController surface error [video]");
            return;
        }
        Log.debugError("MediaPlayerController play() - 2");
        mediaPlayer.setDisplay(surfaceListener.getSurfaceHolder());
        mediaPlayer.start();
        setState(MPState.PLAYING);
    }

    /**
     * freeze - works the same as pause but sets "freezed" flag as true.
     */
    public void freeze() {
        freezed = true;
        pause();
    }

    /*******************
     * Util methods
     **********************************************************************************/
    public int getCurrentTimePosition() {

        // -1 outside PLAYING and PAUSED, and when no player exists.
        if (mediaPlayer != null && (state == MPState.PLAYING || state == MPState.PAUSED)) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    public int getDuration() {

        if (mediaPlayer != null && (state == MPState.PLAYING || state == MPState.PAUSED)) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }


    public VASTMediaObject getMediaObject() {
        return mediaObject;
    }

    public MPState getState() {
        return state;
    }

    public boolean isAudio() {
        return vol == 1;
    }

    public boolean isFreezed() {
        return freezed;
    }

    MediaPlayer createMediaPlayer() {
        // Any earlier player is released first, which may report PLAYBACK_COMPLETE just before
        // PREPARING.
        destroy();
        // PREPARING is set before prepareAsync() so the later PREPARED callback counts as a
        // change; a throw from setDataSource() or the calls around it releases the new player and
        // ends in ERROR and a null return.
        setState(MPState.PREPARING);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mediaObject.getUrl());
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangeListener);
            mediaPlayer.prepareAsync();
            return mediaPlayer;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        setState(MPState.ERROR);
        return null;
    }


    public void destroy() {
        Log.debugError(DEBUG, "video destroy");
        // Only an existing player is torn down, and only then is PLAYBACK_COMPLETE reported;
        // reset() runs before release().
        if (mediaPlayer != null) {
            seekUpdater.destroy();
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setState(MPState.PLAYBACK_COMPLETE);
        }
    }

    public int getWidth() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getVideoWidth();
        }
    }

    public int getHeight() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getVideoHeight();
        }
    }

    /**
     * vol is only ever 0 or 1, with 1 meaning audio on, so 1 - vol flips it; a player must exist,
     * as it is used without a null check.
     */
    public void toggleAudio() {
        vol = 1 - vol;
        mediaPlayer.setVolume(vol, vol);
        if (listener != null) {
            listener.onAudioUpdate(isAudio());
        }
    }

    public void toggleOff() {
        vol = 0;
        mediaPlayer.setVolume(vol, vol);
        if (listener != null) {
            listener.onAudioUpdate(isAudio());
        }
    }
}
