package com.velrotor.reader.base.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation config: a list of items, each with an "id" and a "type" ("kiosk", ...).
 */
public class Navigation {

    private final JSONArray items;

    public Navigation(JSONArray items) {
        this.items = items;
    }

    public List<JSONObject> getNavigationItems(String type) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && type.equals(item.optString("type"))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The item with this id, or null.
     */
    public JSONObject getItem(String id) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }
}
