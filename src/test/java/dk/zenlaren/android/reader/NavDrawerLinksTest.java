package dk.zenlaren.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.ui.WebActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import dk.zenlaren.android.reader.layout.JFMNavDrawerItemWebLink;
import dk.zenlaren.android.reader.layout.NavDrawerItemWeb;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavDrawerLinksTest {

    /**
     * Marked as both class rule and rule, so the rule's evaluate runs once for the class, starting
     * the server, and once per test, mounting external storage.
     */
    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    private Activity activity;

    @Before
    public void openKiosk() {
        // setup() takes the activity through create, start and resume, so the layout set next sits
        // in a live window and its clicks can start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.kiosk_activity);
    }

    /**
     * Clicks the view and takes the next intent Robolectric recorded, which must name WebActivity;
     * a click that starts nothing yields null and fails at getComponent.
     */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void drawerLinksOpenTheWebScreenOnTheirUrlAndReportTheScreen() throws Exception {
        // The title text lives inside the drawer item, so it is looked up within the item's view
        // rather than the whole screen.
        TextView bonus = activity.findViewById(R.id.nav_drawer_readerbonus).findViewById(R.id.nav_drawer_item_title);
        assertEquals("Readerbonus", bonus.getText().toString());
        // The user's title is nordby/dagblad: no club of its own on the reader bonus site.
        assertEquals("https://www.readerbonus.example", tap(R.id.nav_drawer_readerbonus).getStringExtra("com.velrotor.reader.link"));

        // Unlike the bonus link, this one must also carry the page title as an extra.
        Intent service = tap(R.id.nav_drawer_customer_service);
        assertEquals("https://app.publisher.example/external/kundeservice.php?prefix=nordby&folder=dagblad",
                service.getStringExtra("com.velrotor.reader.link"));
        assertEquals("Kundeservice", service.getStringExtra("com.velrotor.reader.title"));
        DataLayer dataLayer = TagManager.getInstance(activity).getDataLayer();
        // The screen report reaches the data layer off the main thread, so the test waits for it,
        // idling the main looper, for up to ten seconds.
        KioskServerRule.await(() -> "Kundeservice".equals(dataLayer.get("screenName")));
    }

    @Test
    public void linkKeepsItsFirstUrlAndAddsTheStartTitleOutsideTheBonusSite() {
        // The attribute set stands in for XML inflation and gives the link its first URL.
        JFMNavDrawerItemWebLink link = new JFMNavDrawerItemWebLink(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.url, "https://shop.example/club").build());
        // Neither a second URL nor null may replace the URL from the attributes, and a null title
        // must fall back to the start title checked next.
        link.setUrl("https://other.example");
        link.setUrl(null);
        link.setTitle(null);
        assertEquals("Kiosk", ((TextView) link.findViewById(R.id.nav_drawer_item_title)).getText().toString());
        // The link is outside the bonus site, so the prefix and folder parameters are expected on
        // it.
        link.openItem();
        assertEquals("https://shop.example/club?prefix=nordby&folder=dagblad",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.velrotor.reader.link"));
    }

    @Test
    public void untitledWebItemPassesOnlyItsUrl() {
        // Without a title attribute the item must start the web screen with the link only, so the
        // title extra is null.
        NavDrawerItemWeb item = new NavDrawerItemWeb(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.url, "https://shop.example/page").build());
        item.openItem();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/page?prefix=nordby&folder=dagblad", started.getStringExtra("com.velrotor.reader.link"));
        assertNull(started.getStringExtra("com.velrotor.reader.title"));
    }
}
