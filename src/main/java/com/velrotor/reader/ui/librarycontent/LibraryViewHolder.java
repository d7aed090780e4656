package com.velrotor.reader.ui.librarycontent;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import dk.zenlaren.android.reader.R;

/**
 * A library row with its download button, which pauses a running download and starts or resumes
 * any other.
 */
public class LibraryViewHolder extends RecyclerView.ViewHolder {

    public boolean mIsDownloading;
    public final Button mToggleDownloadButton;

    public LibraryViewHolder(View itemView) {
        super(itemView);
        mToggleDownloadButton = itemView.findViewById(R.id.toggle_download_button);
    }

    public void updateDownloadButton() {
        mToggleDownloadButton.setText(mIsDownloading ? R.string.pause_download : R.string.download);
    }
}
