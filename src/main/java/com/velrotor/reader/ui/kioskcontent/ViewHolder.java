/*
 * Base holder for the kiosk cards; it only hands the row view to RecyclerView.ViewHolder.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A card of the kiosk.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
