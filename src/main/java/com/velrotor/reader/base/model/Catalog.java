package com.velrotor.reader.base.model;

/**
 * One edition of a title: customer ("prefix") and folder name the title, the catalog id the edition.
 */
public class Catalog {

    private final String customer;
    private final String folderId;
    private final int catalogId;
    private final String title;
    private final String publicationDate;
    private final int numberOfPages;

    public Catalog(String customer, String folderId, int catalogId, String title, String publicationDate, int numberOfPages) {
        this.customer = customer;
        this.folderId = folderId;
        this.catalogId = catalogId;
        this.title = title;
        this.publicationDate = publicationDate;
        this.numberOfPages = numberOfPages;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getTitle() {
        return title;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }
}
