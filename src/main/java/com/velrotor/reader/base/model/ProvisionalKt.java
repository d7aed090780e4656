package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editions as the kiosk server lists them.
 */
public class ProvisionalKt {

    /**
     * One edition of a title: its customer and folder ("customer/folder" is the title), its catalog
     * id, publication date and front pages (one per section, page 1 first).
     */
    public static class ProvisionalItem implements Serializable {
        private String customer;
        private int catalog;
        private String folderId;
        private Date publicationDate;
        private List<ProvisionalSectionFrontPage> frontPages = new ArrayList<>();
        private String topStory;
        private int numberOfPages;

        public String getCustomer() {
            return customer;
        }

        public int getCatalog() {
            return catalog;
        }

        public String getFolderId() {
            return folderId;
        }

        /**
         * The title, "customer/folder".
         */
        public String getTitle() {
            return customer + "/" + folderId;
        }

        public int getNumberOfPages() {
            return numberOfPages;
        }

        public Date getPublicationDate() {
            return publicationDate;
        }

        public List<ProvisionalSectionFrontPage> getFrontPages() {
            return frontPages;
        }

        /**
         * The article ref of the edition's top story, or null.
         */
        public String getTopStory() {
            return topStory;
        }
    }
}
