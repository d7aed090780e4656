/*
 * A teaser of one edition, identified by customer, catalog id and article ref. It carries where
 * the teaser sits (section, page), its text, and its image with size and crop. Fields are exposed
 * through getters only, and it is Serializable so it can travel in an Intent or Bundle.
 * PriorityComparator sorts teasers by priority, a field that has no getter.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An article teaser of an edition, as the kiosk server lists them.
 */
public class Teaser implements Serializable {
    private String customer;
    private int catalogId;
    private String folder;
    private String articleRef;
    private int section;
    /**
     * Read only by PriorityComparator.
     */
    private int priority;
    private int page;
    private String title;
    private String category;
    private String text;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String imageCrop;
    private boolean topArticle;
    private boolean read;

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getFolder() {
        return folder;
    }

    public String getArticleRef() {
        return articleRef;
    }

    public int getSection() {
        return section;
    }

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The teaser text, as HTML.
     */
    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * The crop the image was made with, or null for an uncropped image.
     */
    public String getImageCrop() {
        return imageCrop;
    }

    public boolean isTopArticle() {
        return topArticle;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Lower priority numbers first.
     */
    public static class PriorityComparator implements Comparator<Teaser> {
        @Override
        public int compare(Teaser first, Teaser second) {
            // Integer.compare cannot overflow the way subtraction can; priorities 1 and 3 give a
            // negative result, so 1 sorts first, and equal priorities give 0, so a stable sort
            // keeps their order.
            return Integer.compare(first.priority, second.priority);
        }
    }
}
