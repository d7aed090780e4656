/*
 * Shows a section's teasers as a horizontal row of top-image cards, top articles ahead of the rest
 * and each group in priority order. Only as many cards as suit the screen are shown, and each
 * card's width becomes an equal share of the row once the row is laid out.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import dk.zenlaren.android.reader.JfmApplication;
import dk.zenlaren.android.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionTeaserAdapter extends RecyclerView.Adapter<ViewHolder> {

    private ArrayList<Teaser> teasers = new ArrayList<>();
    private final TeaserCardBinder teaserBinder;

    public SectionTeaserAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem item,
                                List<Teaser> teasers) {

        // Teasers A (top), B and C (top) end up as A and C in priority order, followed by B.
        List<Teaser> topImageTeasers = new ArrayList<>();
        List<Teaser> teasersNotTopArticle = new ArrayList<>();
        for (Teaser teaser : teasers) {
            if (teaser.isTopArticle()) {
                topImageTeasers.add(teaser);
            } else {
                teasersNotTopArticle.add(teaser);
            }
        }
        Collections.sort(topImageTeasers, new Teaser.PriorityComparator());
        this.teasers.addAll(topImageTeasers);
        Collections.sort(teasersNotTopArticle, new Teaser.PriorityComparator());
        this.teasers.addAll(teasersNotTopArticle);

        teaserBinder = new TeaserCardBinder(activity, item);
    }

    @Override
    public int getItemCount() {
        // A phone shows 1 card and a tablet 3 in landscape or 2 in portrait, never more than there
        // are teasers; a landscape tablet with 2 teasers gets 2.
        int screenCount = JfmApplication.isPhone() ? 1 : (Screen.isLandscape() ? 3 : 2);
        return screenCount > teasers.size() ? teasers.size() : screenCount;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every holder from onCreateViewHolder is a TeaserTopImageViewHolder, so the check only
        // guards the cast.
        if (holder instanceof TeaserTopImageViewHolder) {
            teaserBinder.bind(teasers.get(position), (TeaserTopImageViewHolder) holder);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.teaser_item_top_image, parent, false);
        // Runs after the view is attached and laid out, and does nothing while there is no parent
        // or the parent's width isn't positive.
        itemView.post(new Runnable() { // fit item width to the column count
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (itemView.getParent() == null) {
                    return;
                }

                int totalListWith = ((ViewGroup) itemView.getParent()).getWidth();
                if (totalListWith <= 0) {
                    return;
                }

                // Each card gets the parent width divided by the item count, e.g. 900 px over 3
                // cards gives 300; the params are replaced only when that width differs.
                if (totalListWith / getItemCount() != layoutParams.width) {
                    layoutParams.width = totalListWith / getItemCount();
                    itemView.setLayoutParams(layoutParams);
                    itemView.removeCallbacks(this);
                }
            }
        });
        return new TeaserTopImageViewHolder(itemView);
    }

}
