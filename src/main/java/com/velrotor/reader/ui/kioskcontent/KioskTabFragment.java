package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A tab of the kiosk with a list of cards: its title comes from its arguments ("title"); selected,
 * it shows its list from the top, and it redraws the list when what it shows changes.
 */
abstract class KioskTabFragment extends Fragment implements KioskFragment, NotifyKioskContent {

    protected RecyclerView recyclerView;

    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onKioskContentSelected() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onKioskContentUpdated() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
