/*
 * Robolectric tests of the kiosk screen as a whole: the tabs built from the kiosk config, the
 * region chosen from a liveNewsURL extra, the favourite checkbox, and the first-start intro.
 * Several tests launch the activity twice in a row. Between launches, state is shared through
 * UserConfig's region id, Application.favoriteRegions, Application.favoritDao and
 * ReaderPreferenceUtilities flags. The second launch checks what the first left behind.
 */
package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.WebActivity;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmKioskWebFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubs.server.KioskServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskScreenTest extends KioskTestBase {

    @Test
    public void launcherShowsTheConfigTabsWithTheRegionsHeaderAndColour() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();

        // The live tab comes in for a live customer (nordby, the first region's).
        assertEquals(List.of("Vælg avis", "Avis", "Aktuelt", "Arkiv"), texts(kiosk.tabLayout));
        // The pager opens on the "Avis" tab at index 1.
        assertEquals(1, kiosk.viewPager.getCurrentItem());
        assertEquals("nordby", kiosk.getEditions().get(0).getCustomer());
        // The indicator colour is the hex value the server holds for the region's customer.
        assertEquals(KioskServer.hex("nordby"), kiosk.getIndicatorColor());
        ImageView header = kiosk.findViewById(R.id.header_image);
        // The header image loads asynchronously, so its drawable is awaited.
        await(() -> header.getDrawable() != null);
        assertEquals(View.VISIBLE, kiosk.favoriteCheckbox.getVisibility());
        assertFalse(kiosk.favoriteCheckbox.isChecked());
    }

    @Test
    public void aType5TabMovesUpOneAndTheLiveTabIsBuiltForARegionTheConfigNoLongerHas() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        JSONObject config = kiosk.kioskConfig();
        JSONArray tabs = config.getJSONArray("tabs");
        // The config's tabs are swapped in place, and the finally block restores the original
        // array even if building the adapter throws.
        config.put("tabs", new JSONArray("[{\"type\":0},{\"type\":1},{\"type\":5},{\"type\":2}]"));
        try {
            JfmKioskPagerAdapter adapter = new JfmKioskPagerAdapter(kiosk.getSupportFragmentManager(), new KioskActivity.KioskFragmentPagerAdapterArguments(), kiosk);
            // Four configured tabs give five pager types: the adapter inserts type 6 right after
            // type 5.
            assertEquals(List.of(0, 1, 5, 6, 2), adapter.pagerTypes);
        } finally {
            config.put("tabs", tabs);
        }

        // Region 99 is set for the kiosk, and item 2 is still a web fragment.
        UserConfig.setRegionId("kiosk", 99);
        assertTrue(kiosk.fragmentAdapter.getItem(2) instanceof JfmKioskWebFragment);
        // A start without a current region shows no tabs and has no favourite to toggle.
        Application.favoriteRegions.add(new JfmRegion("3", "Kystens Ugeavis", "", "ugeaviser"));
        JfmKioskActivity again = Robolectric.buildActivity(JfmKioskActivity.class).setup().get();
        again.favoriteCheckbox.performClick();
        assertFalse(again.favoriteCheckbox.isChecked());
    }

    @Test
    public void favouriteCheckboxTogglesAndLastsAcrossStarts() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        kiosk.favoriteCheckbox.performClick();
        assertTrue(kiosk.favoriteCheckbox.isChecked());
        // The favourite is written to the database asynchronously, so the row count is awaited.
        await(() -> Application.favoritDao.getAll().size() == 1);
        assertEquals("Nordby Dagblad", Application.favoritDao.getAll().get(0).getTitle());
        assertEquals("KategoriGrafik_nordby_dagblad.png", Application.favoritDao.getAll().get(0).getImage());

        // A new start reads the favourites from the database.
        Application.favoriteRegions = new ArrayList<>();
        RuntimeEnvironment.getApplication().onCreate();
        JfmKioskActivity again = launch(new Intent()).get();
        assertTrue(again.favoriteCheckbox.isChecked());

        again.favoriteCheckbox.performClick();
        assertFalse(again.favoriteCheckbox.isChecked());
        // Unchecking empties the in-memory list at once, while the database row is removed later
        // and is therefore awaited.
        assertTrue(Application.favoriteRegions.isEmpty());
        await(() -> Application.favoritDao.getAll().isEmpty());
    }

    @Test
    public void liveNewsUrlPreselectsTheRegionOfItsTitle() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent().putExtra("liveNewsURL",
                "https://live.publisher.example/?title=kysten/ugeavis&url=https://live.publisher.example/kysten")).get();

        // The title in the URL selects region 3 for the kiosk.
        assertEquals(3, UserConfig.getRegionId("kiosk"));
        assertEquals("kysten", kiosk.getEditions().get(0).getCustomer());
        assertEquals(KioskServer.hex("kysten"), kiosk.getIndicatorColor());
        // This region gets no "Aktuelt" tab.
        assertEquals(List.of("Vælg avis", "Avis", "Arkiv"), texts(kiosk.tabLayout));
    }

    @Test
    public void firstStartOpensTheIntroOnceAndAChosenLiveTabIsShown() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        // Settling gives the first start time to open the intro.
        settle(20);
        Intent intro = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intro.getComponent().getClassName());
        // The first start records the is_not_first key, so the later launch does not open the
        // intro.
        assertTrue(ReaderPreferenceUtilities.hasKey("is_not_first"));

        // With live_tab_chosen set, the second launch starts no activity, opens on index 2 with
        // tab type 6, and hides the favourite checkbox.
        ReaderPreferenceUtilities.setBoolean("live_tab_chosen", true);
        JfmKioskActivity again = launch(new Intent()).get();
        settle(20);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(2, again.viewPager.getCurrentItem());
        assertEquals(Integer.valueOf(6), again.getSelectedTabType());
        assertEquals(View.GONE, again.favoriteCheckbox.getVisibility());
    }
}
