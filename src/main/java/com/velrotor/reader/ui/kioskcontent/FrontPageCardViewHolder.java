package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

/**
 * The card of an edition's front page: the page, its date, a colour overlay and, in the layouts
 * with sections, the sections' first pages.
 */
public class FrontPageCardViewHolder extends ViewHolder {
    public final ImageView image;
    public final TextView date;
    public final View gradientOverlay;
    public final RecyclerView sectionsRecyclerView;

    public FrontPageCardViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.kiosk_frontpage_image);
        date = itemView.findViewById(R.id.kiosk_frontpage_date);
        gradientOverlay = itemView.findViewById(R.id.kiosk_frontpage_gradient);
        sectionsRecyclerView = itemView.findViewById(R.id.kiosk_frontpage_sections);
    }
}
