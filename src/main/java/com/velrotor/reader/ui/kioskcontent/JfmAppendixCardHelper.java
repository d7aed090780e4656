/*
 * Fills an appendix card's strip with one thumbnail per supplement, in the order of the list it is
 * given. The adapter reads that list at every bind, so the list must stay unchanged while the card
 * shows. Each thumbnail's tap opens its supplement at page 1 through the activity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;

import java.util.List;

/**
 * Binds an appendix card: a strip of the supplements' front pages with their dates; a tap opens the
 * supplement.
 */
public class JfmAppendixCardHelper {

    private final BaseActivity activity;
    private final List<ProvisionalKt.ProvisionalItem> appendixes;

    public JfmAppendixCardHelper(BaseActivity activity, List<ProvisionalKt.ProvisionalItem> appendixes) {
        this.activity = activity;
        this.appendixes = appendixes;
    }

    public void bind(AppendixCardViewHolder holder) {
        // A new layout manager and adapter are set on every bind, so a recycled card replaces the
        // previous card's strip.
        holder.editions.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.editions.setAdapter(new RecyclerView.Adapter<PageThumbViewHolder>() {
            @Override
            public PageThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PageThumbViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(PageThumbViewHolder thumb, int position) {
                ProvisionalKt.ProvisionalItem appendix = appendixes.get(position);
                // A supplement without front pages passes a null image. The date uses the shorter
                // pattern "d. MMM", where the front page card uses "d. MMMM yyyy".
                thumb.bind(appendix.getFrontPages().isEmpty() ? null : appendix.getFrontPages().get(0).getImageUrl(),
                        DateHelper.format(appendix.getPublicationDate(), "d. MMM"), v -> activity.openCatalog(appendix, null, false, 1));
            }

            @Override
            public int getItemCount() {
                // The strip has exactly as many thumbnails as the list has supplements; an empty
                // list shows an empty strip.
                return appendixes.size();
            }
        });
    }
}
