package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import android.graphics.Color;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.navigator.Navigator;

/**
 * A podcast module card's state: its title colour and the podcast it plays.
 */
public class PodcastModuleViewModel extends ViewModel {

    private String titleColor = "#000000";

    public void setTitleColor(String color) {
        titleColor = color;
    }

    /**
     * Shows the module in the card; a tap plays the podcast.
     */
    public void bind(String title, String description, String podcastId, PodcastModuleViewHolder holder) {
        holder.title.setText(title);
        holder.title.setTextColor(Color.parseColor(titleColor));
        holder.description.setText(description);
        holder.itemView.setOnClickListener(v -> new Navigator(Application.getAppContext()).openPodcast(podcastId));
    }
}
