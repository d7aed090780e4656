/*
 * Robolectric tests that drive the kiosk activity's region picker: the helpers show the picker tab
 * with all groups expanded, find a laid-out row by its first text and read group titles from the
 * picker's adapter. The tests click rows and checkboxes, then check the stored region, the
 * favourites kept both in Application.favoriteRegions and in the favourites DAO, the intent a
 * podcast row starts and what trackers receive. DAO changes reach the favourites list later, so
 * those checks go through await.
 */
package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.jfmfavorites.Favorit;
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.utilities.AbstractTracker;

import dk.zenlaren.android.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.server.KioskServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegionPickerTest extends KioskTestBase {

    /**
     * Assigned at the start of each test; picker, row and groups all read it, so none of them may
     * be called before launch.
     */
    private JfmKioskActivity kiosk;

    /** The picker tab, shown, with every group expanded. */
    private ExpandableListView picker() throws Exception {
        // Tab 0 holds the region picker; choosing a region moves the pager to tab 1, as the first
        // test checks.
        kiosk.viewPager.setCurrentItem(0);
        settle(5);
        ExpandableListView list = kiosk.getRegionPicker().getView().findViewById(R.id.regionpicker_expandablelistview);
        // Expanding every group makes each region a child view of the list, which row needs
        // because it searches only laid-out children.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            list.expandGroup(group);
        }
        settle(10);
        return list;
    }

    /** The shown row of the region with this title. */
    private View row(ExpandableListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when its first text equals the title, as with "Sydhavn Avis"; a title
            // with no laid-out row fails, listing the texts the list does show.
            if (texts(list.getChildAt(i)).get(0).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /**
     * Reads titles from the adapter rather than from views, so the result follows adapter order
     * whether or not a group is on screen.
     */
    private List<String> groups() {
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < kiosk.getRegionPicker().adapter.getGroupCount(); i++) {
            groups.add((String) kiosk.getRegionPicker().adapter.getGroup(i));
        }
        return groups;
    }

    @Test
    public void pickerListsTheGroupedRegionsWithImagesAndChoosingOneReloadsTheKiosk() throws Exception {
        kiosk = launch(new Intent()).get();
        ExpandableListView list = picker();
        assertEquals(List.of("Dagblade", "Ugeaviser", "Magasiner"), groups());
        List<String> dagblade = new ArrayList<>();
        for (int i = 0; i < kiosk.getRegionPicker().adapter.getChildrenCount(0); i++) {
            dagblade.add(kiosk.getRegionPicker().adapter.getChild(0, i).getTitle());
        }
        assertEquals(List.of("Nordby Dagblad", "Sydhavn Avis"), dagblade);
        assertEquals("Havemagasinet", kiosk.getRegionPicker().adapter.getChild(2, 0).getTitle());
        ImageView image = row(list, "Sydhavn Avis").findViewById(R.id.region_picker_item_imageview);
        // The image is filled in later, so the test waits for a drawable instead of checking at
        // once.
        await(() -> image.getDrawable() != null);

        row(list, "Sydhavn Avis").performClick();
        await(() -> kiosk.fragmentAdapter != null);
        // Sydhavn Avis is region 2; choosing it stores that id under "kiosk", loads editions for
        // customer sydhavn and sets the colour KioskServer.hex gives for it.
        assertEquals(2, UserConfig.getRegionId("kiosk"));
        assertEquals(KioskServer.hex("sydhavn"), kiosk.getIndicatorColor());
        assertEquals("sydhavn", kiosk.getEditions().get(0).getCustomer());
        assertEquals(1, kiosk.viewPager.getCurrentItem());
    }

    @Test
    public void checkboxesAddAndRemoveFavouritesAndAPodcastRowPlaysThePodcast() throws Exception {
        kiosk = launch(new Intent()).get();
        ((CheckBox) row(picker(), "Kystens Ugeavis").findViewById(R.id.favorite_checkbox_list)).performClick();
        // Kystens Ugeavis has id "3" and, as the only favourite, is first in the in-memory list at
        // once, while the DAO write is awaited.
        assertEquals("3", Application.favoriteRegions.get(0).getId());
        await(() -> Application.favoritDao.getAll().size() == 1);
        // A favourite is listed under the favourites only, so its group may go.
        assertEquals(List.of("Favoritter", "Dagblade", "Magasiner"), groups());

        // A podcast favourite stored elsewhere joins the favourites; its row plays the podcast.
        Application.favoritDao.insert(new Favorit("5", "Nordby Podcast", "KategoriGrafik_nordby_podcast.png", "podcast"));
        // The favourite goes in through the DAO only; the in-memory list picks it up later, hence
        // the wait for two entries.
        await(() -> Application.favoriteRegions.size() == 2);
        // Fetched again so the favourites group, which now holds the podcast, is expanded too.
        ExpandableListView list = picker();
        row(list, "Nordby Podcast").performClick();
        // A podcast row starts a view intent on its audio URL instead of selecting a region.
        Intent play = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://app.publisher.example/podcast/nordby/podcast.mp3", play.getDataString());

        // A toggle sends the podcast favourites to every registered tracker.
        List<List<String>> tracked = new CopyOnWriteArrayList<>();
        AbstractTracker tracker = new AbstractTracker() {
            @Override
            public void trackFavorites(List<String> ids) {
                tracked.add(ids);
            }
        };
        // The tracker list is shared by all tests, so this tracker is removed again at the end.
        TrackingUtilities.getInstance().addTracker(tracker);
        CheckBox inFavourites = row(list, "Kystens Ugeavis").findViewById(R.id.favorite_checkbox_list);
        assertTrue(inFavourites.isChecked());
        // Unchecking removes Kystens Ugeavis: DAO and list drop from two entries to one, the
        // podcast "5", which is then all the tracker receives.
        inFavourites.performClick();
        await(() -> Application.favoritDao.getAll().size() == 1);
        assertEquals("podcast", Application.favoriteRegions.get(0).getType());
        await(() -> tracked.equals(List.of(List.of("5"))));
        TrackingUtilities.getInstance().getTrackers().remove(tracker);
    }

    @Test
    public void podcastFavouritesStayWhenTheScreenStopsAndStartsAgain() throws Exception {
        ActivityController<JfmKioskActivity> screen = launch(new Intent());
        kiosk = screen.get();
        Application.favoritDao.insert(new Favorit("5", "Nordby Podcast", "KategoriGrafik_nordby_podcast.png", "podcast"));
        await(() -> Application.favoriteRegions.size() == 1);

        screen.pause().stop().restart().start().resume();
        settle(25);
        // Joining the ids gives "5" only when the podcast is held exactly once; a copy added on
        // restart would give "5,5".
        assertEquals("5", Application.favoriteRegions.stream().map(JfmRegion::getId).collect(Collectors.joining(",")));
        assertEquals("Favoritter", groups().get(0));
    }

    @Test
    public void favouritesNoLongerInTheConfigArePrunedButPodcastsKept() throws Exception {
        kiosk = launch(new Intent()).get();
        Application.favoritDao.insert(new Favorit("99", "Lukket Avis", "", "dagblade"));
        Application.favoritDao.insert(new Favorit("77", "Gammel Podcast", "", "podcast"));
        // Of the two stored favourites only the podcast reaches the in-memory list, so the wait is
        // for size one.
        await(() -> Application.favoriteRegions.size() == 1);
        // Two non-podcast regions are added straight to the list, giving it ids 77, 99 and 98.
        Application.favoriteRegions.add(new JfmRegion("99", "Lukket Avis", "", "dagblade"));
        Application.favoriteRegions.add(new JfmRegion("98", "Lukket Blad", "", "dagblade"));

        // Constructing the adapter alone prunes: the list drops 99 and 98 and keeps 77, and the
        // stored 99 is deleted from the DAO, leaving 77.
        new JfmRegionAdapter(kiosk, kiosk);
        assertEquals(1, Application.favoriteRegions.size());
        assertEquals("77", Application.favoriteRegions.get(0).getId());
        await(() -> Application.favoritDao.getAll().size() == 1);
        assertEquals("77", Application.favoritDao.getAll().get(0).getId());
    }
}
