package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * The served creative: where its impression is counted and its markup.
 */
public class TagDataEntity implements Serializable {

    private final String impressionUrl;
    private final String src;

    public TagDataEntity(String impressionUrl, String src) {
        this.impressionUrl = impressionUrl;
        this.src = src;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getSrc() {
        return src;
    }
}
