/*
 * Declares what a publisher can do with an ad view: supply targeting as key values, keywords and
 * search words, choose the tag and sizes, set presentation and video options, attach listeners,
 * and drive its life through loadAd, onPause, onResume and destroy.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a publisher sets on an ad view, and its life cycle.
 */
public interface Ad {
    void addKeyValue(String key, String value);

    void addSearchWord(String key, String value);

    void clearKeyValues();

    void clearKeywords();

    void clearSearchWords();

    void destroy();

    void setAdSize(AdSize adSize);

    void setAdTag(String adTag);

    /**
     * Animation of the banner itself, as opposed to the expanded view set through
     * setModalPresentationStyle.
     */
    void setBannerAnimationType(AdformEnum.AnimationType animationType);

    void setDebugMode(boolean debug);

    void setDimOverlayEnabled(boolean enabled);

    boolean isDimOverlayEnabled();

    void setEnabledAdditionalDimensions(boolean enabled);

    boolean isEnabledAdditionalDimensions();

    void setFallbackMasterTagId(int id);

    int getFallbackMasterTagId();

    void setKeyValues(HashMap<String, String> keyValues);

    void setKeywords(ArrayList<String> keywords);

    /**
     * Load results go to this listener, while shown and closed events go to the separate
     * AdStateListener set below.
     */
    void setListener(AdListener listener);

    void setStateListener(AdStateListener stateListener);

    void setMasterTagId(int masterTagId);

    /** Animation of the expanded (modal) view. */
    void setModalPresentationStyle(AdformEnum.AnimationType animationType);

    void setVideoMuteOnInit(boolean enabled);

    void isMuteOnInit();

    void setVideoCloseOnComplete(boolean closeOnComplete);

    void isCloseOnComplete();

    void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType);

    AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType();

    void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior);

    VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior();

    /**
     * Varargs, so one call can pass several sizes or none.
     */
    void setSupportedSizes(AdSize... adSizes);

    AdSize[] getAdSupportedSizes();

    void loadAd();

    void onPause();

    void onResume();
}
