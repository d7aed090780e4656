/*
 * Extends the kiosk list adapter with two more card kinds, podcast modules and one card per teaser
 * section. buildPositionTypeMap turns the front page, podcast modules, distinct teaser sections
 * and appendix cards into an ordered list of KioskItem entries. Creation and binding look items up
 * by position and switch on each item's type: types 20 and 21 are handled here, and the other
 * types go to the superclass. Section cards are filled by a new SectionCardBinder keyed by section
 * number, and podcast cards by a PodcastModuleViewModel fetched per module tag.
 */
package dk.zenlaren.android.reader.ui;

import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.android.PodcastModuleConfiguration;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;

import dk.zenlaren.android.reader.JfmApplication;
import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmFrontPageContentFactory;
import dk.zenlaren.android.reader.ui.kioskcontent.SectionCardBinder;
import dk.zenlaren.android.reader.ui.kioskcontent.SectionCardViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JfmKioskContentAdapter extends KioskContentAdapter {
    /**
     * Holds the distinct teaser sections from the last build. Each section becomes one section
     * card, so teasers that share a section collapse into a single card.
     */
    protected List<Integer> teaserIds = new ArrayList<>();

    public JfmKioskContentAdapter(BaseActivity vvActivity, ProvisionalKt.ProvisionalItem provisional,
                                  List<Teaser> teasers, List<YoutubeContentItem> youtubeContentItems,
                                  List<FullRSS> rssFeeds,
                                  boolean isFirstKioskTab,
                                  ProvisionalKt.ProvisionalItem lastOpenProvisional, boolean initialSetupDone,
                                  OnListCollapsedListener listCollapsedListener) {
        super(vvActivity, provisional, teasers, youtubeContentItems, rssFeeds, isFirstKioskTab, lastOpenProvisional, initialSetupDone, listCollapsedListener);
        // Set after the super call, so this factory replaces any value the superclass constructor
        // left in mKioskContentFactory.
        mKioskContentFactory = new JfmFrontPageContentFactory(vvActivity, provisional, teasers);
    }

    /**
     * A HashSet drops duplicate sections, so teasers with sections 3, 1, 3 give two entries, 1 and
     * 3. Their order is unspecified, which is why buildPositionTypeMap sorts the result.
     */
    private List<Integer> getUniqueTeaserIds(List<Teaser> teasers) {
        HashSet<Integer> teaserIds = new HashSet<>();
        for (Teaser teaser : teasers) {
            teaserIds.add(teaser.getSection());
        }
        return new ArrayList<>(teaserIds);
    }

    /**
     * Builds the card order:
     * Frontpage
     * Podcast modules (first kiosk tab only)
     * Section cards, sorted by section
     * Appendix cards
     */
    @Override
    protected List<KioskItem> buildPositionTypeMap() {
        // When mTeasers is null, the section list from the previous call is kept, not cleared.
        if (mTeasers != null) {
            teaserIds = getUniqueTeaserIds(mTeasers);
        }

        List<KioskItem> items = new ArrayList<>();

        // A front page entry is added only when a provisional item exists, and it uses index -1.
        if (mProvisional != null) {
            int frontPageType = super.getFrontPageType();
            items.add(new KioskItem(frontPageType, -1, true));
        }

        // Podcast modules appear only on the first kiosk tab; the isEmpty call requires
        // mPodcastModules to be non-null.
        if(mIsFirstKioskTab && !mPodcastModules.isEmpty()) {
            for (int i = 0; i < mPodcastModules.size(); i++) {
                // Here index is the index into mPodcastModules.
                items.add(new KioskItem(20, i));
            }
        }

        if(teaserIds != null) {
            // The sort is in place, so the field itself ends up ascending, for example 1, 3, 7.
            Collections.sort(teaserIds);
            for (Integer teaserId : teaserIds) {
                // Here index is the section number itself, not a list position, and bindSection relies on
                // that.
                items.add(new KioskItem(21, teaserId, true));
            }
        }

        // Each element of mAppendixCards gets one entry, indexed by its position in that array.
        if (mAppendixCards != null && mAppendixCards.length() > 0) {
            for (int i = 0; i < mAppendixCards.length(); i++) {
                items.add(new KioskItem(18, i, true));
            }
        }


        return items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is looked up by the position argument, as the superclass call further down is.
        KioskItem kioskItem = mPositionTypeList.get(position);
        int type = kioskItem.type;

        // For type 21 the index is passed straight on as a section number, and the holder must be
        // the SectionCardViewHolder that onCreateViewHolder creates for this type.
        if (type == 21) {
            bindSection(kioskItem.index, (SectionCardViewHolder) holder);
        } else if (type == 20) {
            try {
                // mActivity must be a KioskActivity. A null nav config makes the tag fall back to
                // navDrawerItemId.
                JSONObject object = ((KioskActivity)mActivity).currentNavConfig();
                // The tag appends the module index to the config id, so id "abc" with index 1
                // gives "abc1" and each module gets its own view model. A missing "id" throws
                // JSONException, and the card is then left unbound.
                String uniquePodcastTag = object!=null?object.getString("id")+kioskItem.index:((KioskActivity)mActivity).navDrawerItemId+kioskItem.index;
                super.setFullSpan(holder);

                String title = null;
                if (object != null) {
                    // Only the text before the first "/" is used, so "abc/def" gives "abc" and "abc"
                    // stays "abc". A missing or empty "titles" array throws JSONException, which
                    // skips the rest of this binding.
                    title = (String) object.getJSONArray("titles").get(0);
                    title = title.split("/")[0];
                }
                PodcastModuleViewModel podcastViewModel = mActivity.getViewModel(PodcastModuleViewModel.class, uniquePodcastTag);
                // A title is looked up only when the nav config supplied one, and that lookup
                // requires the activity to be a JfmKioskActivity.
                String podcastTitleColor = title != null ? ((JfmKioskActivity)mActivity).getTitleColors().get(title) : null;
                // A colour that is null, empty or the text "false" falls back to the fixed default
                // colour.
                if(podcastTitleColor == null || podcastTitleColor.equals("") || podcastTitleColor.equals("false")) {
                    podcastTitleColor = "#7CBCD5";
                }
                podcastViewModel.setTitleColor(podcastTitleColor);
                // An index at or past the end of mPodcastModules leaves the holder with only its
                // title colour set.
                if(mPodcastModules.size() > kioskItem.index) {
                    PodcastModuleConfiguration configuration = mPodcastModules.get(kioskItem.index);
                    podcastViewModel.bind(configuration.getTitle(),configuration.getDescription(),configuration.getPodcastId(),(PodcastModuleViewHolder) holder);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Every other type, front page and appendix cards included, is bound by the
            // superclass.
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 12 pick a phone or tablet layout through JfmApplication.isPhone(), and both
        // become a FrontPageCardViewHolder.
        switch (viewType) {
            case 1:
                View frontPageView = JfmApplication.isPhone() ?
                        mInflater.inflate(R.layout.kiosk_phone_frontpage_frontpage_only, parent, false) :
                        mInflater.inflate(R.layout.jfm_kiosk_frontpage_with_text_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(frontPageView);
            case 12:
                View frontPageWithSectionsView = JfmApplication.isPhone() ?
                        mInflater.inflate(R.layout.kiosk_phone_frontpage_with_sections, parent, false) :
                        mInflater.inflate(R.layout.jfm_kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false);
                return
                        new FrontPageCardViewHolder(frontPageWithSectionsView);
            case 21:
                View sectionCardView = mInflater.inflate(R.layout.kiosk_section_teaser_card, parent, false);
                return new SectionCardViewHolder(sectionCardView);
            // Any other type, including podcast type 20, is created by the superclass.
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * A new SectionCardBinder is made on every call over the current mProvisional and mTeasers, so
     * changes to those fields show at the next bind.
     */
    public void bindSection(int teaserId, SectionCardViewHolder holder) {
        super.setFullSpan(holder);

        SectionCardBinder binder = new SectionCardBinder(mActivity, mProvisional, mTeasers);
        binder.bindSection(teaserId, holder);
    }
}
