/*
 * Fills one section card of the kiosk: a numbered title, an "open all" label in the indicator
 * colour, and a horizontal strip of that section's teasers. Sections with more than two teasers
 * become clickable. A click loads the issue's catalog off the main thread, then opens either the
 * article list or the catalog at the section's first page. The issue and full teaser list given at
 * construction are filtered per section on each bind.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticlesActivity;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.JfmKioskActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionCardBinder {


    private LinearLayoutManager layoutManager;
    private final ProvisionalKt.ProvisionalItem item;
    private final List<Teaser> teasers;
    private BaseActivity activity;

    public SectionCardBinder(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers) {
        this.activity = activity;
        this.item = item;
        this.teasers = teasers;
    }

    public void bindSection(int section, SectionCardViewHolder holder) {

        String title = Application.getAppResources().getString(R.string.section_name, section);

        // The activity must be a JfmKioskActivity; null, empty and "false" fall back to the
        // default colour, and the chosen string also goes to the click listener for the articles
        // screen.
        String indicatorColor = ((JfmKioskActivity) activity).getIndicatorColor();
        if(indicatorColor == null || indicatorColor.equals("") || indicatorColor.equals("false")){
            indicatorColor = "#7CBCD5";
        }

        int color = Color.parseColor(indicatorColor);
        holder.openAll.setTextColor(color);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(title);

        List<Teaser> sectionTeasers = getSectionTeasers(teasers, section);
        // With two teasers or fewer the listener is cleared, so a recycled card holder doesn't
        // keep the click of a section it showed earlier.
        if (sectionTeasers.size() > 2) {
            holder.card.setOnClickListener(new SectionClickListener(activity, item, section, indicatorColor));
        } else {
            holder.card.setOnClickListener(null);
        }

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(new SectionTeaserAdapter(activity, item, sectionTeasers));
    }

    /**
     * Copies the teasers whose section equals the given number into a new list and sorts it by
     * priority; the input is left unchanged, and no match gives an empty list.
     */
    private List<Teaser> getSectionTeasers(List<Teaser> articles, int section) {
        List<Teaser> sectionArticles = new ArrayList<>();
        for (Teaser article : articles) {
            int articleSection = article.getSection();
            if (articleSection == section) {
                sectionArticles.add(article);
            }
        }
        Collections.sort(sectionArticles, new Teaser.PriorityComparator());
        return sectionArticles;
    }

    private static class SectionClickListener implements View.OnClickListener {

        private BaseActivity activity;
        private ProvisionalKt.ProvisionalItem item;
        private int sectionNumber;
        private String customColor;

        public SectionClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem item, int sectionNumber, String customColor) {
            this.activity = activity;
            this.item = item;
            this.sectionNumber = sectionNumber;
            this.customColor = customColor;
        }

        @Override
        public void onClick(View v) {
            // Progress is shown before the database read, and the articles branch hides it again
            // before starting the activity.
            activity.showProgress(true);
            // Get first page of this section
            new AsyncTask<Void, Void, Catalog>() {

                // Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
                // main thread after the background work finishes.
                boolean hasArticles;

                @Override
                protected Catalog doInBackground(Void... voids) {

                    Catalog fetchedCatalog = DatabaseHelper.getInstance().getCatalog(item.getCustomer(), item.getCatalog());

                    // A missing catalog counts as having no articles.
                    hasArticles = fetchedCatalog != null && fetchedCatalog.hasArticles();

                    return fetchedCatalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {

                    // Section numbers start at 1, so section 1 reads front page 0; the number must
                    // not exceed the count of front pages.
                    ProvisionalSectionFrontPage sectionFrontPage =
                            item.getFrontPages().get(sectionNumber - 1);

                    // With articles, the article list opens at the section's first page with the
                    // custom colour; otherwise the catalog opens at that page.
                    if (hasArticles) {
                        Intent intent = new Intent(activity, ArticlesActivity.class);
                        intent.putExtra("extra_customer", item.getCustomer());
                        intent.putExtra("extra_folder_id", item.getFolderId());
                        intent.putExtra("extra_catalog_id", item.getCatalog());
                        intent.putExtra("extra_page", sectionFrontPage.getPageNumber());
                        intent.putExtra("extra_custom_color", customColor);
                        activity.showProgress(false);
                        activity.startActivity(intent);
                    } else {
                        int pageNumber = sectionFrontPage.getPageNumber();
                        activity.openCatalog(item, "", false, pageNumber);
                    }

                }

            }.execute();

        }
    }
}
