/*
 * On each bind, gives a front page card's sections list a horizontal LinearLayoutManager and a new
 * SectionsAdapter over the edition's front pages. Each thumbnail shows the page image and the
 * "page" string formatted with that page's number. A tap calls the activity's openCatalog with
 * this edition and that page number.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;

import java.util.List;

/**
 * Binds the strip of an edition's section front pages under its front page; a tap opens the edition
 * at that page.
 */
public class SectionsCardHelper {

    protected final BaseActivity activity;
    protected ProvisionalKt.ProvisionalItem item;

    public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
    }

    public void bind(FrontPageCardViewHolder holder) {
        // Setting a new manager and adapter on every bind replaces whatever a recycled card showed
        // for an earlier edition.
        holder.sectionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.sectionsRecyclerView.setAdapter(new SectionsAdapter(item.getFrontPages()));
    }

    public class SectionsAdapter extends RecyclerView.Adapter<PageThumbViewHolder> {

        /**
         * The list is kept as given, not copied, and getItemCount reads its size on each call.
         */
        protected List<ProvisionalSectionFrontPage> pages;

        public SectionsAdapter(List<ProvisionalSectionFrontPage> frontPages) {
            pages = frontPages;
        }

        @Override
        public PageThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageThumbViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(PageThumbViewHolder holder, int position) {
            ProvisionalSectionFrontPage page = pages.get(position);
            // The lambda captures this page and the helper's item, so the number shown in the
            // label is also the page the edition opens at.
            holder.bind(page.getImageUrl(), activity.getString(R.string.page, page.getPageNumber()),
                    v -> activity.openCatalog(item, null, false, page.getPageNumber()));
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
