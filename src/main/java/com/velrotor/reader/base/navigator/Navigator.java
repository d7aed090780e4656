package com.velrotor.reader.base.navigator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrotor.reader.base.utils.UserConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the app's screens from places without an activity of their own.
 */
public class Navigator {

    private final Context context;

    public Navigator(Context context) {
        this.context = context;
    }

    /**
     * Plays the podcast of the current kiosk's podcast region with this id: its "audio" file, in
     * the device's player. A region without audio opens nothing.
     */
    public void openPodcast(String id) {
        JSONArray regions = UserConfig.regions(UserConfig.getCurrentKiosk());
        for (int i = 0; i < regions.length(); i++) {
            JSONObject audio = regions.optJSONObject(i).optJSONObject("audio");
            if (regions.optJSONObject(i).optString("id").equals(id) && audio != null) {
                Uri uri = Uri.parse("https://app.publisher.example/podcast/" + audio.optString("directory") + "/" + audio.optString("file_name"));
                context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
