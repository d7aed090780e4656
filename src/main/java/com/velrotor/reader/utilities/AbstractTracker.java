/*
 * Declares the enums that events carry, plus one method per event with an empty body. A subclass
 * overrides only the events it reports, and a call to any other event does nothing. Each enum's
 * getValue gives the string for a constant. ZoomMethod and the enums with no constants return
 * name(). StartingMethods returns a string held in a field.
 */
package com.velrotor.reader.utilities;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Section;

import java.util.List;

/**
 * An analytics tracker that TrackingUtilities sends every event to. Each event does nothing here;
 * a tracker overrides the events it reports.
 */
public abstract class AbstractTracker {

    /** How the app was started. */
    public enum StartingMethods {
        /**
         * The string passed here is what getValue returns, so it can differ from the constant's
         * name; for User the two match.
         */
        User("User");

        private final String value;

        StartingMethods(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What was shared or bookmarked. */
    public enum Type {
        ;

        /**
         * name() returns the constant exactly as declared, so renaming a constant changes the
         * string a tracker reports.
         */
        public String getValue() {
            return name();
        }
    }

    public enum LoginMethod {
        ;

        public String getValue() {
            return name();
        }
    }

    /** The scope of a search. */
    public enum Action {
        ;

        public String getValue() {
            return name();
        }
    }

    public enum SharingTarget {
        ;

        public String getValue() {
            return name();
        }
    }

    public enum ZoomMethod {
        /**
         * getValue gives these names unchanged; for example, Pinch gives "Pinch".
         */
        Doubletap, Pinch, Pan;

        public String getValue() {
            return name();
        }
    }

    /**
     * Every event body is empty, so an override has nothing to gain from calling super.
     */
    public void applicationStarted(boolean firstTimeEver, StartingMethods startingMethod, boolean firstTimeForThisVersion) {
    }

    public void applicationStopped(long seconds) {
    }

    public void trackAd(Catalog catalog, Ad ad, Article article, int duration) {
    }

    public void trackAdClicked(Catalog catalog, Ad ad, Article article, long duration) {
    }

    public void trackAdClosed(Catalog catalog, Ad ad, Article article, long duration) {
    }

    public void trackArticleReadingStart(Catalog catalog, Article article) {
    }

    public void trackArticleReadingStop(Catalog catalog, Article article, long duration) {
    }

    public void trackArticleZoom(ZoomMethod method, Article article) {
    }

    public void trackBookmarkedArticle(Catalog catalog, Article article, Type type, String medium) {
    }

    public void trackBookmarkedArticleOpened(Catalog catalog, Article article, Type type, String medium) {
    }

    public void trackDeletePublication(Catalog catalog, boolean automatic) {
    }

    public void trackDownload(Catalog catalog, String type, boolean automatic) {
    }

    public void trackDownloadCompleted(Catalog catalog, long duration, boolean incomplete, long averageSpeed) {
    }

    /**
     * The list reference is passed as is, so an override that keeps it shares it with the caller.
     */
    public void trackFavorites(List<String> ids) {
    }

    public void trackGalleryInteraction(Catalog catalog, Article article, long duration) {
    }

    public void trackHotspot(Catalog catalog, Enrichment enrichment) {
    }

    public void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {
    }

    public void trackInternetConnection(boolean internetAvailable, boolean mobileConnectionEnabled) {
    }

    public void trackLogin(ProvisionalItem provisional, LoginMethod loginMethod, boolean success) {
    }

    public void trackLogout() {
    }

    public void trackOrientation(boolean landscape) {
    }

    public void trackPage(Catalog catalog, Section section, int pageNumber) {
    }

    public void trackPageClosed(Catalog catalog, Section section, int pageNumber, long duration) {
    }

    public void trackPublicationClosed(Catalog catalog, long duration) {
    }

    public void trackPublicationOpening(Catalog catalog) {
    }

    public void trackPurchase(ProvisionalItem provisional, String productId, boolean success) {
    }

    public void trackRssClicked(FullRSS rss) {
    }

    /**
     * Unlike the other durations, this one is a boxed Long, so an override must allow for null
     * before unboxing it.
     */
    public void trackRssClosed(FullRSS rss, Long duration) {
    }

    public void trackScreenOpening(String screenName) {
    }

    public void trackSearch(Catalog catalog, String query, Action scope, int results) {
    }

    public void trackSection(Catalog catalog, Section section) {
    }

    public void trackSectionClosed(Catalog catalog, Section section, long duration) {
    }

    public void trackSharing(Catalog catalog, Article article, FullRSS fullRSS, Type type, SharingTarget target) {
    }

    /**
     * All geometry arrives as separate ints rather than a Rect, so an override reads each value by
     * its position in the argument list.
     */
    public void trackZoom(Catalog catalog, boolean spread, int pageNumber, int boundingRectLeft, int boundingRectTop, int boundingRectRight, int boundingRectBottom, int centerX, int centerY, int zoomFactor, ZoomMethod method) {
    }

    public void userLoginChanged() {
    }
}
