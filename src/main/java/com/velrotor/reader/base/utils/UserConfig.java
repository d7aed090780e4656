package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * What the user has chosen in the kiosks of the navigation config: the current kiosk and the region
 * chosen in each kiosk.
 */
public class UserConfig {

    /**
     * The id of the kiosk shown: the first navigation item of type "kiosk", or "" without one.
     */
    public static String getCurrentKiosk() {
        List<JSONObject> kiosks = AppConfig.getInstance().getNavigation().getNavigationItems("kiosk");
        return kiosks.isEmpty() ? "" : kiosks.get(0).optString("id");
    }

    /**
     * The id of the region chosen in the kiosk; before any choice the kiosk's first region, and 0
     * when the kiosk has no regions.
     */
    public static int getRegionId(String kioskId) {
        long chosen = ReaderPreferenceUtilities.getLong("region_" + kioskId);
        if (chosen > 0) {
            return (int) chosen;
        }
        JSONObject first = regions(kioskId).optJSONObject(0);
        return first == null ? 0 : first.optInt("id");
    }

    public static void setRegionId(String kioskId, int regionId) {
        ReaderPreferenceUtilities.putLong("region_" + kioskId, regionId);
    }

    /**
     * The titles ("customer/folder") of the region chosen in the current kiosk.
     */
    public static String[] getTitles() {
        String[] titles = getTitles(getCurrentKiosk());
        return titles == null ? new String[0] : titles;
    }

    /**
     * The titles of the region chosen in the given kiosk, or null when there is no such kiosk or
     * region.
     */
    public static String[] getTitles(String kioskId) {
        int regionId = getRegionId(kioskId);
        JSONArray regions = regions(kioskId);
        for (int i = 0; i < regions.length(); i++) {
            if (regions.optJSONObject(i).optInt("id") == regionId) {
                return JSONHelper.toStringArray(regions.optJSONObject(i).optJSONArray("titles"));
            }
        }
        return null;
    }

    /**
     * The kiosk's regions; empty for an unknown kiosk.
     */
    public static JSONArray regions(String kioskId) {
        JSONObject kiosk = AppConfig.getInstance().getNavigation().getItem(kioskId);
        JSONArray regions = kiosk == null ? null : kiosk.optJSONArray("regions");
        return regions == null ? new JSONArray() : regions;
    }
}
