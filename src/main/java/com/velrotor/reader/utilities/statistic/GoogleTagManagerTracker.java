/*
 * Turns reader events such as app start and stop, pages, articles, ads, downloads, searches,
 * sharing and zoom into Google Tag Manager data layer pushes. getInstance lazily creates one
 * instance, and its constructor starts an asynchronous container load. When that load succeeds,
 * the callback stores the holder in ContainerHolderSingleton, registers the vl_analytics_code
 * macro and pushes the startup parameters. Each track method builds a map of nested value maps
 * from the *Data helpers and calls pushEvent with a vl_event_ name. Those helpers return
 * DataLayer.OBJECT_NOT_PRESENT on null input, except publicationData and feedData, which return
 * null. publicationData also reloads the shared ArticleDataHolder under a lock on its class to
 * count sections.
 */
package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ArticleDataHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.DebugPrefsUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the AbstractTracker callbacks by pushing to the data layer; no push waits for the
 * container load started in the constructor.
 */
public class GoogleTagManagerTracker extends AbstractTracker {
    /**
     * Contains an instance of this class.
     */
    static GoogleTagManagerTracker instance;

    /**
     * Debug tag.
     */
    private static final String tag = GoogleTagManagerTracker.class.getSimpleName();

    /**
     * Google Tag Manager container id.
     */
    private static final String containerId = Application.getAppResources().getString(R.string.tag_manager_container_id);

    /**
     * Loads the container.
     * To get instance use {@code getInstance}.
     */
    protected GoogleTagManagerTracker () {
        // Starts the container load while the instance is built; the result arrives later through
        // a callback, so the constructor returns before the container is ready.
        initContainer();
    }

    /**
     * Gets an instance of this class.
     * @return an instance of this class.
     */
    public static GoogleTagManagerTracker getInstance() {
        // Creates the instance on the first call only, which also triggers the single container
        // load; later calls return the stored instance.
        if (instance == null)
        { instance = new GoogleTagManagerTracker(); }
        return instance;
    }

    private DataLayer getDataLayer() {
        // Looked up through the TagManager singleton for the application context on every push
        // instead of being kept in a field.
        return TagManager.getInstance(Application.getAppContext()).getDataLayer();
    }

    /**
     * Builds the nested ad map. is_clickable is true only when the ad target passes
     * URLHelper.isValidUrl, and type comes from adType. A null ad gives OBJECT_NOT_PRESENT, which
     * the data layer treats as the key being absent.
     */
    public Object adData(Ad ad) {
        if (ad == null) return DataLayer.OBJECT_NOT_PRESENT;
        return DataLayer.mapOf(
            "id", ad.getId(),
            "target", ad.getTarget(),
            "type", this.adType(ad),
            "is_clickable", URLHelper.isValidUrl(ad.getTarget())
        );
    }

    /**
     * Article map with id, title, category, page number and external id; a null article gives
     * OBJECT_NOT_PRESENT.
     */
    public Object articleData(Article article) {
        if (article == null) return DataLayer.OBJECT_NOT_PRESENT;
        return DataLayer.mapOf(
            "id", article.getId(),
            "title", article.getTitle(),
            "category", article.getCategory(),
            "page_number", article.getPageNumber(),
            "external_id", article.getExternalId()
        );
    }

    /**
     * Page map whose category is read from the database by catalog and page number, so every call
     * does a database lookup. A null catalog yields OBJECT_NOT_PRESENT even when a page number is
     * given.
     */
    public Object pageData(Catalog catalog, int pageNumber) {
        if (catalog == null) {
            return DataLayer.OBJECT_NOT_PRESENT;
        }
        return DataLayer.mapOf(
            "number", pageNumber,
            "category", DatabaseHelper.getInstance().getPageCategory(catalog, pageNumber)
        );
    }

    /**
     * Publication map for a provisional item, with the same keys as publicationData. The id holds
     * getCatalog, and number_of_sections is the count of front pages.
     */
    public Object provisionalData(ProvisionalItem provisional) {
        if (provisional == null) {
            return DataLayer.OBJECT_NOT_PRESENT;
        }
        return DataLayer.mapOf(
            "id", provisional.getCatalog(),
            "title", provisional.getTitle(),
            "date", provisional.getPublicationDate(),
            "customer", provisional.getCustomer(),
            "number_of_pages", provisional.getNumberOfPages(),
            "number_of_sections", provisional.getFrontPages().size()
        );
    }

