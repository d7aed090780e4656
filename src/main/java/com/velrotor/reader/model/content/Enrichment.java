package com.velrotor.reader.model.content;

/**
 * A hotspot on a page that links to a target address.
 */
public class Enrichment {

    private final int pageNumber;
    private final String target;

    public Enrichment(int pageNumber, String target) {
        this.pageNumber = pageNumber;
        this.target = target;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTarget() {
        return target;
    }
}
