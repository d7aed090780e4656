/*
 * Robolectric tests of the archive grid tab (pager page 3) and of how many columns the kiosk's
 * lists use on each screen configuration. grid() selects page 3, settles, and returns the grid
 * fragment's RecyclerView. The tests compare its adapter with the kiosk's editions grouped under
 * month headers, and read span counts and span sizes from the GridLayoutManager under the default,
 * land and sw800dp-land qualifiers. One test taps an edition and follows the download into the
 * page screen.
 */
package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixridor.sdk.network.NetworkSettings;

import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.StringHelper;

import com.velrotor.reader.OpenOrStartDownloadTask;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmKioskGridFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GridTabTest extends KioskTestBase {

    /** The grid tab (Arkiv), shown. */
    private static RecyclerView grid(JfmKioskActivity kiosk) throws Exception {
        // Selecting page 3 and settling lets the pager create and lay out the grid fragment before
        // the fragments are searched.
        kiosk.viewPager.setCurrentItem(3);
        settle(10);
        for (Fragment fragment : kiosk.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JfmKioskGridFragment) {
                return fragment.getView().findViewById(R.id.kiosk_grid_recycler_view);
            }
        }
        throw new AssertionError("no grid tab");
    }

    @Test
    public void gridTabListsTheEditionsUnderTheirMonthsWithTheirFrontPagesAndDates() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        RecyclerView grid = grid(kiosk);
        List<ProvisionalKt.ProvisionalItem> editions = kiosk.getEditions();
        // The LinkedHashSet keeps each month once, in first-seen order. Its size is the number of
        // header rows, and its first entry is the header expected at position 0. For example, five
        // editions over two months give 5 + 2 = 7 adapter items.
        Set<String> months = new LinkedHashSet<>();
        for (ProvisionalKt.ProvisionalItem edition : editions) {
            months.add(DateHelper.format(edition.getPublicationDate(), "MMMM yyyy"));
        }

        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // On the default screen size the kiosk reports the device type "phone" in the network
        // settings' custom data.
        assertEquals("phone", NetworkSettings.getCustomData().get("device_type"));
        assertEquals(editions.size() + months.size(), grid.getAdapter().getItemCount());
        // Position 0 is a month header (view type 2) spanning both columns, while position 1 is an
        // edition taking a single column.
        assertEquals(2, grid.getAdapter().getItemViewType(0));
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        assertEquals(StringHelper.capitalize(months.iterator().next()), ((TextView) grid.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        TextView date = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.kiosk_frontpage_date);
        assertEquals(StringHelper.capitalize(DateHelper.format(editions.get(0).getPublicationDate(), "EEE d. MMM")), date.getText().toString());

        // A tap on yesterday's edition downloads it for the signed-in user and opens its pages.
        int yesterday = grid.getAdapter().getItemViewType(2) == 4 ? 2 : 3;
        kiosk.userPrefs.setUsername("test@zenlaren.example");
        kiosk.userPrefs.setPassword("kiosk");
        shadowOf(kiosk).clearNextStartedActivities();
        // Credentials and cleared activity starts, set just above, make the tap download as a
        // signed-in user and let the peek see only this start.
        grid.findViewHolderForAdapterPosition(yesterday).itemView.performClick();
        await(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        await(() -> !OpenOrStartDownloadTask.Companion.getJob().isActive());
        Intent pages = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), pages.getComponent().getClassName());
        // The page screen opens on the second edition's catalog at page 1.
        assertEquals(editions.get(1).getCatalog(), pages.getIntExtra("extra_catalog_id", 0));
        assertEquals(1, pages.getIntExtra("extra_page", 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapePhoneShowsThreeColumnsAndMonthHeadersSpanThemAll() throws Exception {
        RecyclerView grid = grid(launch(new Intent()).get());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // A landscape phone gets three columns, and the header at position 0 spans all three.
        assertEquals(3, layout.getSpanCount());
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(0));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void aLandscapeTabletShowsFourGridColumnsTwoContentColumnsAndTellsTheAdsItIsATablet() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        // An sw800dp landscape configuration reports the device type "tablet".
        assertEquals("tablet", NetworkSettings.getCustomData().get("device_type"));
        RecyclerView content = null;
        // The content list is read without waiting for its adapter, because only its layout
        // manager is checked: a staggered grid with two spans.
        for (Fragment fragment : kiosk.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JfmKioskContentFragment) {
                content = fragment.getView().findViewById(R.id.kiosk_content_recycler_view);
            }
        }
        assertEquals(2, ((StaggeredGridLayoutManager) content.getLayoutManager()).getSpanCount());
        // content is reassigned inside the loop, so the lambda needs this separate local that is
        // never reassigned.
        RecyclerView cards = content;
        await(() -> cards.findViewHolderForAdapterPosition(0) != null);
        // The grid tab is opened after the content cards exist, and it uses four columns.
        assertEquals(4, ((GridLayoutManager) grid(kiosk).getLayoutManager()).getSpanCount());
    }
}
