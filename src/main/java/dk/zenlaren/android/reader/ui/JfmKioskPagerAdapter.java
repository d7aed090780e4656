package dk.zenlaren.android.reader.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmKioskGridFragment;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmKioskWebFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter that adds a region picker tab (type 0) and a web tab (type 6) to the kiosk tabs.
 */
public class JfmKioskPagerAdapter extends KioskFragmentPagerAdapter {

    public ArrayList<Integer> pagerTypes;
    private HashMap<String, String> customerUrls;

    public JfmKioskPagerAdapter(FragmentManager fragmentManager, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fragmentManager, arguments, activity);
    }

    @Override
    protected KioskContentFragment createContentFragment(Bundle bundle) {
        return JfmKioskContentFragment.newInstance(bundle);
    }

    @Override
    protected KioskGridFragment createGridFragment(Bundle bundle) {
        return JfmKioskGridFragment.newInstance(bundle);
    }

    @Override
    public Fragment getItem(int position) {
        // tabTypes holds one tab type per position, and the type decides which fragment is built.
        Integer type = tabTypes.get(position);
        if (type == 0) {
            ((JfmKioskActivity)activity).setRegionPicker(JfmRegionPickerFragment.newInstance());
            return ((JfmKioskActivity)activity).getRegionPicker();
        }
        else if (type == 6) {
            ProvisionalKt.ProvisionalItem edition = this.editions.get(0);
            JSONObject currentRegion = this.getCurrentRegion();

            String restUrl = "";
            try {
                // The customer is the part of the current region's first title before "/", so
                // "abc/north" gives "abc", or the edition's customer when there is no current
                // region. Its base URL is looked up in customerUrls, and the session path is
                // appended to it.
                String customer = currentRegion != null ? currentRegion.getJSONArray("titles").get(0).toString().split("/")[0] : edition.getCustomer();
                restUrl = customerUrls.get(customer) + "/request-app-site-access?session_id=";
            }
            catch (JSONException exp) {
                exp.printStackTrace();
            }
            String carouselUrl = activity.consumeLiveNewsUrl();
            if (carouselUrl!=null && !carouselUrl.equals("")) {
                String liveUrl = "";
                boolean openInCustomTab = false;
                // Everything after the last "url=" becomes the live URL, so "a?url=b" gives "b".
                // Without "url=", the fragment is told to open in a custom tab instead.
                if (carouselUrl.contains("url=")) {
                    liveUrl = carouselUrl.substring(carouselUrl.lastIndexOf("url=") + "url=".length());
                }
                else {
                    openInCustomTab = true;
                }
                return JfmKioskWebFragment.newInstance(restUrl, "file:///android_asset/live_fallback.html", liveUrl, openInCustomTab);
            }
            else {
                // With no carousel URL, the fragment gets no live URL and no custom tab, only the
                // fallback asset.
                return JfmKioskWebFragment.newInstance(restUrl, "file:///android_asset/live_fallback.html", "", false);
            }
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;

        // This range matches position 1 only, so favoriteCheckbox is visible on that tab alone.
        if (position >= 1 && position <= 1) {
            activity.favoriteCheckbox.setVisibility(View.VISIBLE);
        } else {
            activity.favoriteCheckbox.setVisibility(View.GONE);
        }

        super.onPageSelected(position);
    }

    @Override
    protected void initTabTypes() {
        super.initTabTypes();

        // pagerTypes and tabTypes are the same list object, so the insertions below change tabTypes directly.
        pagerTypes = tabTypes;

        String[] liveCustomers = this.resources.getStringArray(R.array.live_customers);
        String[] liveUrls = this.resources.getStringArray(R.array.live_urls);

        customerUrls = new HashMap<String, String>();
        // Customers and URLs are paired by index. Any extra entries in the longer array are
        // ignored.
        for (int i = 0; i < Math.min(liveCustomers.length, liveUrls.length); i++) {
            customerUrls.put(liveCustomers[i], liveUrls[i]);
        }

        String userCustomer = this.editions.get(0).getCustomer();

        for (String customer : customerUrls.keySet()) {
            if (customer.equals(userCustomer)) {
                // The web tab is inserted at index 2, so the type list needs at least two entries
                // at this point.
                pagerTypes.add(2, 6);
            }
        }

        // A copy is iterated, as the loop moves entries of the list itself.
        for(Integer type : new ArrayList<>(tabTypes)) {
            if(type == 5) {
                int position = tabTypes.indexOf(type);
                pagerTypes.remove(type);
                pagerTypes.add(position - 1, type);
            }
        }
        tabTypes = pagerTypes;
    }

    /**
     * Returns the region whose "id" equals UserConfig.getRegionId of this kiosk's id. It returns null
     * when there are no regions, the stored id is 0 or less, or no region matches.
     */
    public JSONObject getCurrentRegion() {
        JSONArray customerRegions = kioskConfig.optJSONArray("regions");
        if (customerRegions == null || customerRegions.length() <= 0) {
            return null;
        }

        int regionId = UserConfig.getRegionId(kioskConfig.optString("id"));
        if (regionId <= 0) {
            return null;
        }

        for (int i = 0; i < customerRegions.length(); i++) {
            JSONObject region = customerRegions.optJSONObject(i);
            if (region != null) {
                if (regionId == region.optInt("id")) {
                    return region;
                }
            }
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Integer type = tabTypes.get(position);
        // Tabs of type 1 and 6 get fixed titles; all other types use the superclass title.
        if (type==1) {
            return "Avis";
        }
        if (type==6) {
            return "Aktuelt";
        }
        else {
            return super.getPageTitle(position);
        }
    }

    @Override
    public float getPageWidth(int position) {
        // When narrowFirstTab and Screen.isTablet() both hold, position 0 is measured as position 1.
        if(narrowFirstTab && Screen.isTablet() && position == 0) {
            position = position + 1;
        }
        return super.getPageWidth(position);
    }
}
