package com.velrotor.reader.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.network.ListRequest;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;
import com.velrotor.reader.view.KioskViewPager;
import com.velrotor.reader.view.SlidingTabLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A kiosk of the navigation config: a header, the kiosk's tabs and their pages. The tabs show the
 * editions of the region chosen in the kiosk; they are built once the editions of the region's
 * titles are loaded from the kiosk server.
 */
public abstract class KioskActivity extends BaseActivity {

    public SlidingTabLayout tabLayout;
    public KioskViewPager viewPager;
    public KioskFragmentPagerAdapter fragmentAdapter;
    /** The tab shown when the tabs are built, and the tab shown since. */
    public int selectedTab = 1;
    public boolean swipeEnabled = true;
    /** Marks the current region as a favourite; shown on the region's content tab. */
    public CheckBox favoriteCheckbox;
    /** The titles ("customer/folder") of the current region. */
    public String[] titleArray = new String[0];
    /** The id of the kiosk's navigation item. */
    public String navDrawerItemId;
    private final Map<String, List<ProvisionalKt.ProvisionalItem>> editions = new LinkedHashMap<>();
    private boolean overrideEnabled;
    private int loads;

    /**
     * Settings of the kiosk's pager.
     */
    public static class KioskFragmentPagerAdapterArguments {
        /** On tablets the first tab takes half the width. */
        public boolean narrowFirstTab = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_activity);
        tabLayout = findViewById(R.id.kiosk_tabs);
        viewPager = findViewById(R.id.kiosk_pager);
        navDrawerItemId = UserConfig.getCurrentKiosk();
        setupToolbarLogo();
        loadKiosk();
    }

    public Resources dimens() {
        return getResources();
    }

    public String navDrawerItem() {
        return navDrawerItemId;
    }

    /**
     * The kiosk's navigation item.
     */
    public JSONObject kioskConfig() {
        return AppConfig.getInstance().getNavigation().getItem(navDrawerItem());
    }

    /**
     * The config of the current region (id, title, titles, type), or null.
     */
    public JSONObject currentNavConfig() {
        JSONObject kiosk = kioskConfig();
        JSONArray regions = kiosk == null ? null : kiosk.optJSONArray("regions");
        int regionId = UserConfig.getRegionId(navDrawerItem());
        for (int i = 0; regions != null && i < regions.length(); i++) {
            if (regions.optJSONObject(i).optInt("id") == regionId) {
                return regions.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The editions of the current region's first title, newest first.
     */
    public List<ProvisionalKt.ProvisionalItem> getEditions() {
        return getEditions(titleArray.length > 0 ? titleArray[0] : "");
    }

    /**
     * The loaded editions of one of the current region's titles, newest first.
     */
    public List<ProvisionalKt.ProvisionalItem> getEditions(String title) {
        List<ProvisionalKt.ProvisionalItem> loaded = editions.get(title);
        return loaded == null ? new ArrayList<>() : loaded;
    }

    /**
     * Loads the editions of every title of the current region and then builds the tabs; without
     * editions of the first title the tabs stay empty and a message says so.
     */
    private void loadKiosk() {
        JSONObject region = currentNavConfig();
        titleArray = JSONHelper.toStringArray(region == null ? null : region.optJSONArray("titles"));
        editions.clear();
        String[] titles = titleArray;
        int load = ++loads;
        for (String title : titles) {
            int slash = title.indexOf('/');
            String url = "https://app.publisher.example/external/getEditions.ext.php?prefix=" + title.substring(0, Math.max(slash, 0))
                    + "&folder=" + title.substring(slash + 1);
            ListRequest.load(url, ProvisionalKt.ProvisionalItem.class, loaded -> {
                if (load != loads || isDestroyed()) {
                    return;
                }
                editions.put(title, loaded == null ? new ArrayList<>() : loaded);
                if (editions.size() == titles.length) {
                    showKiosk();
                }
            });
        }
    }

    private void showKiosk() {
        if (getEditions().isEmpty()) {
            Toast.makeText(this, R.string.kiosk_no_editions, Toast.LENGTH_LONG).show();
            return;
        }
        fragmentAdapter = createPagerAdapter();
        viewPager.setSwipeEnabled(swipeEnabled);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(fragmentAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab, false);
        fragmentAdapter.onPageSelected(viewPager.getCurrentItem());
        setupHeaderHeight(fragmentAdapter.getCount());
    }

    /**
     * Loads the current region's editions again and rebuilds the tabs.
     */
    public void reloadKiosk() {
        if (fragmentAdapter != null) {
            viewPager.removeOnPageChangeListener(fragmentAdapter);
            viewPager.setAdapter(null);
            fragmentAdapter = null;
        }
        loadKiosk();
    }

    /**
     * Tells the shown tabs that what they show has changed (a favourite, for example).
     */
    public void refreshKiosk() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotifyKioskContent) {
                ((NotifyKioskContent) fragment).onKioskContentUpdated();
            }
        }
    }

    /**
     * Makes a region of the kiosk the current one and reloads the kiosk (or loads it again while it
     * is still loading). Unless the choice overrides the tab selection, the region's content tab is
     * shown next.
     */
    public void selectRegion(String id, String title, Boolean overriding) {
        setOverrideEnabled(Boolean.TRUE.equals(overriding));
        UserConfig.setRegionId(navDrawerItem(), Integer.parseInt(id));
        if (!overrideEnabled) {
            selectedTab = 1;
        }
        if (fragmentAdapter != null) {
            reloadKiosk();
        } else {
            loadKiosk();
        }
    }

    public void setOverrideEnabled(boolean override) {
        overrideEnabled = override;
    }

    /**
     * The current region was chosen again: shows its content tab.
     */
    public void onRegionReselected() {
        viewPager.setCurrentItem(1);
    }

    protected abstract KioskFragmentPagerAdapter createPagerAdapter();

    /**
     * The URL a link into the live news asked for; "" when none.
     */
    public String consumeLiveNewsUrl() {
        return "";
    }

    /**
     * The titles the user follows, comma separated.
     */
    public String getActiveTitles() {
        return TextUtils.join(",", UserConfig.getTitles());
    }

    /**
     * Whether the edition's top story is left out of the kiosk.
     */
    public boolean shouldSkipTopStory(ProvisionalKt.ProvisionalItem item, String kioskSection) {
        return item == null || item.getTopStory() == null;
    }

    /**
     * Shows the edition's top photo in the header.
     */
    public void loadTopPhoto(String topPhotoUrl) {
        Glide.with(this).load(topPhotoUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                onHeaderImageLoaded(resource);
                return false;
            }
        }).into((ImageView) findViewById(R.id.header_image));
    }

    protected void onHeaderImageLoaded(Drawable resource) {
    }

    /**
     * Shows the kiosk's title in the toolbar.
     */
    protected void setupToolbarLogo() {
        if (getSupportActionBar() != null && kioskConfig() != null) {
            getSupportActionBar().setTitle(kioskConfig().optString("title"));
        }
    }

    /**
     * Sizes the header for the number of tabs.
     */
    protected void setupHeaderHeight(int tabs) {
    }

    protected void onHeaderScrolled(float offset) {
    }

    protected void setHeaderPadding(int left, int top) {
    }

    protected void onItemMoved(int first, int second) {
    }
}
