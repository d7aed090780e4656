/*
 * Hosts one kiosk tab: it reads its content from the arguments, lays the cards out in a staggered
 * grid and loads teasers in the background before attaching a KioskPhoneContentAdapter. onAttach
 * must succeed first, because scroll events are forwarded to the host activity with this tab's
 * position. The adapter is created only after loading finishes, and the options menu, which
 * filters the list by section, all content or RSS only, is turned on only when there is more than
 * one section, so the menu handlers always find an adapter. Tab selection and reselection scroll
 * the list back to the top.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.network.GetTeaserContent;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class KioskPhoneContentFragment extends Fragment implements IKioskContentFragment, NotifyKioskContent {

    private static final String TAG = KioskPhoneContentFragment.class.getSimpleName();
    protected RecyclerView recyclerView;
    protected String title;
    protected ProgressBar progressBar;

    protected Provisional provisional;
    protected ArrayList<FullRSS> rssItems;
    protected ArrayList<YoutubeContentItem> youtubeItems;
    protected Provisional demoProvisional;
    protected boolean isFirstKioskTab = false;
    protected KioskFragment.OnScrolledListener scrollListener;
    private boolean sectionsUnderCover;
    /**
     * Tab index from the arguments, -1 when absent; it is reported with each scroll event.
     */
    private int position;
    private StaggeredGridLayoutManager layoutManager;
    private KioskPhoneContentAdapter adapter;

    public static KioskPhoneContentFragment newInstance(Bundle args) {
        KioskPhoneContentFragment f = new KioskPhoneContentFragment();
        f.setArguments(args);
        return f;
    }

    private void attachScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scroll offsets are reported only once the list has at least one child view.
                if (KioskPhoneContentFragment.this.recyclerView.getChildAt(0) != null) {
                    int scrollTop = KioskPhoneContentFragment.this.recyclerView.computeVerticalScrollOffset();
                    scrollListener.onScrolled(position, scrollTop, dy);
                }
            }
        };

        if (recyclerView != null) {
            recyclerView.setOnScrollListener(onScrollListener);
        }
    }

    /**
     * Returns null when the fragment is no longer attached to an activity; callers check for this.
     */
    protected KioskPhoneContentAdapter createAdapter(List<Teaser> teasers) {
        KioskPhoneContentAdapter adapter = null;
        BaseActivity parent = (BaseActivity) getActivity();
        if (parent != null) {
            adapter = new KioskPhoneContentAdapter(parent, provisional, teasers, youtubeItems, rssItems, isFirstKioskTab, demoProvisional, sectionsUnderCover);
        }
        return adapter;
    }

    @Override
    public void onTeaserChanged() {
        if (recyclerView != null) {
            KioskPhoneContentAdapter adapter = (KioskPhoneContentAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyTeaserCardsChanged();
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout when it is hidden.
        progressBar.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onTabSelected() {
        scrollToTop();
    }

    @Override
    public void onTabReselected() {
        scrollToTop();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void notifyRssChanged() {
        if (recyclerView != null) {
            KioskPhoneContentAdapter adapter = (KioskPhoneContentAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyRssCardsChanged();
            }
        }
    }

    @Override
    public Provisional getProvisional() {
        return provisional;
    }

    protected void loadTeaserContent() {

        // Runs on the thread pool executor so this load does not wait behind other tasks; the
        // adapter is built in onPostExecute on the main thread.
        new GetTeaserContent(provisional.getCustomer(), provisional.getCatalog()) {

            protected void onTeasersLoaded(List<Teaser> teasers) {
                super.onPostExecute(teasers);
                adapter = createAdapter(teasers);
                if (adapter != null) {

                    List<String> sectionTitles = adapter.getSectionTitles();
                    // The filter menu is enabled only when there is more than one section, and
                    // only after the adapter field is set, which onCreateOptionsMenu and
                    // onOptionsItemSelected read.
                    setHasOptionsMenu(sectionTitles.size() > 1);
                    recyclerView.setAdapter(adapter);
                }
                setProgressVisible(false);
            }

            @Override
            protected void onPostExecute(List<Teaser> teasers) {
                onTeasersLoaded(teasers);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing before the view exists, and only logs when the fragment is not added. The
     * scroll is posted again 100 ms later so the list ends at position 0 even if it is laid out
     * again just after the first call.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            if (isAdded()) {
                L.debug(TAG, "Fragment " + title + " scrolling to top");
                recyclerView.scrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 100);
            } else {
                L.warn(TAG, "Fragment " + title + " is not added");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnScrolledListener; otherwise attaching fails with
            // a message naming the context.
            scrollListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from the arguments bundle; the title is restored from saved state, or
        // else set through setTitle.
        provisional = (Provisional) getArguments().getSerializable("provisional_id_content");
        demoProvisional = (Provisional) getArguments().getSerializable("demo_provisional_id_content");
        rssItems = (ArrayList<FullRSS>) getArguments().getSerializable("rss_items");
        youtubeItems = (ArrayList<YoutubeContentItem>) getArguments().getSerializable("youtube_items");
        isFirstKioskTab = getArguments().getBoolean("is_first_kiosk_tab");
        sectionsUnderCover = getArguments().getBoolean("sections_under_cover_card");
        position = getArguments().getInt("position", -1);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflates only into an empty menu, so items already shown are not added twice.
        if (!menu.hasVisibleItems()) {
            menuInflater.inflate(R.menu.kiosk_menu, menu);

            MenuItem sectionsSubMenuItem = menu.findItem(R.id.menu_filter);
            SubMenu sectionsSubMenu = sectionsSubMenuItem.getSubMenu();
            // Group 1 holds the filter entries: id 100 shows everything, id 101 shows RSS only,
            // and section entries have no id and are matched by title in onOptionsItemSelected.
            sectionsSubMenu.add(1, 100, Menu.NONE, "All");

            if (rssItems != null && rssItems.size() > 0) {
                // Choosing this item shows only the RSS list card
                sectionsSubMenu.add(1, 101, Menu.NONE, Application.getAppResources().getString(R.string.rss));
            }

            for (String s : adapter.getSectionTitles()) {
                sectionsSubMenu.add(1, Menu.NONE, Menu.NONE, s);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.verbose(TAG, "Called onCreateView with provisional " + provisional);
        View view = inflater.inflate(R.layout.kiosk_phone_content_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.kiosk_content_progress_bar);
        setProgressVisible(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.kiosk_content_recycler_view);
        recyclerView.setHasFixedSize(false);

        int top = Application.getAppResources().getDimensionPixelSize(R.dimen.top_margin_to_kiosk_content);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), top, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        int nSpans;
        // The column count depends on whether this is the phone edition.
        if (Application.isPhoneEdition()) {
            nSpans = Application.getAppResources().getInteger(R.integer.kiosk_content_span_count_phone_edition);
        } else {
            nSpans = Application.getAppResources().getInteger(R.integer.kiosk_content_span_count);
        }
        layoutManager = new StaggeredGridLayoutManager(nSpans, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener and the teaser load are set up again each time the view is created.
        attachScrollListener();
        loadTeaserContent();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.verbose(TAG, "Called onDestroy with provisional " + provisional);
        Application.getRefWatcher(getActivity()).watch(this);
        // Detaches the adapter from the list when the fragment is destroyed.
        recyclerView.setAdapter(null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Entries outside group 1 return false, so other handlers may handle them.
        if (item.getGroupId() == 1) {
            if (item.getItemId() == 100) {
                adapter.setSectionFilter(null);
            } else if (item.getItemId() == 101) {
                adapter.showRssOnly();
            } else {
                // A section title is passed as the filter; setSectionFilter falls back to the full
                // list if the title is not a known section.
                adapter.setSectionFilter(item.getTitle().toString());
            }
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate.
        outState.putString("title", title);
    }

}
