package com.velrotor.reader.base.utils.android;

import org.json.JSONObject;

/**
 * A podcast module of the kiosk's first content tab, from the kiosk's "podcast_modules": its
 * title, description and the id of the podcast region it plays.
 */
public class PodcastModuleConfiguration {
    private final String title;
    private final String description;
    private final String podcastId;

    public PodcastModuleConfiguration(JSONObject config) {
        title = config.optString("title");
        description = config.optString("description");
        podcastId = config.optString("podcast_id");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPodcastId() {
        return podcastId;
    }
}
