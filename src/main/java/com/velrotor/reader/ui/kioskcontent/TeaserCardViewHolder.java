package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

/**
 * A card with an article teaser.
 */
public class TeaserCardViewHolder extends ViewHolder {
    public TeaserCardViewHolder(View itemView) {
        super(itemView);
    }
}
