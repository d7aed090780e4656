/*
 * Holds one parsed ad, as the AdServingEntity parser fills it: the creative, the banner size and
 * the refresh interval. A part the answer leaves out stays null, and the interval stays -1.
 */
package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * One served ad: its creative, its size and the refresh interval in seconds (-1 when not given).
 */
public class AdEntity implements Serializable {

    private TagDataEntity tagDataEntity;
    private BannerSizeEntity bannerSizeEntity;
    /**
     * -1 marks an interval that was not sent; the parser writes the same -1 as its default, so
     * both paths agree.
     */
    private long refreshInterval = -1;

    public TagDataEntity getTagDataEntity() {
        return tagDataEntity;
    }

    public void setTagDataEntity(TagDataEntity tagDataEntity) {
        this.tagDataEntity = tagDataEntity;
    }

    public BannerSizeEntity getBannerSizeEntity() {
        return bannerSizeEntity;
    }

    public void setBannerSizeEntity(BannerSizeEntity bannerSizeEntity) {
        this.bannerSizeEntity = bannerSizeEntity;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
