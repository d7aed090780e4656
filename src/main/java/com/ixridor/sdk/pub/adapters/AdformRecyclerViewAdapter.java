package com.ixridor.sdk.pub.adapters;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.pub.views.AdInlineLW;
import com.ixridor.sdk.pub.views.AdRecyclerViewItemBuilder;
import com.ixridor.sdk.utils.AdSize;

/**
 * Adform recyclerView adapter, wraps user's adapter and injects ad views inside a recyclerView
 * every N-th position.
 */
public class AdformRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for ad slots. The wrapped adapter must not use -145 as a view type of its own, or
     * its rows would be built as ads.
     */
    public static final int AD_ITEM = -145;
    private final RecyclerView.Adapter mOriginalAdapter;
    private final int mMasterTag;
    private final AdSize mAdSize;
    private final AdformRecyclerViewAdParams mShowAdParams;
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver;

    /**
     * Creates an instance of Adform Adapter
     * @param adapter user defined adapter that is passed to recyclerView
     * @param masterTag master tag id
     * @param adSize size of the banner ad
     * @param showAdParams a set up ad params used to customize the view and logic of the adapter
     */
    public AdformRecyclerViewAdapter(RecyclerView.Adapter adapter, int masterTag, AdSize adSize, AdformRecyclerViewAdParams showAdParams) {

        if (adapter == null) {
            throw new IllegalArgumentException("adapter can not be null");
        }

        if (showAdParams == null) {
            throw new IllegalArgumentException("showAdParams can not be null");
        }

        // The count and position formulas divide by this value less one, so one would throw
        // ArithmeticException. Lower values are refused as well.
        if (showAdParams.showAdEveryNTime() <= 1) {
            throw new IllegalStateException("show ad every value should be bigger than 1");
        }

        mOriginalAdapter = adapter;
        mMasterTag = masterTag;
        mAdSize = adSize;
        mShowAdParams = showAdParams;
        // Forwards change events of the wrapped adapter. Only range changes are mapped. Inserts,
        // moves and removals shift every later ad slot, so they refresh the whole list.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Both ends are mapped to real positions, so ad slots inside the range are
                // refreshed too. With N = 3, start 1 and count 3 map to real 1 through 4, a count
                // of 4 that includes the ad at 2.
                int endRealPosition = getRealPosition(positionStart + itemCount - 1);
                int startRealPosition = getRealPosition(positionStart);

                notifyItemRangeChanged(startRealPosition, endRealPosition - startRealPosition + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        };

        mOriginalAdapter.registerAdapterDataObserver(mAdapterDataObserver);

    }

    private RelativeLayout.LayoutParams createAdLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {

        // Every N-th slot is an ad, so one ad follows each full N - 1 items of the wrapped adapter.
        // With N = 3, 4 items give 2 ads.
        int showAdNTimes = (mOriginalAdapter.getItemCount() / (mShowAdParams.showAdEveryNTime() - 1));

        return mOriginalAdapter.getItemCount() + showAdNTimes;
    }

    @Override
    public long getItemId(int position) {
        // Ad slots never have an id. Ids are forwarded only when the wrapped adapter has stable
        // ids.
        if (!mOriginalAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        }

        if (isAdAt(position)) {
            return RecyclerView.NO_ID;
        }

        return mOriginalAdapter.getItemId(getOriginalPosition(position));
    }

    @Override
    public int getItemViewType(int position) {

        if (isAdAt(position)) {
            return AD_ITEM;
        }

        int originalPosition = getOriginalPosition(position);

        return mOriginalAdapter.getItemViewType(originalPosition);
    }

    /** Return original adapter position for real item position
     * @param position     recyclerView position with inserted ad views
     * @return  original adapter position without inserted ads */
    public int getOriginalPosition(int position) {
        // Each earlier ad slot shifts content back by one. With N = 3, real 4 maps to original 3
        // and real 6 to original 4.
        int offset = position / mShowAdParams.showAdEveryNTime();
        return position - offset;
    }

    /** Reflect original adapter position with inserted ads */
    public int getRealPosition(int position) {
        // Inverse of getOriginalPosition: one ad precedes each full N - 1 items. With N = 3,
        // original 2 gives 2 / 2 = 1, so real 3. Original 4 gives 4 / 2 = 2, so real 6.
        int offset = position / (mShowAdParams.showAdEveryNTime() - 1);
        return position + offset;

    }

    /** Return true if position is show ad position */
    public boolean isAdAt(int position) {

        // Ads sit at every N-th slot counted from one. With N = 3 those are positions 2, 5 and 8.
        int pageCounter = position + 1;

        return pageCounter % mShowAdParams.showAdEveryNTime() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows bind nothing here. Their ad view is built once in onCreateViewHolder.
        if (isAdAt(position)) {
            AdformViewHolder adHolder = (AdformViewHolder) holder;
        } else {
            int originalPosition = getOriginalPosition(position);
            mOriginalAdapter.onBindViewHolder(holder, originalPosition);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_ITEM) {
            RelativeLayout adContainer = new RelativeLayout(parent.getContext());
            adContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //create ad view
            AdInlineLW adView = AdRecyclerViewItemBuilder.init(parent.getContext(), mMasterTag, mAdSize, false);

            RelativeLayout.LayoutParams adParams = mShowAdParams.createAdRelativeLayoutParams();
            // Falls back to wrap_content on both axes when the params give no layout.
            adContainer.addView(adView, adParams == null ? createAdLayoutParams() : adParams);

            return new AdformViewHolder(adContainer);
        }

        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // AdformViewHolder instances are handled by the base class. All other holders came from
        // the wrapped adapter and go back to it.
        if (holder instanceof AdformViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return mOriginalAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            mOriginalAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            mOriginalAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewRecycled(holder);
        } else {
            mOriginalAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {

        super.setHasStableIds(hasStableIds);
        // Changing stable ids throws IllegalStateException while observers are registered, so this
        // adapter's own observer is removed around the change on the wrapped adapter. The super
        // call is bound by the same rule for observers on this adapter.
        mOriginalAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        mOriginalAdapter.setHasStableIds(hasStableIds);
        mOriginalAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    public class AdformViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mAdContainer;

        public AdformViewHolder(RelativeLayout adContainer) {
            super(adContainer);
            mAdContainer = adContainer;
        }
    }


}
