/*
 * A feed's title and URL, fixed at construction; being Serializable, it can travel in an Intent or
 * Bundle.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * A news feed shown in the kiosk.
 */
public class FullRSS implements Serializable {

    private final String title;
    private final String url;

    public FullRSS(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
