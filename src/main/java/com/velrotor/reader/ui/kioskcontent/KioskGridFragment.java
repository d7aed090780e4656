/*
 * Reads the editions, the content tab's edition and the month-header flag from the fragment's
 * arguments in onCreate. onCreateView then builds the grid in a fixed order: setupGrid, then
 * createAdapter, then onEditionsShown, because the adapter step needs the recycler view and layout
 * manager made by the first step. The span lookup makes each month header row (view type 2) fill
 * every column, while each edition card takes one column. Once the grid is set up, the first
 * edition's first front page image goes to the kiosk activity's header.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.KioskActivity;

import java.util.ArrayList;

/**
 * A grid tab of the kiosk: the editions' front pages in columns, with a full-width month header
 * over each month's editions when the tab asks for month headers.
 */
public class KioskGridFragment extends KioskTabFragment {

    /**
     * Read both when the GridLayoutManager is built and on every span lookup, so header rows fill
     * the whole width only while the two values agree.
     */
    protected int columns = 2;
    protected ArrayList<ProvisionalKt.ProvisionalItem> editions;
    /** The edition of the content tab. */
    protected ProvisionalKt.ProvisionalItem lastPointItem;
    protected boolean monthHeaders;
    protected BaseActivity activity;
    protected GridLayoutManager layoutManager;
    protected KioskGridAdapter adapter;

    public static KioskGridFragment newInstance(Bundle arguments) {
        KioskGridFragment fragment = new KioskGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // The arguments come from newInstance, and these casts assume the caller stored these
        // types under these keys.
        editions = (ArrayList<ProvisionalKt.ProvisionalItem>) getArguments().getSerializable("editions");
        lastPointItem = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable("last_point_item");
        // A missing key gives false, so the grid then has no month headers.
        monthHeaders = getArguments().getBoolean("month_headers");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);
        // Must run before createAdapter, which sets the adapter and span lookup on the
        // recyclerView and layoutManager made here.
        setupGrid(view);
        createAdapter();
        onEditionsShown();
        return view;
    }

    /**
     * Lays the grid out in the fragment's number of columns.
     */
    protected void setupGrid(View view) {
        recyclerView = view.findViewById(R.id.kiosk_grid_recycler_view);
        layoutManager = new GridLayoutManager(activity, columns);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void createAdapter() {
        // With withoutCurrent false the adapter keeps every edition, so lastPointItem filters
        // nothing out of this grid.
        adapter = new KioskGridAdapter(activity, editions, lastPointItem, false, monthHeaders);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 2 columns, a header returns 2 and takes a row to itself, and each card
                // returns 1, so cards sit two to a row. A month with an odd number of editions
                // leaves an empty cell before the next header.
                return adapter.getItemViewType(position) == 2 ? columns : 1;
            }
        });
    }

    /**
     * Shows the newest edition's front page in the kiosk's header.
     */
    protected void onEditionsShown() {
        // Each check stops the call early: no list, an empty list, a newest edition without front
        // pages, or a host that is not a KioskActivity.
        if (editions != null && !editions.isEmpty() && !editions.get(0).getFrontPages().isEmpty() && activity instanceof KioskActivity) {
            ((KioskActivity) activity).loadTopPhoto(editions.get(0).getFrontPages().get(0).getImageUrl());
        }
    }
}
