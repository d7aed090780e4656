package com.ixridor.sdk.controllers;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Publisher settings for a video ad: when its close button shows, its size, and whether it starts
 * muted and closes once played.
 */
public class VideoSettings implements Serializable, Cloneable {

    public enum CloseButtonShowBehavior {
        ALWAYS,
        NEVER
    }

    private CloseButtonShowBehavior closeButtonShowBehavior = CloseButtonShowBehavior.NEVER;
    private Dimen bannerSize;
    private boolean muteOnInit;
    private boolean closeOnComplete;

    /**
     * A shallow copy: the copy shares the banner size object until setBannerSize replaces it.
     */
    @Override
    public VideoSettings clone() {
        try {
            return (VideoSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return closeButtonShowBehavior;
    }

    public void setCloseButtonShowBehavior(CloseButtonShowBehavior closeButtonShowBehavior) {
        this.closeButtonShowBehavior = closeButtonShowBehavior;
    }

    /**
     * Null until set; the container then takes its parameter listener's maximum size.
     */
    public Dimen getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(Dimen bannerSize) {
        this.bannerSize = bannerSize;
    }

    public boolean isMuteOnInit() {
        return muteOnInit;
    }

    public void setMuteOnInit(boolean muteOnInit) {
        this.muteOnInit = muteOnInit;
    }

    public boolean isCloseOnComplete() {
        return closeOnComplete;
    }

    public void setCloseOnComplete(boolean closeOnComplete) {
        this.closeOnComplete = closeOnComplete;
    }
}