    /**
     * Section map with number and title; a null section gives OBJECT_NOT_PRESENT.
     */
    public Object sectionData(Section section) {
        if (section == null) {
            return DataLayer.OBJECT_NOT_PRESENT;
        }
        return DataLayer.mapOf(
            "number", section.getNumber(),
            "title", section.getTitle()
        );
    }

    /**
     * Unlike the Object helpers, this returns null for a null catalog. It also changes shared
     * state: it loads the ArticleDataHolder singleton for the catalog's customer and id before
     * counting sections.
     */
    public Map<String,Object> publicationData(Catalog catalog) {
        if (catalog == null) return null;
        // Holding the class lock across load and getSections means no other block synchronized on
        // ArticleDataHolder.class can reload the holder between the two, so the count matches this
        // catalog.
        synchronized (ArticleDataHolder.class)
        {
            ArticleDataHolder dataHolder = ArticleDataHolder.getInstance();
            dataHolder.load(catalog.getCustomer(), catalog.getCatalogId());
            // number_of_sections falls back to 0 when the holder has no section list after
            // loading.
            return DataLayer.mapOf(
                    "id", catalog.getCatalogId(),
                    "title", catalog.getTitle(),
                    "date", catalog.getPublicationDate(),
                    "customer", catalog.getCustomer(),
                    "number_of_pages", catalog.getNumberOfPages(),
                    "number_of_sections", dataHolder.getSections() != null ? dataHolder.getSections().size() : 0
            );
        }
    }

    /**
     * Feed map whose type is always "Normal"; a null feed gives null rather than
     * OBJECT_NOT_PRESENT.
     */
    public Map<String,Object> feedData(FullRSS rss) {
        if (rss == null) { return null; }
        return DataLayer.mapOf(
            "target", rss.getUrl(),
            "title", rss.getTitle(),
            "type", "Normal"
        );
    }

    @Override
    public void applicationStarted(boolean firstTimeEver, AbstractTracker.StartingMethods startingMethod, boolean firstTimeForThisVersion) {
        // opened_via is the value of the StartingMethods constant. The two flags separate the
        // first launch ever from the first launch of the current version.
        this.getDataLayer().pushEvent("vl_event_app", DataLayer.mapOf(
            "vl_value_app_first_time", firstTimeEver,
            "vl_value_app_opened_via", startingMethod.getValue(),
            "vl_value_app_first_time_for_version", firstTimeForThisVersion
        ));
    }

    @Override
    public void applicationStopped(long seconds) {
        // Session length in seconds as given by the caller; no clock is read here.
        this.getDataLayer().pushEvent("vl_event_app_closed", DataLayer.mapOf(
            "vl_value_duration", seconds
        ));
    }

    /**
     * Page map built from the article itself, giving its page number and category without the
     * database lookup that pageData does.
     */
    public Object articlePageData(Article article) {
        if (article == null) return DataLayer.OBJECT_NOT_PRESENT;
        return DataLayer.mapOf(
                "number", article.getPageNumber(),
                "category", article.getCategory()
        );
    }

    /**
     * Publication map without number_of_sections, so unlike publicationData it never loads
     * ArticleDataHolder; trackDeletePublication uses it.
     */
    public Object publicationDetailsData(Catalog catalog) {
        if (catalog == null) {
            return DataLayer.OBJECT_NOT_PRESENT;
        }
        synchronized (ArticleDataHolder.class)
        {
            return DataLayer.mapOf(
                    "id", catalog.getCatalogId(),
                    "title", catalog.getTitle(),
                    "date", catalog.getPublicationDate(),
                    "customer", catalog.getCustomer(),
                    "number_of_pages", catalog.getNumberOfPages()
            );
        }
    }

    /**
     * Maps the ad type to a label. INTERSTITIAL gives Interstitial, any of the four splash types
     * gives Splash, and every other type, null included, gives Ad. The ad itself must not be null;
     * adData checks that before calling.
     */
    public String adType(Ad ad) {
        if (ad.getType() == AdTypes.INTERSTITIAL) {
            return "Interstitial";
        } else if (ad.getType() == AdTypes.SPLASH || ad.getType() == AdTypes.SPLASH_PHONE || ad.getType() == AdTypes.SPLASH_TABLET || ad.getType() == AdTypes.PUBLICATIONSPLASH) {
            return "Splash";
        } else {
            return "Ad";
        }
    }

