package com.velrotor.reader.base.model;

/**
 * One edition of a title: customer ("prefix") and folder name the title, the catalog id the edition.
 * The database also keeps whether it is downloaded and whether it has articles.
 */
public class Catalog {

    private final String customer;
    private final String folderId;
    private final int catalogId;
    private final String title;
    private final String publicationDate;
    private final int numberOfPages;
    private final boolean downloaded;
    private final boolean articles;

    public Catalog(String customer, String folderId, int catalogId, String title, String publicationDate, int numberOfPages) {
        this(customer, folderId, catalogId, title, publicationDate, numberOfPages, false, false);
    }

    public Catalog(String customer, String folderId, int catalogId, String title, String publicationDate, int numberOfPages,
                   boolean downloaded, boolean articles) {
        this.customer = customer;
        this.folderId = folderId;
        this.catalogId = catalogId;
        this.title = title;
        this.publicationDate = publicationDate;
        this.numberOfPages = numberOfPages;
        this.downloaded = downloaded;
        this.articles = articles;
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

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean hasArticles() {
        return articles;
    }

    /**
     * Whether the edition can open now: it is downloaded and, when an article is asked for (a
     * non-empty articleRef), it has articles.
     */
    public boolean isReady(String articleRef) {
        return downloaded && (articleRef == null || articleRef.isEmpty() || articles);
    }
}
