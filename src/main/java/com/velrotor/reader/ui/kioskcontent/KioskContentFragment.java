/*
 * Reads the edition and flags from its arguments in onCreate, builds a staggered grid in
 * onCreateView, and then requests the edition's teasers. When the response arrives, the progress
 * bar hides, a KioskContentAdapter is set on the grid, and the kiosk's header gets the front page.
 * The callback first checks that the view still exists, so a response that comes after the view is
 * gone changes nothing. The arguments come through newInstance, with keys set by
 * KioskFragmentPagerAdapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.ListRequest;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A content tab of the kiosk: the cards of one edition (its front page and its teasers), in one
 * column on phones and two on tablets. The teasers are loaded from the kiosk server.
 */
public class KioskContentFragment extends KioskTabFragment {

    protected ProvisionalKt.ProvisionalItem provisional;
    protected ProvisionalKt.ProvisionalItem lastOpenProvisional;
    protected List<FullRSS> rssItems;
    protected List<YoutubeContentItem> youtubeItems;
    protected boolean isFirstKioskTab;
    private ProgressBar progressBar;

    /**
     * The arguments must be set this way before onCreate, which reads them with no null check.
     */
    public static KioskContentFragment newInstance(Bundle bundle) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KioskFragmentPagerAdapter puts the newest edition under this key.
        provisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable("provisional_id_content");
        lastOpenProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable("demo_provisional_id_content");
        // Unchecked casts: each entry must be an ArrayList of that type; a missing key leaves
        // null.
        rssItems = (ArrayList<FullRSS>) getArguments().getSerializable("rss_items");
        youtubeItems = (ArrayList<YoutubeContentItem>) getArguments().getSerializable("youtube_items");
        isFirstKioskTab = getArguments().getBoolean("is_first_kiosk_tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kiosk_content_fragment, container, false);
        progressBar = view.findViewById(R.id.kiosk_content_progress_bar);
        recyclerView = view.findViewById(R.id.kiosk_content_recycler_view);
        // Two columns on tablets and one on phones; full-span cards take the whole row in both.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(Screen.isTablet() ? 2 : 1, StaggeredGridLayoutManager.VERTICAL));
        // The request starts with the view, so each recreated view loads its teasers again.
        loadTeasers();
        return view;
    }

    private void loadTeasers() {
        // The query carries the edition's customer, folder and catalog, so the edition must be set
        // before the view is created.
        String url = "https://app.publisher.example/external/getTeasers.ext.php?prefix=" + provisional.getCustomer()
                + "&folder=" + provisional.getFolderId() + "&catalog=" + provisional.getCatalog();
        ListRequest.load(url, Teaser.class, teasers -> {
            // The response can arrive after the view was destroyed. The progress bar and grid
            // would then belong to a gone view, so nothing is touched.
            if (getView() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A null result becomes an empty list, so the adapter still builds its front page and
            // appendix cards.
            recyclerView.setAdapter(createAdapter(teasers == null ? new ArrayList<>() : teasers));
            onContentLoaded();
        });
    }

    /**
     * The cards of the edition with these teasers; null while the tab has no activity.
     */
    public KioskContentAdapter createAdapter(List<Teaser> teasers) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return null;
        }
        // The final null is the list-collapsed listener.
        return new KioskContentAdapter(activity, provisional, teasers, youtubeItems, rssItems, isFirstKioskTab, lastOpenProvisional,
                getArguments().getBoolean("sections_under_cover_card"), null);
    }

    /**
     * Shows the edition's front page in the kiosk's header.
     */
    protected void onContentLoaded() {
        // Acts only inside a KioskActivity and only when the edition has a front page; the first
        // front page becomes the header image.
        if (provisional != null && !provisional.getFrontPages().isEmpty() && getActivity() instanceof KioskActivity) {
            ((KioskActivity) getActivity()).loadTopPhoto(provisional.getFrontPages().get(0).getImageUrl());
        }
    }

}