    /**
     * Loads the Tag Manager container and registers the analytics code macro.
     */
    protected void initContainer() {
        TagManager tagManager = TagManager.getInstance(Application.getAppContext());
        // Prefers a saved or network container over the default one bundled as a raw resource,
        // which serves as the fallback.
        com.google.android.gms.common.api.PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(GoogleTagManagerTracker.containerId, R.raw.gtm_nw3fln_v27);

        // Tag Manager's verbose logging follows the app's own L verbose setting.
        tagManager.setVerboseLoggingEnabled(L.isVerboseEnabled());

        // The callback waits at most 10 seconds. On timeout the holder passed in carries a
        // non-success status, so the macro is not registered and no startup parameters are pushed
        // from here.
        pending.setResultCallback(
                new ResultCallback<ContainerHolder>()
                {
                    @Override
                    public void onResult(ContainerHolder container) {
                        // Stored before the status check, so the holder is kept even when loading
                        // failed.
                        ContainerHolderSingleton.setContainerHolder(container);
                        Container containerMacros = container.getContainer();
                        // Only a successful load registers the macro and pushes the startup
                        // parameters; refreshParameters can push the parameters again later.
                        if (container.getStatus().isSuccess()) {
                            // Registers the function-call macro that GTM evaluates to choose
                            // between the production and debug analytics codes; see
                            // vlAnalyticsCodeCallback.
                            containerMacros.registerFunctionCallMacroCallback("vl_analytics_code", new vlAnalyticsCodeCallback());

                            // Persist the container on the ContainerHolderSingleton
                            ContainerHolderSingleton.setContainerHolder(container);

                            // Pushes the data layer keys whose names match the parameters the
                            // macro callback reads.
                            sendStartupParameters();
                        }
                    }
                },
                10, TimeUnit.SECONDS
                );
    }

    /**
     * Provides GTM with some run-time information
     */
    protected void sendStartupParameters() {
        // Starts from the production property id in resources. Any debug id other than the string
        // DEFAULT from DebugPrefsUtil replaces it, so a debug id still travels under the
        // vl_analytics_code_production key.
        String propertyId = Application.getAppResources().getString(R.string.google_analytics_property_id);
        String debugId = DebugPrefsUtil.getAnalyticsDebugId();
        if (!"DEFAULT".equals(debugId)) {
            L.debug(tag, "Using GA debug id " + debugId);
            propertyId = debugId;
        }

        // Plain push without an event, so the client, version, debug and customer values stay in
        // the data layer for later tags until pushed again. The version value joins the package
        // name, the version name and a fixed suffix with spaces.
        this.getDataLayer().push(DataLayer.mapOf(
            "vl_value_client", "Android",
            "vl_value_version", Application.getAppContext().getPackageName() + " " + Application.getVersionName() + " v2.16.09-60-gd503fa8",
            "vl_value_debug_mode", Application.isDebugBuild(),
            "vl_value_customer", StringHelper.getPrefix(),
            "vl_analytics_code_production", propertyId
        ));
    }

    /**
     * Re-pushes the startup parameters so the current debug id, customer prefix and property id
     * are picked up; the container is not reloaded.
     */
    public void refreshParameters() {
        sendStartupParameters();
    }

    @Override
    public void trackAd(Catalog catalog, Ad ad, Article article, int duration) {
        // The ad map goes in through mapOf, and the publication and article maps are added
        // afterwards with put. A null catalog therefore puts a null publication value, while a
        // null article puts OBJECT_NOT_PRESENT.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_ad", adData(ad)
        );

        data.put("vl_value_publication", publicationData(catalog));
        data.put("vl_value_article", articleData(article));

