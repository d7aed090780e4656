/*
 * Looks up the podcast module card's title and description views once, when the holder is made.
 * The fields are package-private, so PodcastModuleViewModel.bind, in the same package, sets their
 * text and colour.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

/**
 * The card of a podcast module.
 */
public class PodcastModuleViewHolder extends ViewHolder {
    final TextView title;
    final TextView description;

    public PodcastModuleViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.kiosk_podcast_module_title);
        description = itemView.findViewById(R.id.kiosk_podcast_module_description);
    }
}
