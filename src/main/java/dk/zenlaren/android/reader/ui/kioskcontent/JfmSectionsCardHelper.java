/*
 * Binds the front-page card's sections strip as a horizontal list of section front pages, leaving
 * out pages numbered 1 or lower.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.SectionsCardHelper;

import java.util.ArrayList;
import java.util.List;

public class JfmSectionsCardHelper extends SectionsCardHelper{

    private BaseActivity activity;

    public JfmSectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        super(activity, item);
        this.activity = activity;
        this.item = item;
    }

    private LinearLayoutManager layoutManager;

    @Override
    public void bind(FrontPageCardViewHolder holder) {
        // A new horizontal layout manager is made on every bind, since one LinearLayoutManager
        // can't be attached to two RecyclerViews; the field keeps only the latest.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.sectionsRecyclerView.setLayoutManager(layoutManager);
        holder.sectionsRecyclerView.setAdapter(new SectionPagesAdapter(item.getFrontPages()));
    }

    class SectionPagesAdapter extends SectionsAdapter {

        public SectionPagesAdapter(List<ProvisionalSectionFrontPage> frontPages) {
            super(frontPages);
            // Discards the list the superclass built and keeps only pages numbered above 1, in
            // their original order, so front pages numbered 1, 5 and 9 leave 5 and 9.
            pages = new ArrayList<>();
            for (ProvisionalSectionFrontPage page : frontPages) {
                if (page.getPageNumber() > 1) {
                    pages.add(page);
                }
            }
        }
    }

}