        this.getDataLayer().pushEvent("vl_event_ad", data);
    }


    /**
     * Same payload as trackAd, plus the duration passed by the caller.
     */
    @Override
    public void trackAdClicked(Catalog catalog, Ad ad, Article article, long duration) {
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_ad", adData(ad)
        );

        data.put("vl_value_publication", publicationData(catalog));
        data.put("vl_value_article", articleData(article));
        data.put("vl_value_duration", duration);

        this.getDataLayer().pushEvent("vl_event_ad_clicked", data);
    }

    /**
     * Same payload as trackAdClicked, under the closed event name.
     */
    @Override
    public void trackAdClosed(Catalog catalog, Ad ad, Article article, long duration) {
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_ad", adData(ad)
        );

        data.put("vl_value_publication", publicationData(catalog));
        data.put("vl_value_article", articleData(article));
        data.put("vl_value_duration", duration);

        this.getDataLayer().pushEvent("vl_event_ad_closed", data);
    }

    @Override
    public void trackArticleReadingStart(Catalog catalog, Article article) {
        // A null catalog gives a null publication value, and a null article gives
        // OBJECT_NOT_PRESENT.
        this.getDataLayer().pushEvent("vl_event_article", DataLayer.mapOf(
            "vl_value_publication", publicationData(catalog),
            "vl_value_article", articleData(article)
        ));
    }

    @Override
    public void trackArticleReadingStop(Catalog catalog, Article article, long duration) {
        // Article closed event carrying the reading duration passed by the caller.
        this.getDataLayer().pushEvent("vl_event_article_closed", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_article", articleData(article),
                "vl_value_duration", duration
        ));
    }

    @Override
    public void trackBookmarkedArticle(Catalog catalog, Article article, AbstractTracker.Type type, String medium) {
        // The page map comes from the article's own page number and category rather than a
        // database lookup; type and medium come from the caller.
        this.getDataLayer().pushEvent("vl_event_bookmark", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_article", articleData(article),
                "vl_value_page", articlePageData(article),
                "vl_value_bookmark_type", type.getValue(),
                "vl_value_bookmark_medium", medium
        ));
    }

    @Override
    public void trackBookmarkedArticleOpened(Catalog catalog, Article article, AbstractTracker.Type type, String medium) {
        // Same payload as trackBookmarkedArticle, under the bookmark opened event name.
        this.getDataLayer().pushEvent("vl_event_bookmark_opened", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_article", articleData(article),
                "vl_value_page", articlePageData(article),
                "vl_value_bookmark_type", type.getValue(),
                "vl_value_bookmark_medium", medium
        ));
    }

    @Override
    public void trackDeletePublication(Catalog catalog, boolean automatic) {
        // Uses publicationDetailsData, so a delete never loads ArticleDataHolder for the catalog
        // being removed.
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_publication", publicationDetailsData(catalog),
                "vl_value_delete_mode", automatic ? "Automatic" : "Manual"
        );

        // Automatic deletes report the auto-delete default string from resources. Manual deletes
        // set the key to OBJECT_NOT_PRESENT so it is left absent.
        if (automatic) {
            data.put("vl_value_delete_setting", Application.getAppResources().getString(R.string.auto_delete_default_value));
        }
        else {
            data.put("vl_value_delete_setting", DataLayer.OBJECT_NOT_PRESENT);
        }

        this.getDataLayer().pushEvent("vl_event_delete", data);
    }

    @Override
    public void trackDownload(Catalog catalog, String type, boolean automatic) {
        // Carries the authentication type string and whether the download started automatically.
        this.getDataLayer().pushEvent("vl_event_download", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_download_authentication_type", type,
                "vl_value_download_was_automatic", automatic
        ));
    }

    @Override
    public void trackDownloadCompleted(Catalog catalog, long duration, boolean incomplete, long averageSpeed) {
        // incomplete and averageSpeed pass through unchanged, in the caller's units.
        this.getDataLayer().pushEvent("vl_event_download_completed", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_duration", duration,
                "vl_value_download_incomplete", incomplete,
                "vl_value_download_avg_speed", averageSpeed
        ));
    }

    @Override
    public void trackGalleryInteraction(Catalog catalog, Article article, long duration) {
        // Gallery interaction event carrying the time spent, as given by the caller.
        this.getDataLayer().pushEvent("vl_event_gallery_interaction", DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_article", articleData(article),
                "vl_value_duration", duration
        ));
    }

    @Override
    public void trackHotspot(Catalog catalog, Enrichment enrichment) {
        // The page map is looked up from the enrichment's page number, and the hotspot type is
        // always External. The enrichment must not be null.
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_page", pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target", enrichment.getTarget(),
                "vl_value_hotspot_type", "External"
        );

        this.getDataLayer().pushEvent("vl_event_hotspot", data);
    }

    @Override
    public void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {
        // Same payload as trackHotspot, under the clicked event name.
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_publication", publicationData(catalog),
                "vl_value_page", pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target", enrichment.getTarget(),
                "vl_value_hotspot_type", "External"
        );
        this.getDataLayer().pushEvent("vl_event_hotspot_clicked", data);
    }

    @Override
    public void trackInternetConnection(boolean internetAvailable, boolean mobileConnectionEnabled) {
        // State push without an event. These keys stay in the data layer until they are pushed
        // again. Wi-Fi counts as available when the device is online without a mobile connection.
        this.getDataLayer().push(DataLayer.mapOf(
                "vl_value_internet_available", internetAvailable,
                "vl_value_wifi_available", internetAvailable && !mobileConnectionEnabled
        ));
    }

    @Override
    public void trackLogin(ProvisionalItem provisional, AbstractTracker.LoginMethod loginMethod, boolean success) {
        // The method and success flag go in first; the publication and the flag saying whether it
        // exists are added with put.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_login_method", loginMethod.getValue(),
            "vl_value_login_success", success
        );

        data.put("vl_value_publication", this.provisionalData(provisional));
        // True exactly when a provisional item was passed; the publication map then comes from
        // provisionalData, and otherwise it is OBJECT_NOT_PRESENT.
        data.put("vl_value_login_with_publication", provisional != null);
        this.getDataLayer().pushEvent("vl_event_login", data);
    }

    @Override
    public void trackOrientation(boolean landscape) {
        // A single key pushed with no event, so the orientation stays in the data layer for later
        // events until the next change.
        this.getDataLayer().push("vl_value_orientation", landscape ? "Landscape" : "Portrait");
    }

    @Override
    public void trackPage(Catalog catalog, Section section, int pageNumber) {
        // pageData reads the page category from the database, so each page view costs a database
        // lookup as well as the ArticleDataHolder load in publicationData.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_publication", this.publicationData(catalog),
            "vl_value_page", this.pageData(catalog, pageNumber),
            "vl_value_section", this.sectionData(section)
        );
        this.getDataLayer().pushEvent("vl_event_page", data);
    }

    @Override
    public void trackPageClosed(Catalog catalog, Section section, int pageNumber, long duration) {
        // Same as trackPage, plus the time the page was shown.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_publication", this.publicationData(catalog),
            "vl_value_page", this.pageData(catalog, pageNumber),
            "vl_value_duration", duration,
            "vl_value_section", this.sectionData(section)
        );
        this.getDataLayer().pushEvent("vl_event_page_closed", data);
    }

    @Override
    public void trackPublicationClosed(Catalog catalog, long duration) {
        // Publication closed event carrying the reading duration passed by the caller.
        this.getDataLayer().pushEvent("vl_event_publication_closed", DataLayer.mapOf(
                "vl_value_publication", this.publicationData(catalog),
                "vl_value_duration", duration
        ));
    }

    @Override
    public void trackPublicationOpening(Catalog catalog) {
        // The publication map itself is the event payload, so the event carries no
        // "vl_value_publication" wrapper key. A null catalog gives an event with no publication
        // values.
        this.getDataLayer().pushEvent("vl_event_publication", catalog != null ? this.publicationData(catalog) : DataLayer.mapOf());
    }

    @Override
    public void trackPurchase(ProvisionalItem provisional, String productId, boolean success) {
        // Carries the provisional publication map, the store product id and whether the purchase
        // succeeded.
        this.getDataLayer().pushEvent("vl_event_purchase", DataLayer.mapOf(
            "vl_value_publication", this.provisionalData(provisional),
            "vl_value_purchase_product_id", productId,
            "vl_value_purchase_success", success
        ));
    }

    @Override
    public void trackRssClicked(FullRSS rss) {
        // Duration is sent as 0 for the click.
        this.getDataLayer().pushEvent("vl_event_feed_clicked", DataLayer.mapOf(
                "vl_value_feed", this.feedData(rss),
                "vl_value_duration", 0
        ));
    }

    @Override
    public void trackRssClosed(FullRSS rss, Long duration) {
        // Duration is a boxed Long and goes in as given, null included.
        this.getDataLayer().pushEvent("vl_event_feed_closed", DataLayer.mapOf(
                "vl_value_feed", this.feedData(rss),
                "vl_value_duration", duration
        ));
    }

    @Override
    public void trackScreenOpening(String screenName) {
        // Logged at info level, then pushed as the openScreen event with a screenName key rather
        // than the vl_ names the other events use.
        L.info(tag, "Screen: " + screenName);
        // Send a screen view.
        this.getDataLayer().pushEvent("openScreen", DataLayer.mapOf("screenName", screenName));
    }

    @Override
    public void trackSearch(Catalog catalog, String query, AbstractTracker.Action scope, int results) {
        // Scope is the value of the Action constant, and results is the hit count passed by the
        // caller.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_search_scope", scope.getValue(),
            "vl_value_search_query", query,
            "vl_value_search_results", results
        );

        data.put("vl_value_publication", this.publicationData(catalog));
        this.getDataLayer().pushEvent("vl_event_search", data);
    }

    @Override
    public void trackSection(Catalog catalog, Section section) {
        // Section opened event carrying the publication and section maps.
        Map<String,Object> data = DataLayer.mapOf(
            "vl_value_publication", this.publicationData(catalog),
            "vl_value_section", this.sectionData(section)
        );
        this.getDataLayer().pushEvent("vl_event_section", data);
    }

    @Override
    public void trackSectionClosed(Catalog catalog, Section section, long duration) {
        // Section closed event carrying the time spent in the section.
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_publication", this.publicationData(catalog),
                "vl_value_duration", duration,
                "vl_value_section", this.sectionData(section)
        );
        this.getDataLayer().pushEvent("vl_event_section_closed", data);
    }

    @Override
    public void trackSharing(Catalog catalog, Article article, FullRSS fullRSS, AbstractTracker.Type type, AbstractTracker.SharingTarget target) {
        // Article and feed shares share one event: the article, page and feed maps are always put
        // in. A missing article shows as OBJECT_NOT_PRESENT, while a missing feed or catalog shows
        // as null.
        Map<String,Object> data = DataLayer.mapOf(
                "vl_value_sharing_type", type.getValue(),
                "vl_value_sharing_target", target.getValue()
        );

        data.put("vl_value_publication", this.publicationData(catalog));
        data.put("vl_value_article", this.articleData(article));
        data.put("vl_value_page", this.articlePageData(article));
        data.put("vl_value_feed", this.feedData(fullRSS));

        this.getDataLayer().pushEvent("vl_event_sharing", data);
    }

    @Override
    public void trackZoom(Catalog catalog, boolean spread, int pageNumber, int boundingRectLeft, int boundingRectTop, int boundingRectRight, int boundingRectBottom, int centerX, int centerY, int zoomFactor, AbstractTracker.ZoomMethod method) {
        Map data = DataLayer.mapOf(
            "vl_value_publication", this.publicationData(catalog),
            "vl_value_page", this.pageData(catalog, pageNumber)
        );
        // Flattened to "left,top,right,bottom"; for example, a box 10,20,300,400 gives
        // "10,20,300,400".
        data.put("vl_value_zoom_bounding_box", boundingRectLeft + "," + boundingRectTop + "," + boundingRectRight + "," + boundingRectBottom);
        data.put("vl_value_zoom_on_spread", spread);
        // Flattened to "x,y"; for example, center 155,210 gives "155,210".
        data.put("vl_value_zoom_center", centerX + "," + centerY);
        data.put("vl_value_zoom_factor", zoomFactor);
        data.put("vl_value_zoom_method", method.getValue());
        this.getDataLayer().pushEvent("vl_event_zoom", data);
    }

    /**
     * Private class for determining the analytics code synchronously.
     */
    private static class vlAnalyticsCodeCallback implements Container.FunctionCallMacroCallback {

        @Override
        public Object getValue(String key, Map<String, Object> parameters) {
            String result = null;

            // Any other function name yields null.
            if ("vl_analytics_code".equals(key)) {
                String trackingCodeProd = (String) parameters.get("vl_analytics_code_production");
                String trackingCodeDebug = (String) parameters.get("vl_analytics_code_debug");
                Boolean runInDebugMode = (Boolean) parameters.get("vl_value_debug_mode");

                // The debug flag must be present as a Boolean. For example, vl_value_debug_mode
                // true returns vl_analytics_code_debug, and false returns
                // vl_analytics_code_production.
                result = runInDebugMode ? trackingCodeDebug : trackingCodeProd;
            }
            return result;
        }
    }
}
