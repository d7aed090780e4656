package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.utils.AdSize;

/**
 * Size of the served banner.
 */
public class BannerSizeEntity extends AdSize {

    public BannerSizeEntity(int width, int height) {
        super(width, height);
    }
}
