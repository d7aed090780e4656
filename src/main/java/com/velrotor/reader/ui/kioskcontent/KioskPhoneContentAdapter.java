/*
 * Builds and binds the card list for one kiosk tab in a staggered grid. The constructor takes the
 * first cover teaser as the featured card, sorts the teasers, derives the section titles, creates
 * the card helpers and then calls buildItems, which turns the configured card priorities into a
 * list of KioskItem entries. RecyclerView asks getItemViewType and createCardViewHolder for a
 * layout per entry, then bindCard or bindCardWithPayloads hands each holder to the matching
 * helper. The shared items list is the only data source and is replaced by setSectionFilter,
 * showRssOnly and removeDemoCard, each followed by notifyDataSetChanged. notifyTeaserCardsChanged
 * and notifyRssCardsChanged pass each changed KioskItem as a payload so only that card is updated.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.v4.view.af;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.b_2;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.network.GetTeaserContent;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KioskPhoneContentAdapter extends RecyclerView.Adapter implements DemoCardHelper.RemoveDemoCallback {


    private static final String TAG = KioskPhoneContentAdapter.class.getSimpleName();

    protected final BaseActivity activity;

    protected final Resources resources;
    protected LayoutInflater inflater;
    protected final List<Teaser> teasers;
    /**
     * Indexed by KioskItem.index for web view cards (type 3); the array comes from the
     * kiosk_web_views string array.
     */
    protected final String[] webViewUrls; // For accessing URLs of web views
    /**
     * Used only to set the starting offset of the slide-in animation in bindCard.
     */
    protected final int cardViewHeight;
    protected final List<FullRSS> rssItems;
    protected Teaser featuredTeaser = null;
    protected Provisional provisional;
    protected boolean isFirstKioskTab;
    protected KioskContentFactory contentFactory;
    protected List<YoutubeContentItem> youtubeItems;
    /**
     * Backs getItemCount, getItemViewType and bindCard, so every replacement of this list must be
     * followed by a notify call.
     */
    protected List<KioskItem> items; // For getting cards
    protected Provisional demoProvisional;
    protected List<String> sectionTitles;
    protected final boolean sectionsUnderCover;
    protected final RssCardHelper rssCardHelper;

    private final CategoryListCardHelper categoryListCardHelper;
    private final RssListCardHelper rssListCardHelper;

    /**
     * One entry in the card list: a card type plus the index of its data in the list that type
     * reads from.
     */
    protected static class KioskItem {
        /**
         * Card type: 1 front page, 2 teaser, 3 web view, 4 video, 5 RSS, 6 RSS text only,
         * 7 teaser with left image, 8 demo issue, 9 RSS with left image, 10 front page with sections,
         * 11 section list, 13 cover image overlay, 14 cover image top/bottom, 15 RSS list
         */
        public int type;
        /**
         * Position in the source list for the card type: webViewUrls for 3, youtubeItems for 4,
         * rssItems for 5/6/9, section titles for 11, teasers for 2/7; type 8 uses -1 and the cover
         * types use 0.
         */
        public int index;
        /**
         * Passed to the category and RSS list helpers; set when the card is the only section
         * shown.
         */
        public boolean singleSection = false;
        /**
         * When true, bindCard makes the card span every column of the grid.
         */
        public boolean fullSpan = false;

        public KioskItem(int type) {
            this.type = type;
        }

        public KioskItem(int type, int index) {
            this(type);
            this.index = index;
        }

        public KioskItem(int type, int index, boolean fullSpan) {
            this(type, index);
            this.fullSpan = fullSpan;
        }

        public KioskItem(int type, int index, boolean fullSpan, boolean singleSection) {
            this(type, index, fullSpan);
            this.singleSection = singleSection;
        }
    }

    public KioskPhoneContentAdapter(BaseActivity activity, Provisional provisional, List<Teaser> teasers, List<YoutubeContentItem> youtubeItems, List<FullRSS> rssItems, boolean isFirstKioskTab, Provisional demoProvisional, boolean sectionsUnderCover) {
        this.activity = activity;
        this.resources = Application.getAppResources();
        this.inflater = LayoutInflater.from(this.activity);

        this.provisional = provisional;
        this.isFirstKioskTab = isFirstKioskTab;
        this.teasers = teasers;
        this.rssItems = rssItems;
        this.youtubeItems = youtubeItems;
        this.webViewUrls = resources.getStringArray(R.array.kiosk_web_views);
        this.cardViewHeight = resources.getDimensionPixelSize(R.dimen.kiosk_card_view_height);
        this.demoProvisional = demoProvisional;
        this.sectionsUnderCover = sectionsUnderCover;

        // Picks the first cover teaser in the order received, before the sort below changes the
        // order.
        if (teasers.size() > 0) {
            for (Teaser t : teasers) {
                if (t.isCover()) {
                    featuredTeaser = t;
                    break;
                }
            }
        }
        // The section titles and the factory both read the sorted list, so sorting must happen
        // before them.
        Collections.sort(teasers, new Teaser.PageAndPriorityComparator());
        sectionTitles = GetTeaserContent.getSections(teasers);
        this.contentFactory = new KioskContentFactory(activity, provisional, teasers);
        // The helpers are created after sectionTitles is set, because createCategoryListCardHelper
        // passes it on; buildItems runs last because it reads sectionTitles and featuredTeaser.
        this.rssCardHelper = createRssCardHelper();
        this.categoryListCardHelper = createCategoryListCardHelper();
        this.rssListCardHelper = createRssListCardHelper();
        this.items = buildItems();
    }

    /**
     * Appends one web view card and returns the next index for the caller's loop; whether it spans
     * the full width comes from the kiosk_web_view_full_span resource.
     */
    protected int addWebViewItem(int webViewIndex, List<KioskItem> items) {
        KioskItem webViewItem = new KioskItem(3, webViewIndex, resources.getBoolean(R.bool.kiosk_web_view_full_span));
        items.add(webViewItem);
        return webViewIndex + 1;
    }

    /**
     * Appends one section card; showSectionHeader is stored as singleSection for the helper.
     * Returns the next section index.
     */
    protected int addCategoryListItem(int categoryIndex, List<KioskItem> items, boolean showSectionHeader) {
        KioskItem categoryItem = new KioskItem(11, categoryIndex, false, showSectionHeader);
        items.add(categoryItem);
        return categoryIndex + 1;
    }
    

    /**
     * Maps a view type from getItemViewType to a layout and holder class; bindCard casts the
     * holder back according to the same type, so both switches must stay in step.
     */
    public ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder;
        View view;

        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.kiosk_phone_frontpage_place_holder_item_frontpage_only, parent, false);
                holder = new FrontPageCardViewHolder(view);
                break;

            case 2:
            // Types 2 and 7 share TeaserCardViewHolder and differ only in layout.
            case 7:
                if (viewType == 2) {
                    view = inflater.inflate(R.layout.kiosk_teaser_place_holder_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.kiosk_teaser_left_image_place_holder_item, parent, false);
                }
                holder = new TeaserCardViewHolder(view);

                break;

            case 5:
            case 9:
            // The three RSS card types share RssCardViewHolder with different layouts.
            case 6:
                if (viewType == 9) {
                    view = inflater.inflate(R.layout.kiosk_rss_left_image_place_holder_item, parent, false);
                } else if (viewType == 5) {
                    view = inflater.inflate(R.layout.kiosk_rss_place_holder_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.kiosk_rss_text_only_place_holder_item, parent, false);
                }
                holder = new RssCardViewHolder(view);

                break;

            case 3:
                view = inflater.inflate(R.layout.kiosk_webview_place_holder_item, parent, false);
                holder = new WebCardViewHolder(view);
                break;

            case 4:
                view = inflater.inflate(R.layout.kiosk_youtube_place_holder_item, parent, false);
                holder = new VideoCardViewHolder(view);
                break;

            case 8:
                view = inflater.inflate(R.layout.demo_issue_card, parent, false);
                holder = new DemoCardViewHolder(view);
                break;

            case 11:
            case 15: // They are the same
                view = inflater.inflate(R.layout.category_list_card, parent, false);
                holder = new CategoryListCardViewHolder(view);
                break;

            // Types 13 and 14 share CoverImageCardViewHolder; buildItems picks one by the featured
            // image's shape.
            case 13:
                view = inflater.inflate(R.layout.cover_image_overlay, parent, false);
                holder = new CoverImageCardViewHolder(view);
                break;

            case 14:
                view = inflater.inflate(R.layout.cover_image_top_bottom, parent, false);
                holder = new CoverImageCardViewHolder(view);
                break;

            case 10:
                view = inflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections, parent, false);
                holder = new FrontPageCardViewHolder(view);
                break;

            default:
                holder = new ViewHolder(null);
                break;
        }

        return holder;
    }

    /**
     * Removes the first demo card, then stores a preference that makes buildItems leave the demo
     * card out from then on.
     */
    @Override
    public void removeDemoCard() {
        int position = 0;
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).type == 8) {
                position = i;
                break;
            }
        }
        items.remove(position);
        notifyDataSetChanged();

        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
    }


    /**
     * Makes the card span the entire width of the screen
     */
    protected void setFullSpan(ViewHolder holder) {
        // The cast holds only while the RecyclerView uses a StaggeredGridLayoutManager, as the
        // fragment sets up.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);

    }

    /**
     * Highest position that has slid in so far; starting at 3 means positions 0 to 3 never
     * animate.
     */
    protected int lastAnimatedPosition = 3;

    /**
     * Dispatches on the item's type to the factory or helper for that card. The demo, web view and
     * video helpers are created afresh on each bind.
     */
    public void bindCard(ViewHolder holder, int position) {
        KioskItem item = items.get(position);

        if (item.type == 1) {
            this.contentFactory.bindFrontPage((FrontPageCardViewHolder) holder);
        } else if (item.type == 10) {
            this.contentFactory.bindFrontPage((FrontPageCardViewHolder) holder);
            this.contentFactory.bindFrontPageSections((FrontPageCardViewHolder) holder);
        } else if (item.type == 8) {
            KioskPhoneContentAdapter.this.createDemoCardHelper().bind((DemoCardViewHolder) holder, this, demoProvisional);
        } else if (item.type == 3) {
            String url = webViewUrls[item.index];
            KioskPhoneContentAdapter.this.createWebViewCardHelper().bind(url, (WebCardViewHolder) holder);
        } else if (item.type == 4) {
            KioskPhoneContentAdapter.this.createYouTubeCardHelper().bind(youtubeItems.get(item.index), (VideoCardViewHolder) holder);
        } else if (item.type == 2 || item.type == 7) {
            this.contentFactory.bindTeaser(item.index, (TeaserCardViewHolder) holder);
        } else if (item.type == 5 || item.type == 9 || item.type == 6) {
            this.rssCardHelper.bind(rssItems.get(item.index), rssItems, provisional, (RssCardViewHolder) holder, true);
        } else if (item.type == 11) {
            CategoryListCardViewHolder h = (CategoryListCardViewHolder) holder;
            this.categoryListCardHelper.bind(item.index, h, item.singleSection);
        } else if (item.type == 15) {
            CategoryListCardViewHolder h = (CategoryListCardViewHolder) holder;
            // The RSS list card reuses the category list layout, so its title is set here.
            h.title.setText(resources.getString(R.string.rss));
            rssListCardHelper.bind(h, item.singleSection);
        }  else if (item.type == 13 || item.type == 14) {
            this.contentFactory.bindCoverImage(featuredTeaser, (CoverImageCardViewHolder) holder);
        }

        if (item.fullSpan) {
            setFullSpan(holder);
        }

        // Animate only on devices whose year class is above 2011
        if (b_2.a(Application.getAppContext()) > 2011) {
            // Example: the first bind of position 4 animates and sets this to 4; scrolling back
            // and binding 4 again takes the else branch and resets the view.
            if (position > lastAnimatedPosition) { // Only animate cards that come into view for the first time while scrolling down
                // Slides the card up from 1.5 card heights below its place to its place over 400
                // ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationY",
                        new float[]{(float) (cardViewHeight * 1.5), 0});
                animator.setDuration(400);
                animator.setInterpolator(new android.support.v4.view.b.b_2());
                animator.start();
                lastAnimatedPosition = position;
            } else {
                holder.itemView.clearAnimation();
                af.b(holder.itemView, 0);
            }
        }
    }

    /**
     * A non-empty payload list is treated as a partial update; the first payload is the KioskItem
     * passed to notifyItemChanged by the notify methods below. Only types 11, 15, 2/7 and the RSS
     * types are updated this way; any other type in a payload is left as it is.
     */
    public void bindCardWithPayloads(ViewHolder holder, int position, List<Object> payloads) {

        if (payloads.size() > 0) {

            KioskItem item = (KioskItem) payloads.get(0);

            if (item != null) {

                if (item.type == 11) {
                    CategoryListCardViewHolder h = (CategoryListCardViewHolder) holder;
                    categoryListCardHelper.update(h);
                } else if (item.type == 15) {
                    CategoryListCardViewHolder h = (CategoryListCardViewHolder) holder;
                    rssListCardHelper.update(h);
                } else if (item.type == 2 || item.type == 7) {
                    contentFactory.updateTeaser(item.index, (TeaserCardViewHolder) holder);
                } else if (item.type == 5 || item.type == 9 || item.type == 6) {
                    rssCardHelper.update((rssItems.get(item.index)), (RssCardViewHolder) holder);
                }
            }
        } else {
            bindCard(holder, position);
        }

    }

    /**
     * A known section title replaces the list with that one section card, marked as a single
     * section; null or an unknown title rebuilds the full list. Example: with sections "News" and
     * "Sport", "Sport" gives index 1 and a list of one card.
     */
    public void setSectionFilter(String sectionFilter) {

        int index = sectionTitles.indexOf(sectionFilter);
        if (index >= 0) {
            items = new ArrayList<KioskItem>(1);
            addCategoryListItem(index, items, true);
        } else {
            items = buildItems();
        }
        notifyDataSetChanged();
    }

    public List<String> getSectionTitles() {
        return sectionTitles;
    }

    /**
     * Reads the four card priorities from resources and fills the list: first the featured cover
     * card, then the demo card if it applies, then the web view, video, RSS and section cards.
     */
    protected List<KioskItem> buildItems() {
        final int webViewPriority = resources.getInteger(R.integer.card_priority_webview);
        final int youtubePriority = resources.getInteger(R.integer.card_priority_youtube);
        final int rssPriority = resources.getInteger(R.integer.card_priority_rss);
        final int teaserPriority = resources.getInteger(R.integer.card_priority_article_teaser);
        final int nYoutube = (youtubeItems != null) ? youtubeItems.size() : 0;
        final int nSections = (sectionTitles != null) ? sectionTitles.size() : 0;
        // At most one RSS entry: all RSS items are shown in a single RSS list card (type 15).
        final int nRss = (rssItems != null && rssItems.size() > 0) ? 1 : 0;
        final int nWebViews = (webViewUrls != null) ? webViewUrls.length : 0;

        int rssIndex = 0;
        int youtubeIndex = 0;
        int webViewIndex = 0;
        int categoryIndex = 0;
        boolean showDemoCard = false;

        List<KioskItem> items = new ArrayList<KioskItem>();

        if (featuredTeaser != null) {
            // Example: a 1000 by 1300 image gives 1300 > 1200, so the overlay card (13) is used; a
            // 1000 by 1100 image gets the top/bottom card (14).
            if (featuredTeaser.getImageHeight() > (featuredTeaser.getImageWidth() * 1.2f)) {
                items.add(new KioskItem(13, 0));
            } else {
                items.add(new KioskItem(14, 0));
            }
        }

        // The demo card needs the demo_issue flag, a demo provisional and no earlier download; it
        // is shown only in the first tab.
        if (resources.getBoolean(R.bool.demo_issue) && demoProvisional != null) {
            boolean hasDemoBeenDownloaded = ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
            if (!hasDemoBeenDownloaded) {
                showDemoCard = true;
            }
        }
        if (isFirstKioskTab && showDemoCard) {
            items.add(new KioskItem(8, -1, false));
        }

        final boolean showWebView_onlyInFirstTab = resources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab);
        // True unless web views are limited to the first tab and this is not it.
        final boolean shouldAddWebView = (showWebView_onlyInFirstTab && isFirstKioskTab) || !showWebView_onlyInFirstTab;

        // Add items in the specified order, inserting items at the given
        // priority. In case of ties, items are inserted in order 1) web view,
        // 2) video, 3) RSS, 4) article teaser
        int priority = 1;

        // Each pass checks the four kinds in a fixed order; a block runs once priority has reached
        // its threshold and then raises priority by one. Example with priorities 1, 2, 3, 4: the
        // first pass adds a web view, a video, the RSS list and a section card, and every later
        // pass adds the next of each kind until all are used.
        while (youtubeIndex < nYoutube || rssIndex < nRss || categoryIndex < nSections || webViewIndex < nWebViews) {

            if (priority >= webViewPriority) {
                if (webViewIndex < nWebViews) {
                    if (shouldAddWebView) {
                        webViewIndex = addWebViewItem(webViewIndex, items);
                    } else {
                        // The web view is still counted as used when it is not shown, so the loop
                        // condition can reach its end.
                        webViewIndex++;
                    }
                }
                priority++;
            }

            if (priority >= youtubePriority) {
                if (youtubeIndex < nYoutube) {
                    KioskItem youtubeItem = new KioskItem(4, youtubeIndex);
                    items.add(youtubeItem);
                    youtubeIndex++;
                }
                priority++;
            }

            if (priority >= rssPriority) {
                if (rssIndex < nRss) {
                    KioskItem rssItem = new KioskItem(15, rssIndex);
                    items.add(rssItem);
                    rssIndex++;
                }
                priority++;
            }

            if (priority >= teaserPriority) {
                if (categoryIndex < nSections) {
                    // The section header is shown only when there is exactly one section.
                    categoryIndex = addCategoryListItem(categoryIndex, items, (sectionTitles.size() == 1));
                }
                priority++;
            }
        }
        return items;
    }

    /**
     * Teaser cards are notified only when their teaser reports a change; the bounds check skips
     * indexes past the teaser list. Section cards are always notified, since they may show any
     * teaser.
     */
    public void notifyTeaserCardsChanged() {
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = items.get(i);
            if (item.type == 2 || item.type == 7) {
                Teaser teaser = (item.index < teasers.size()) ? teasers.get(item.index) : null;
                if (teaser != null && teaser.hasChanged()) {
                    notifyItemChanged(i, item);
                }
            } else if (item.type == 11) {
                notifyItemChanged(i, item);
            }
        }
    }

    /**
     * Same pattern as notifyTeaserCardsChanged for RSS cards; the RSS list card is always
     * notified.
     */
    public void notifyRssCardsChanged() {
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = items.get(i);
            if (item.type == 5 || item.type == 9 || item.type == 6) {
                FullRSS rss = (item.index < rssItems.size()) ? rssItems.get(item.index) : null;
                if (rss != null && rss.hasChanged()) {
                    notifyItemChanged(i, item);
                }
            } else if (item.type == 15) {
                notifyItemChanged(i, item);
            }
        }
    }


    /**
     * Replaces the list with the RSS list card alone, marked as a single section;
     * setSectionFilter(null) restores the full list.
     */
    public void showRssOnly() {
        items = new ArrayList<KioskItem>(1);
        items.add(new KioskItem(15, 0, false, true));
        notifyDataSetChanged();
    }

    /**
     * The create methods are protected so a subclass can supply other helpers.
     */
    protected RssCardHelper createRssCardHelper() {
        return new RssCardHelper(activity);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Fall back to the teaser type for positions outside the item list
        int viewType;
        if (position < items.size()) {
            viewType = items.get(position).type;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    protected YouTubeCardHelper createYouTubeCardHelper() {
        return new YouTubeCardHelper(activity);
    }

    protected DemoCardHelper createDemoCardHelper() {
        return new DemoCardHelper(activity);
    }

    protected WebViewCardHelper createWebViewCardHelper() {
        return new WebViewCardHelper(activity);
    }

    protected CategoryListCardHelper createCategoryListCardHelper() {
        return new CategoryListCardHelper(activity, provisional, sectionTitles, teasers);
    }

    protected RssListCardHelper createRssListCardHelper() {
        return new RssListCardHelper(activity, provisional, rssItems);
    }

    /**
     * The casts assume every holder came from createCardViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindCardWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }
}
