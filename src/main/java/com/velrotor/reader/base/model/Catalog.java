package com.velrotor.reader.base.model;

/**
 * A downloaded (or downloading) edition as the database keeps it.
 */
public class Catalog {
    private final String customer;
    private final int catalogId;
    private final String folderId;
    private final boolean downloaded;
    private final boolean articles;

    public Catalog(String customer, int catalogId, String folderId, boolean downloaded, boolean articles) {
        this.customer = customer;
        this.catalogId = catalogId;
        this.folderId = folderId;
        this.downloaded = downloaded;
        this.articles = articles;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getFolderId() {
        return folderId;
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
