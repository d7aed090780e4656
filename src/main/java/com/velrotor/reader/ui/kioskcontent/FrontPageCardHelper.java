package com.velrotor.reader.ui.kioskcontent;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;

/**
 * Binds an edition's front page card: page 1, the publication date, and a tap opens the edition.
 */
public class FrontPageCardHelper {

    protected final BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem item;

    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * hitMax: the card is as high as it may be, so the page is fitted into it; otherwise the card
     * takes the page's height.
     */
    public void bind(FrontPageCardViewHolder holder, boolean hitMax) {
        holder.image.setAdjustViewBounds(!hitMax);
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!item.getFrontPages().isEmpty()) {
            Glide.with(activity).load(item.getFrontPages().get(0).getImageUrl()).into(holder.image);
        }
        if (holder.date != null) {
            holder.date.setText(DateHelper.format(item.getPublicationDate(), "d. MMMM yyyy"));
        }
        holder.itemView.setOnClickListener(v -> activity.openCatalog(item, null, false, 1));
    }
}
