package com.ixridor.sdk.pub.adapters;

import android.widget.RelativeLayout;

/**
 * How an {@link AdformRecyclerViewAdapter} places ads: every N-th row is an ad, centred in its row.
 */
public class AdformRecyclerViewAdParams {

    private final int showAdEveryNTime;

    /**
     * @param showAdEveryNTime every this many rows one is an ad (above 1)
     */
    public AdformRecyclerViewAdParams(int showAdEveryNTime) {
        this.showAdEveryNTime = showAdEveryNTime;
    }

    public int showAdEveryNTime() {
        return showAdEveryNTime;
    }

    /** Layout of the ad view in its row; null wraps it. */
    public RelativeLayout.LayoutParams createAdRelativeLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return params;
    }
}
