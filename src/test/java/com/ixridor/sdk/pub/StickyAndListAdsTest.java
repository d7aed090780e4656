/*
 * Checks two publisher views. AdformRecyclerViewAdapter wraps a list adapter and places AdInlineLW
 * slots among its rows; the tests cover item counts, ad positions, and the mapping between list
 * positions and the wrapped adapter's positions. AdHesion keeps an inline ad at the bottom of its
 * parent and, with hide-on-swipe on, moves it off screen after a swipe and back again later.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.TestAdApplication;
import com.ixridor.sdk.pub.adapters.AdformRecyclerViewAdParams;
import com.ixridor.sdk.pub.adapters.AdformRecyclerViewAdapter;
import com.ixridor.sdk.pub.views.AdHesion;
import com.ixridor.sdk.pub.views.AdInlineLW;
import com.ixridor.sdk.utils.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class StickyAndListAdsTest {

    /**
     * Built as a field, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Wraps the given number of text rows, with an ad every given number of slots, tag 9 and size
     * 320x50.
     */
    private static AdformRecyclerViewAdapter wrap(int items, int every) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return items;
            }
        };
        return new AdformRecyclerViewAdapter(rows, 9, new AdSize(320, 50), new AdformRecyclerViewAdParams(every));
    }

    @Test
    public void listShowsAnAdEveryNthRow() {
        AdformRecyclerViewAdapter adapter = wrap(4, 3);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // For every 3 the expected values fit this layout: row 0, row 1, ad, row 2, row 3, ad, so
        // four rows make six items.
        assertEquals(6, adapter.getItemCount());

        // Position 5 is an ad slot, and its holder's view holds an AdInlineLW set to the adapter's
        // tag 9.
        RecyclerView.ViewHolder ad = adapter.onCreateViewHolder(list, adapter.getItemViewType(5));
        AdInlineLW adView = (AdInlineLW) ((ViewGroup) ad.itemView).getChildAt(0);
        assertEquals(9, adView.getMasterTagId());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(3));
        // Binding list position 3 binds row 2 of the wrapped adapter, since one ad comes before
        // it.
        adapter.onBindViewHolder(row, 3);
        assertEquals("row 2", ((TextView) row.itemView).getText().toString());
    }

    @Test
    public void listPositionsSkipTheAdSlots() {
        AdformRecyclerViewAdapter every3 = wrap(5, 3);
        // With five rows the ads sit at positions 2 and 5, giving 7 items, and row 4 sits at list
        // position 6.
        assertEquals(7, every3.getItemCount());
        assertTrue(every3.isAdAt(5));
        assertFalse(every3.isAdAt(6));
        assertEquals(4, every3.getOriginalPosition(6));
        assertEquals(6, every3.getRealPosition(4));
        AdformRecyclerViewAdapter every2 = wrap(4, 2);
        // Every 2 with four rows alternates row and ad, giving 8 items, and row 3 lands at
        // position 6.
        assertEquals(8, every2.getItemCount());
        assertEquals(6, every2.getRealPosition(3));
    }

    @Test
    public void stickyBannerSitsAtTheBottomAndSwipesAwayForAWhile() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdHesion hesion = new AdHesion(activity);
        hesion.setHideOnSwipe(true);
        root.addView(hesion);
        View inline = hesion.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inline.getLayoutParams();
        // The inline child must be pinned to the parent's bottom edge.
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        // As an ad shown in it would: visible and 100 px high.
        inline.setVisibility(View.VISIBLE);
        params.height = 100;
        inline.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();

        // A 110 px upward drag, from y 500 to 390, passed in as the scroll distance.
        hesion.onScroll(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 390, 0), 0, 110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second later the ad is pushed down by its full 100 px height.
        assertEquals(-100, params.bottomMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 3 s in all, it is back in place.
        assertEquals(0, params.bottomMargin);
    }
}
