/*
 * Reads the tab types from the kiosk config once, then builds each tab's fragment on demand in
 * getItem. Each fragment gets a Bundle with the tab's title, its position and its edition data.
 * instantiateItem and destroyItem track the fragments the pager holds by position, so
 * onPageSelected can notify the selected one through NotifyKioskContent. The adapter also listens
 * to page changes and writes the selected tab back to KioskActivity. The editions and config are
 * read from the activity only at construction.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.KioskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk's tabs, from the "tabs" of its navigation item: each tab has a type (1 the content of
 * the newest edition, 2 a grid of the editions) and a title. The tabs show the editions of the
 * current region.
 */
public class KioskFragmentPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    protected final KioskActivity activity;
    protected final Resources resources;
    /** The kiosk's navigation item. */
    protected final JSONObject kioskConfig;
    /** The editions of the tabs, newest first. */
    protected final List<ProvisionalKt.ProvisionalItem> editions;
    /** The tab type of each position. */
    protected ArrayList<Integer> tabTypes = new ArrayList<>();
    protected int currentPosition;
    /** On tablets the first tab takes half the width. */
    protected boolean narrowFirstTab;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public KioskFragmentPagerAdapter(FragmentManager fragmentManager, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        // Only the current tab's fragment is resumed; the others stay at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.resources = activity.getResources();
        this.kioskConfig = activity.kioskConfig();
        // Read once here. getItem uses element 0 as the newest edition, so the list must hold at
        // least one edition when a tab is built.
        this.editions = activity.getEditions();
        this.narrowFirstTab = arguments.narrowFirstTab;
        initTabTypes();
    }

    protected void initTabTypes() {
        JSONArray tabs = kioskConfig.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            // A tab without "type" gives 0, which getItem treats as a content tab, since only 2
            // takes the grid path.
            tabTypes.add(tabs.optJSONObject(i).optInt("type"));
        }
    }

    /**
     * The config of the first tab of this type, or an empty one.
     */
    private JSONObject tabConfig(int type) {
        // Matches on type, not position, so every tab of a type gets the first such tab's config.
        JSONArray tabs = kioskConfig.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            if (tabs.optJSONObject(i).optInt("type") == type) {
                return tabs.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    protected KioskContentFragment createContentFragment(Bundle bundle) {
        return KioskContentFragment.newInstance(bundle);
    }

    protected KioskGridFragment createGridFragment(Bundle bundle) {
        return KioskGridFragment.newInstance(bundle);
    }

    @Override
    public Fragment getItem(int position) {
        int type = tabTypes.get(position);
        JSONObject tab = tabConfig(type);
        Bundle bundle = new Bundle();
        bundle.putString("title", tab.optString("title"));
        bundle.putInt("position", position);
        if (type == 2) {
            // The list is copied into an ArrayList so the Bundle holds a Serializable.
            bundle.putSerializable("editions", new ArrayList<>(editions));
            bundle.putSerializable("last_point_item", editions.get(0));
            bundle.putBoolean("month_headers", tab.optBoolean("month_headers"));
            return createGridFragment(bundle);
        }
        bundle.putSerializable("provisional_id_content", editions.get(0));
        // True only at the first position of this type. For types [1, 2, 1], position 0 gets true
        // and position 2 gets false.
        bundle.putBoolean("is_first_kiosk_tab", tabTypes.indexOf(type) == position);
        bundle.putBoolean("sections_under_cover_card", tab.optBoolean("sections_under_cover"));
        return createContentFragment(bundle);
    }

    @Override
    public int getCount() {
        return tabTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The same title that getItem puts in the tab's Bundle.
        return tabConfig(tabTypes.get(position)).optString("title");
    }

    @Override
    public float getPageWidth(int position) {
        // On a tablet with narrowFirstTab, position 0 is half a page wide so the next tab shows
        // beside it; in every other case a page is full width.
        return narrowFirstTab && Screen.isTablet() && position == 0 ? 0.5f : 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a restored fragment or a new one from getItem; both are
        // recorded under their position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped here so the map holds only fragments the pager still keeps.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Remembers the selected tab and tells its page.
     */
    @Override
    public void onPageSelected(int position) {
        // Stored in both the adapter and the activity. A page that is not instantiated yet, or
        // that doesn't implement NotifyKioskContent, is not notified.
        currentPosition = position;
        activity.selectedTab = position;
        if (fragments.get(position) instanceof NotifyKioskContent) {
            ((NotifyKioskContent) fragments.get(position)).onKioskContentSelected();
        }
    }

    /**
     * Scrolling needs no handling; only the selection is tracked.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
