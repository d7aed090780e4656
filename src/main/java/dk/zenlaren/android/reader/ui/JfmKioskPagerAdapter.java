package dk.zenlaren.android.reader.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;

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

    public JfmKioskPagerAdapter(l fragmentManager, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fragmentManager, arguments, activity);
    }

    @Override
    protected KioskContentFragment a(Bundle bundle) {
        return JfmKioskContentFragment.newInstance(bundle);
    }

    @Override
    protected KioskGridFragment b(Bundle bundle) {
        return JfmKioskGridFragment.newInstance(bundle);
    }

    @Override
    public Fragment c(int position) {
        // D holds one tab type per position, and the type decides which fragment is built.
        Integer type = D.get(position);
        if (type == 0) {
            ((JfmKioskActivity)x).regionPicker = JfmRegionPickerFragment.newInstance();
            return ((JfmKioskActivity)x).regionPicker;
        }
        else if (type == 6) {
            ProvisionalKt.ProvisionalItem pi = this.t.get(0);
            JSONObject currentRegion = this.getCurrentRegion();

            String restUrl = "";
            try {
                // The customer is the part of the current region's first title before "/", so
                // "abc/north" gives "abc". Its base URL is looked up in customerUrls, and the
                // session path is appended to it.
                String customer = currentRegion.getJSONArray("titles").get(0).toString().split("/")[0];
                restUrl = customerUrls.get(customer) + "/request-app-site-access?session_id=";
            }
            catch (JSONException exp) {
                exp.printStackTrace();
            }
            String carouselUrl = x.y0();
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
            return super.c(position);
        }
    }

    @Override
    public void e(int position) {
        this.w = position;

        // This range matches position 1 only, so V0 is visible on that tab alone.
        if (position >= 1 && position <= 1) {
            ((JfmKioskActivity)x).V0.setVisibility(View.VISIBLE);
        } else {
            ((JfmKioskActivity)x).V0.setVisibility(View.GONE);
        }

        super.e(position);
    }

    @Override
    protected void i() {
        super.i();

        // pagerTypes and D are the same list object, so the insertions below change D directly.
        pagerTypes = D;

        String[] liveCustomers = this.s.j(R.array.live_customers);
        String[] liveUrls = this.s.j(R.array.live_urls);

        customerUrls = new HashMap<String, String>();
        // Customers and URLs are paired by index. Any extra entries in the longer array are
        // ignored.
        for (int i = 0; i < Math.min(liveCustomers.length, liveUrls.length); i++) {
            customerUrls.put(liveCustomers[i], liveUrls[i]);
        }

        String userCustomer = this.t.get(0).getCustomer();

        for (String customer : customerUrls.keySet()) {
            if (customer.equals(userCustomer)) {
                // The web tab is inserted at index 2, so the type list needs at least two entries
                // at this point.
                pagerTypes.add(2, 6);
            }
        }

        for(Integer type : D) {
            if(type == 5) {
                int position = D.indexOf(type);
                pagerTypes.remove(type);
                pagerTypes.add(position - 1, type);
            }
        }
        D = pagerTypes;
    }

    /**
     * Returns the region whose "id" equals UserConfig.a of this customer's id. It returns null
     * when there are no regions, the stored id is 0 or less, or no region matches.
     */
    public JSONObject getCurrentRegion() {
        JSONArray customerRegions = r.optJSONArray("regions");
        if (customerRegions == null || customerRegions.length() <= 0) {
            return null;
        }

        int regionId = UserConfig.a(r.optString("id"));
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
    public CharSequence a(int position) {
        Integer type = D.get(position);
        // Tabs of type 1 and 6 get fixed titles; all other types use the superclass title.
        if (type==1) {
            return "Avis";
        }
        if (type==6) {
            return "Aktuelt";
        }
        else {
            return super.a(position);
        }
    }

    @Override
    public float b(int position) {
        // When y and Screen.d() both hold, position 0 is measured as position 1.
        if(y && Screen.d() && position == 0) {
            position = position + 1;
        }
        return super.b(position);
    }
}
