/*
 * setViewPager builds one equal-width TextView per adapter page inside TabStrip, wires each tap to
 * setCurrentItem and listens for page scrolling. The scroll callback stores the page at the left
 * edge and the fraction of the way to the next page. TabStrip's onDraw uses these to slide a 3dp
 * bar between the two tabs' edges. The pager must already have its adapter, because the count and
 * titles are read once here.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip over a ViewPager: one title per page, a tap selects the page, and a bar in the
 * indicator colour marks the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width so the weighted tabs share it; if the
        // tabs need more room, the strip scrolls.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The colours of the selected tab's bar, one per tab position and repeated when there are more
     * tabs than colours.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The varargs array is stored as given, not copied, and the redraw applies the new colours
        // at once.
        strip.colors = colors;
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears the tabs built for an earlier pager before adding this pager's tabs.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setSingleLine();
            tab.setTextColor(Color.DKGRAY);
            tab.setPadding(dp(4), dp(12), dp(4), dp(12));
            // A final copy of i, because the lambda cannot capture the loop variable.
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The position is the page at the left edge and offset runs from 0 toward 1 as the
                // next page comes in. Halfway from page 1 to page 2 gives selected 1 and offset
                // 0.5.
                strip.selected = position;
                strip.offset = offset;
                strip.invalidate();
            }
        });
        // Marks the current page before any scroll callback arrives, so the first draw already
        // shows the bar on it.
        strip.selected = pager.getCurrentItem();
    }

    private int dp(int value) {
        // Rounds to whole pixels; at density 2.0, dp(3) is 6 and dp(12) is 24.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int[] colors = {Color.DKGRAY};
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // getChildAt gives null for a position with no tab, for example before setViewPager
            // has added any tabs; then no bar is drawn.
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selected + 1);
            if (next != null && offset > 0) {
                // Linear blend toward the next tab: a tab spanning 100–200 and a next tab spanning
                // 200–300, at offset 0.5, give a bar from 150 to 250.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // The colour follows the left-edge tab even during a slide; with 2 colours, tab 3 uses
            // colors[3 % 2], which is colors[1].
            paint.setColor(colors[selected % colors.length]);
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), paint);
        }
    }
}
