package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The editions of a grid tab: a front page card (view type 4, with its sections' first pages) per
 * edition and, with month headers, a month header (view type 2) before the first edition of each
 * month.
 */
public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected final BaseActivity activity;
    protected final ArrayList<ProvisionalKt.ProvisionalItem> items = new ArrayList<>();
    private final List<Integer> rowTypes = new ArrayList<>();
    private final List<Integer> rowItems = new ArrayList<>();

    /**
     * withoutCurrent leaves the current edition (the content tab's) out of the grid.
     */
    public KioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> kioskList,
                            ProvisionalKt.ProvisionalItem current, boolean withoutCurrent, boolean monthHeaders) {
        this.activity = activity;
        for (ProvisionalKt.ProvisionalItem item : kioskList) {
            if (!withoutCurrent || current == null || item.getCatalog() != current.getCatalog()) {
                items.add(item);
            }
        }
        String month = null;
        for (int i = 0; i < items.size(); i++) {
            String itemMonth = DateHelper.format(items.get(i).getPublicationDate(), "MMMM yyyy");
            if (monthHeaders && !itemMonth.equals(month)) {
                rowTypes.add(2);
                rowItems.add(i);
                month = itemMonth;
            }
            rowTypes.add(4);
            rowItems.add(i);
        }
    }

    /**
     * The index in items of the edition at this position (for a month header, its first edition).
     */
    public int getItemIndex(int position) {
        return rowItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return rowTypes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_grid_month_header, parent, false));
        }
        return new FrontPageCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_phone_frontpage_with_sections, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProvisionalKt.ProvisionalItem item = items.get(getItemIndex(position));
        if (getItemViewType(position) == 2) {
            ((TextView) holder.itemView).setText(StringHelper.capitalize(DateHelper.format(item.getPublicationDate(), "MMMM yyyy")));
        } else {
            new FrontPageCardHelper(activity, item).bind((FrontPageCardViewHolder) holder, false);
            new SectionsCardHelper(activity, item).bind((FrontPageCardViewHolder) holder);
        }
    }
}
