/*
 * Builds the card list once, in the constructor, from the edition and the current region's config,
 * and leaves the binding to a KioskContentFactory. The KioskItem list maps each position to a view
 * type and an index. getItemViewType, onCreateViewHolder and onBindViewHolder all read it, so a
 * new type needs a case in each. Appendix cards turn their titles into editions through
 * KioskActivity at every bind. The activity passed in must be a KioskActivity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.android.PodcastModuleConfiguration;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a content tab, one KioskItem each: the front page (type 1, or 12 with the sections'
 * first pages under it), podcast modules (20) and the region's appendix cards (18), each with the
 * editions of the titles it lists.
 */
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected final BaseActivity mActivity;
    protected final LayoutInflater mInflater;
    protected final ProvisionalKt.ProvisionalItem mProvisional;
    protected final List<Teaser> mTeasers;
    protected final boolean mIsFirstKioskTab;
    /**
     * Filled once in the constructor, one configuration per entry of the kiosk config's
     * "podcast_modules", and only while podcasts are enabled.
     */
    protected final List<PodcastModuleConfiguration> mPodcastModules = new ArrayList<>();
    /** The current region's "appendix_cards": each a title and the titles it lists. */
    protected final JSONArray mAppendixCards;
    protected KioskContentFactory mKioskContentFactory;
    /**
     * Position-to-card map; its size is the item count.
     */
    protected List<KioskItem> mPositionTypeList;
    private final boolean sectionsUnderCover;

    /**
     * A card: its view type, the index of what it shows, and whether it spans every column.
     */
    public static class KioskItem {
        public final int type;
        /**
         * For type 18, the position in mAppendixCards. The front page has nothing to index, so it
         * gets -1.
         */
        public final int index;
        public final boolean fullSpan;

        public KioskItem(int type, int index) {
            this(type, index, false);
        }

        public KioskItem(int type, int index, boolean fullSpan) {
            this.type = type;
            this.index = index;
            this.fullSpan = fullSpan;
        }
    }

    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers,
                               List<YoutubeContentItem> youtubeContentItems, List<FullRSS> rssFeeds, boolean isFirstKioskTab,
                               ProvisionalKt.ProvisionalItem lastOpenProvisional, boolean sectionsUnderCover,
                               OnListCollapsedListener listCollapsedListener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mProvisional = provisional;
        mTeasers = teasers;
        mIsFirstKioskTab = isFirstKioskTab;
        this.sectionsUnderCover = sectionsUnderCover;
        // Casts to KioskActivity, so any other activity throws ClassCastException here. No current
        // region, or a region without "appendix_cards", gives an empty array, so later loops need
        // no null check.
        JSONObject region = ((KioskActivity) activity).currentNavConfig();
        JSONArray appendixCards = region == null ? null : region.optJSONArray("appendix_cards");
        mAppendixCards = appendixCards == null ? new JSONArray() : appendixCards;
        JSONArray modules = ((KioskActivity) activity).kioskConfig().optJSONArray("podcast_modules");
        // The podcast check sits in the loop condition. With podcasts off, no module is added and
        // the list stays empty.
        for (int i = 0; Application.isPodcastEnabled() && modules != null && i < modules.length(); i++) {
            mPodcastModules.add(new PodcastModuleConfiguration(modules.optJSONObject(i)));
        }
        mKioskContentFactory = new KioskContentFactory(activity, provisional, teasers);
        // Comes last because buildPositionTypeMap reads mProvisional and mAppendixCards, which
        // must already be set.
        mPositionTypeList = buildPositionTypeMap();
    }

    /**
     * The front page card, then the appendix cards.
     */
    protected List<KioskItem> buildPositionTypeMap() {
        List<KioskItem> items = new ArrayList<>();
        // No edition means no front page card. An edition with two appendix cards gives [front
        // page, 18 at 0, 18 at 1].
        if (mProvisional != null) {
            items.add(new KioskItem(getFrontPageType(), -1, true));
        }
        for (int i = 0; i < mAppendixCards.length(); i++) {
            items.add(new KioskItem(18, i, true));
        }
        return items;
    }

    /**
     * 12 when the sections' first pages show under the front page, otherwise 1.
     */
    protected int getFrontPageType() {
        return sectionsUnderCover ? 12 : 1;
    }

    @Override
    public int getItemCount() {
        return mPositionTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mPositionTypeList.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 12 share FrontPageCardViewHolder and differ only in layout;
        // bindFrontPageCard binds sections only where the layout has a sections list.
        switch (viewType) {
            case 1:
                return new FrontPageCardViewHolder(mInflater.inflate(R.layout.kiosk_phone_frontpage_frontpage_only, parent, false));
            case 12:
                return new FrontPageCardViewHolder(mInflater.inflate(R.layout.kiosk_phone_frontpage_with_sections, parent, false));
            case 18:
                return new AppendixCardViewHolder(mInflater.inflate(R.layout.kiosk_appendix_card, parent, false));
            case 20:
                return new PodcastModuleViewHolder(mInflater.inflate(R.layout.kiosk_podcast_module_card, parent, false));
            default:
                // An unknown type throws rather than returning an empty card.
                throw new IllegalArgumentException("No kiosk card of type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KioskItem item = mPositionTypeList.get(position);
        if (item.type == 1 || item.type == 12) {
            mKioskContentFactory.bindFrontPageCard((FrontPageCardViewHolder) holder);
        } else if (item.type == 18) {
            // The card's titles are resolved at each bind, in title order. Titles [a, b] with 2
            // and 3 editions give a strip of 5 supplements, a's first.
            JSONObject card = mAppendixCards.optJSONObject(item.index);
            List<ProvisionalKt.ProvisionalItem> appendixes = new ArrayList<>();
            JSONArray titles = card.optJSONArray("titles");
            for (int i = 0; titles != null && i < titles.length(); i++) {
                appendixes.addAll(((KioskActivity) mActivity).getEditions(titles.optString(i)));
            }
            mKioskContentFactory.bindAppendixCard((AppendixCardViewHolder) holder, appendixes, card.optString("title"));
        }
        // Set at bind time, when the holder has its parent's layout params. On tablets' two-column
        // grid, these cards cover both columns.
        if (item.fullSpan) {
            setFullSpan(holder);
        }
    }

    /**
     * Makes the card span every column.
     */
    protected void setFullSpan(ViewHolder holder) {
        // Other layout managers' params are left as they are.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }
}
