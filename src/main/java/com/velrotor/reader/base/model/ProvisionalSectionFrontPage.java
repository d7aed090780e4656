package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * The first page of one section of an edition.
 */
public class ProvisionalSectionFrontPage implements Serializable {
    private int pageNumber;
    private String imageUrl;

    public int getPageNumber() {
        return pageNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
