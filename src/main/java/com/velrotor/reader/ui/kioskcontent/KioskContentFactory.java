/*
 * Keeps one front page helper and one sections helper for the edition given at construction, and
 * reuses them for every front page bind. Appendix cards get a new helper on each bind, because
 * every card has its own list of supplements.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;

import java.util.List;

/**
 * Binds the cards of one edition with its card helpers.
 */
public class KioskContentFactory {

    protected final BaseActivity activity;
    protected FrontPageCardHelper frontPageCardHelper;
    protected SectionsCardHelper sectionsCardHelper;

    public KioskContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers) {
        this.activity = activity;
        this.frontPageCardHelper = new FrontPageCardHelper(activity, item);
        this.sectionsCardHelper = new SectionsCardHelper(activity, item);
    }

    /**
     * The front page and, in a layout with them, the sections' first pages.
     */
    public void bindFrontPageCard(FrontPageCardViewHolder holder) {
        // hitMax is false, so the card takes the page's height. Sections bind only when the
        // inflated layout has a sections list.
        frontPageCardHelper.bind(holder, false);
        if (holder.sectionsRecyclerView != null) {
            sectionsCardHelper.bind(holder);
        }
    }

    public void bindAppendixCard(AppendixCardViewHolder holder, List<ProvisionalKt.ProvisionalItem> appendixes, String text) {
        holder.getTitleView().setText(text);
        // Sets the title before the strip, with the card's text as given; an absent title arrives
        // as an empty string from optString.
        new JfmAppendixCardHelper(activity, appendixes).bind(holder);
    }
}
