/*
 * Looks up the appendix card's title and its horizontal strip of editions once per inflated card,
 * so binding can reach them without searching the layout again.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

/**
 * The card of a title's supplements: its title and their front pages.
 */
public class AppendixCardViewHolder extends ViewHolder {
    private final TextView title;
    /**
     * Package-visible so JfmAppendixCardHelper can set the strip's layout manager and adapter.
     */
    final RecyclerView editions;

    public AppendixCardViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.kiosk_appendix_title);
        editions = itemView.findViewById(R.id.kiosk_appendix_editions);
    }

    public TextView getTitleView() {
        return title;
    }
}
