/*
 * An immutable article of an edition: its catalog, a numeric id, an external id, the title, the
 * category and the page number. All are fixed at construction and read through getters.
 */
package com.velrotor.reader.model.content;

import com.velrotor.reader.base.model.Catalog;

/**
 * An article of an edition, on one of its pages.
 */
public class Article {

    private final Catalog catalog;
    private final int id;
    private final String externalId;
    private final String title;
    private final String category;
    private final int pageNumber;

    /**
     * No argument is checked, so a null catalog or null strings are kept as given.
     */
    public Article(Catalog catalog, int id, String externalId, String title, String category, int pageNumber) {
        this.catalog = catalog;
        this.id = id;
        this.externalId = externalId;
        this.title = title;
        this.category = category;
        this.pageNumber = pageNumber;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
