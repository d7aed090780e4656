/*
 * Robolectric tests of the kiosk's content tab, built on the shared launch, await, settle and
 * texts helpers. Each test launches the kiosk, fetches the content RecyclerView through
 * contentList, reads its item view types, then pulls cards with card() and checks their texts,
 * click listeners and what a click starts. card() scrolls first because RecyclerView only has view
 * holders for laid-out positions. One test follows a teaser click through the edition download
 * into the article screen. The last test skips the list and binds teasers straight into inflated
 * holders through TeaserCardBinder.
 */
package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import com.velrotor.reader.OpenOrStartDownloadTask;

import dk.zenlaren.android.reader.KioskServerRule;
import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.TeaserCardBinder;
import dk.zenlaren.android.reader.ui.kioskcontent.TeaserTopImageViewHolder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentTabTest extends KioskTestBase {

    /** The kiosk's content tab, once its teasers are loaded. */
    private static RecyclerView contentList(JfmKioskActivity kiosk) throws Exception {
        // Takes the first content fragment among all fragments the activity holds. The adapter is
        // awaited because the teasers arrive asynchronously after the fragment's view exists, so
        // getAdapter can still be null right after launch.
        for (Fragment fragment : kiosk.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JfmKioskContentFragment) {
                RecyclerView list = fragment.getView().findViewById(R.id.kiosk_content_recycler_view);
                await(() -> list.getAdapter() != null);
                return list;
            }
        }
        // Reached only when no content fragment is attached, which fails the calling test.
        throw new AssertionError("no content tab");
    }

    /** The card at this position, scrolled into view. */
    private static ViewHolder card(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        // Without the scroll, a card below the screen would never appear and await would time out
        // after 30 s.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads the view type of every position from 0 to itemCount-1, so one assertEquals can check
     * the whole list shape. An empty adapter gives an empty list.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    @Test
    public void contentTabShowsTheFrontPageSectionsAndTeasersAndATeaserOpensItsArticle() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent().putExtra("liveNewsURL", "https://live.publisher.example/?title=havemag/magasin")).get();
        RecyclerView list = contentList(kiosk);
        // The first edition the kiosk lists. Its publication date and catalog build the expected
        // teaser headline and article reference below.
        ProvisionalKt.ProvisionalItem edition = kiosk.getEditions().get(0);

        // Front page with its sections, the podcast module of the first tab, one card per section.
        assertEquals(List.of(12, 20, 21, 21, 21), types(list));
        // Position 3 is a section card and must be clickable. The card at position 2 must have no
        // click listener.
        ViewHolder section = card(list, 3);
        assertEquals("Sektion 2", ((TextView) section.itemView.findViewById(R.id.kiosk_section_teaser_card_title)).getText().toString());
        assertTrue(section.itemView.hasOnClickListeners());
        assertFalse(card(list, 2).itemView.hasOnClickListeners());
        assertEquals(List.of("Nordby Podcast", "Ugens nyheder fra Nordby"), texts(card(list, 1).itemView));

        // A section card holds its own nested RecyclerView of teasers, and card() works on it as
        // well because it uses only RecyclerView methods.
        RecyclerView teasers = section.itemView.findViewById(R.id.section_teaser_recycler_view);
        assertEquals(1, teasers.getAdapter().getItemCount());
        ViewHolder teaser = card(teasers, 0);
        // Formatting the edition's own date makes the expected headline follow whichever edition
        // the server lists first.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(edition.getPublicationDate());
        List<String> shown = texts(teaser.itemView);
        // Only indices 0, 1 and 4 of the teaser's texts are compared exactly here. Index 3, the
        // body, is compared after trimming, and index 2 is not checked.
        assertEquals(List.of("Sport", "havemag/magasin " + date + ": nyhed 1 i sektion 2", "Side 9"), List.of(shown.get(0), shown.get(1), shown.get(4)));
        assertEquals("Artikel 1 fra side 9.", shown.get(3).trim());
        ImageView image = teaser.itemView.findViewById(R.id.article_image);
        // The image loads asynchronously, so its drawable is awaited rather than asserted at once.
        await(() -> image.getDrawable() != null);

        // The edition is not on the device: a signed-in user's click downloads it and opens the article.
        kiosk.userPrefs.setUsername("test@zenlaren.example");
        kiosk.userPrefs.setPassword("kiosk");
        // Clearing earlier started activities, such as the first-start intro, makes the peek and
        // get below see only what the click started.
        shadowOf(kiosk).clearNextStartedActivities();
        teaser.itemView.findViewById(R.id.article_teaser).performClick();
        await(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        // By the time any activity has started, the article must already be ready in the catalog
        // database. Its reference is the edition's catalog wrapped as art-<catalog>-2-1, the same
        // value later expected in the intent.
        assertTrue(DatabaseHelper.getInstance().getCatalog("havemag", edition.getCatalog()).isReady("art-" + edition.getCatalog() + "-2-1"));
        // Waiting for the download job to end keeps it from running into the next test.
        await(() -> !OpenOrStartDownloadTask.Companion.getJob().isActive());
        Intent article = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art-" + edition.getCatalog() + "-2-1", article.getStringExtra("extra_article_ref"));
        // The article screen receives the kiosk's indicator colour as its custom colour extra.
        assertEquals(kiosk.getIndicatorColor(), article.getStringExtra("extra_custom_color"));
    }

    @Test
    public void aPodcastCardBindsForARegionTitleWithoutSlash() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        RecyclerView list = contentList(kiosk);
        ViewHolder podcast = card(list, 1);
        // The titles array is the activity's live config, edited in place so that rebinding
        // position 1 sees a title without a slash. The finally block puts the original value back
        // even if binding throws.
        JSONArray titles = kiosk.currentNavConfig().getJSONArray("titles");
        titles.put(0, "nordby");
        try {
            ((JfmKioskContentAdapter) list.getAdapter()).onBindViewHolder(podcast, 1);
        } finally {
            titles.put(0, "nordby/dagblad");
        }
        // The podcast card shows the same two texts as with the slashed title, so its binding does
        // not depend on the slash.
        assertEquals(List.of("Nordby Podcast", "Ugens nyheder fra Nordby"), texts(podcast.itemView));
    }

    @Test
    public void aFingerPullsTheListPastItsTop() throws Exception {
        RecyclerView list = contentList(launch(new Intent()).get());
        await(() -> list.getChildCount() > 0);
        // Drags down by half the list's height from its top edge. The settle lets the list spring
        // back, after which it can no longer scroll further up.
        KioskServerRule.drag(list, 0, list.getHeight() / 2f);
        settle(10);
        assertFalse(list.canScrollVertically(-1));
    }

    @Test
    public void aRegionsAppendixCardListsTheEditionsOfItsTitles() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent().putExtra("liveNewsURL", "https://live.publisher.example/?title=sydhavn/avis")).get();
        RecyclerView list = contentList(kiosk);

        // For this title one more item follows the section cards: view type 18 at position 5, the
        // appendix card.
        assertEquals(List.of(12, 20, 21, 21, 21, 18), types(list));
        ViewHolder appendix = card(list, 5);
        assertEquals("Weekend", ((TextView) appendix.itemView.findViewById(R.id.kiosk_appendix_title)).getText().toString());
        RecyclerView editions = appendix.itemView.findViewById(R.id.kiosk_appendix_editions);
        // The appendix's nested list holds one item per edition the kiosk reports for the weekend
        // title.
        assertEquals(kiosk.getEditions("sydhavn/weekend").size(), editions.getAdapter().getItemCount());
    }

    @Test
    public void longTeaserTextsAreCutAndReadTeasersAreDimmed() throws Exception {
        JfmKioskActivity kiosk = launch(new Intent()).get();
        // The binder fills holders inflated straight from the layout, so teaser binding is tested
        // without any RecyclerView.
        TeaserCardBinder binder = new TeaserCardBinder(kiosk, kiosk.getEditions().get(0));
        Gson gson = new Gson();
        // A body of 1300 characters wrapped in paragraph markup. After binding, the shown text is
        // 1199 characters long, so long bodies are cut.
        String text = "<p>" + "x".repeat(1300) + "</p>";

        TeaserTopImageViewHolder read = new TeaserTopImageViewHolder(View.inflate(kiosk, R.layout.teaser_item_top_image, null));
        binder.bind(gson.fromJson("{\"title\":\"Læst\",\"read\":true,\"imageUrl\":\"https://app.publisher.example/external/getImage.ext.php?prefix=nordby\","
                + "\"text\":\"" + text + "\"}", Teaser.class), read);
        TeaserTopImageViewHolder unread = new TeaserTopImageViewHolder(View.inflate(kiosk, R.layout.teaser_item_top_image, null));
        binder.bind(gson.fromJson("{\"title\":\"Ny\",\"category\":\"Sport\",\"page\":4}", Teaser.class), unread);
        // The body text is set asynchronously, so it is awaited before its length is checked.
        await(() -> read.contentText.getText().length() > 0);

        assertEquals(1199, read.contentText.getText().length());
        // A teaser marked read shows its headline at half opacity and gets a colour filter on its
        // image.
        assertEquals(0.5f, read.headline.getAlpha(), 0f);
        assertNotNull(read.image.getColorFilter());
        // With an image, the text column gets layout weight 6. The unread teaser has no image, and
        // its text column gets weight 10, the full width.
        assertEquals(6f, ((LinearLayout.LayoutParams) read.textLayout.getLayoutParams()).weight, 0f);
        // Without text, image or category: no text, the full width, the default category.
        assertEquals(1f, unread.headline.getAlpha(), 0f);
        assertEquals(View.GONE, unread.contentText.getVisibility());
        assertEquals(View.GONE, unread.image.getVisibility());
        assertNull(unread.image.getColorFilter());
        assertEquals(10f, ((LinearLayout.LayoutParams) unread.textLayout.getLayoutParams()).weight, 0f);
        assertEquals("Sport", unread.category.getText().toString());
        assertEquals("Side 4", unread.pageNumber.getText().toString());
        // A teaser given no category shows the default "Artikel".
        assertEquals("Artikel", read.category.getText().toString());
        assertTrue(read.image instanceof ImageView);
    }
}
