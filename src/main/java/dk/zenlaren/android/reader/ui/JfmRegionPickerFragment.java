/*
 * Hosts the region picker, an expandable list of favorites and publication sections backed by a
 * JfmRegionAdapter. Attaching requires the host to implement RegionPickerCallBack, and the view
 * cannot be built before that. onCreateView passes the callback to the adapter, so attaching must
 * come first. A child click opens a podcast, selects another region or reports a reselect. In
 * onStart, database podcast favorites are observed, and each change replaces the podcast entries
 * in the adapter's region list before the sections are rebuilt.
 */
package dk.zenlaren.android.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.jfmfavorites.Favorit;
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion;
import com.velrotor.reader.ui.RegionPickerFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;

import dk.zenlaren.android.reader.R;

import java.util.Iterator;
import java.util.List;

public class JfmRegionPickerFragment extends Fragment implements KioskFragment, NotifyKioskContent {

    private View rootView;

    /**
     * Created in onCreateView; the click listener and the favorites observer both work through it.
     */
    public JfmRegionAdapter adapter;

    private FloatingGroupExpandableListView floatingList;
    private ExpandableListView expandableList;
    private ExpandableListView.OnChildClickListener childClickListener;
    /**
     * Set on attach and cleared on detach; the adapter keeps its own reference, taken when it is
     * created.
     */
    private RegionPickerFragment.RegionPickerCallBack callBack;


    public static JfmRegionPickerFragment newInstance() {
        return new JfmRegionPickerFragment();
    }

    @Override
    public String getTitle() {
        return Application.getAppResources().getString(R.string.toregion);
    }

    @Override
    public void onKioskContentSelected() {

    }

    @Override
    public void onKioskContentUpdated() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // if the context is of type region picker callback, then assign it to callback
        // else throw a runtime exception saying the region picker callback needs to be implemented
        if (context instanceof RegionPickerFragment.RegionPickerCallBack) {
            callBack = (RegionPickerFragment.RegionPickerCallBack) context;
        } else {
            // The fragment cannot work without the callback, so a host that lacks it fails at
            // attach time.
            throw new RuntimeException(context.toString() + " must implement RegionPickerCallBack");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.regionpicker_fragment, container, false);
        // Uses the callBack assigned in onAttach, which has run by this point.
        adapter = new JfmRegionAdapter(getActivity(), callBack);


        childClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Returning false leaves the click unhandled when there is no callback.
                if (adapter.callBack == null) {
                    return false;
                }
                // getChild returns null for a position outside its list, and that click is
                // consumed without any action.
                JfmRegion region = adapter.getChild(groupPosition, childPosition);
                if (region != null) {
                    if (region.getType().equals("podcast")) {
                        adapter.navigator.openPodcast(region.getId());
                    } else if (!region.getId().equals(adapter.getCurrentRegionId() + "")) {
                        // selected a new region / kiosk
                        adapter.callBack.selectRegion(region.getId(), region.getTitle(), false);

                    } else {
                        adapter.callBack.onRegionReselected();
                    }
                }
                return true;
            }
        };
        // API levels above P use the plain list. P and lower use the floating-group list with the
        // adapter wrapped. Both look up the same view id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            expandableList = rootView.findViewById(R.id.regionpicker_expandablelistview);
            expandableList.setOnChildClickListener(childClickListener);
            expandableList.setAdapter(adapter);
        } else {
            floatingList = rootView.findViewById(R.id.regionpicker_expandablelistview);
            floatingList.setOnChildClickListener(childClickListener);
            WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
            floatingList.setAdapter(wrapperAdapter);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clearing callback
        callBack = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The observer is bound to this fragment's lifecycle, so updates arrive only while it is
        // started.
        Application.favoritDao.getPodcastFavorites().observe(this, new Observer<List<Favorit>>() {
            @Override
            public void onChanged(List<Favorit> favorite) {
                // reload the listview
                if (adapter.favorites != null && adapter.favorites != favorite) {
                    // clear() empties the previous list object before the reference is replaced,
                    // unless the same list is delivered again.
                    adapter.favorites.clear();
                }

                adapter.favorites = favorite;

                // Remove all podcasts from the list adapter
                Iterator<JfmRegion> iterator = adapter.regions.iterator();
                // adapter.regions is the shared favorites list, so all podcasts are taken out of
                // it for every holder before the database list is added back.
                while (iterator.hasNext()) {
                    JfmRegion region = iterator.next();
                    if (region.getType().equals("podcast")) {
                        iterator.remove();
                    }
                }

                // Example: regions [newspaper A, podcast P1] with database favorites [P2] become
                // [A, P2]. Non-podcast favorites are kept, and podcasts match the database
                // exactly.
                for (Favorit fav : adapter.favorites) {
                    JfmRegion region = new JfmRegion(fav.getId(), fav.getTitle(), fav.getImage(), fav.getType());
                    adapter.regions.add(region);
                }
                // reload sorts the list and rebuilds the sections, and the list is then told to
                // redraw.
                adapter.reload();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Repeats the check made in the Context overload, for the Activity form of attach.
        super.onAttach(activity);

        // if the context is of type region picker callback, then assign it to callback
        // else throw a runtime exception saying the region picker callback needs to be implemented
        if (activity instanceof RegionPickerFragment.RegionPickerCallBack) {
            callBack = (RegionPickerFragment.RegionPickerCallBack) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement RegionPickerCallBack");
        }
    }
}
