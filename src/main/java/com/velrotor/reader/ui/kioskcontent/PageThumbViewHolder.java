/*
 * Inflates the page thumbnail layout into its parent and looks up the image and label once. bind
 * then loads the page image through Glide, sets the label and replaces the row's click listener,
 * so a reused holder never keeps an earlier page's tap.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.R;

/**
 * A small page in a strip: its image and a label; a tap opens it.
 */
public class PageThumbViewHolder extends ViewHolder {
    private final ImageView image;
    private final TextView label;

    PageThumbViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_page_thumb_item, parent, false));
        image = itemView.findViewById(R.id.kiosk_page_thumb_image);
        label = itemView.findViewById(R.id.kiosk_page_thumb_label);
    }

    void bind(String imageUrl, String text, View.OnClickListener onClick) {
        Glide.with(image).load(imageUrl).into(image);
        label.setText(text);
        itemView.setOnClickListener(onClick);
    }
}
