package dk.zenlaren.android.reader.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.jfmfavorites.Favorit;
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;

import dk.zenlaren.android.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expandable adapter with sections "Favoritter" (the regions list), "Dagblade", "Ugeaviser" and
 * "Magasiner". Empty sections are left out, so group positions shift. Every lookup maps the
 * group's title rather than its position.
 */
public class JfmRegionAdapter extends BaseExpandableListAdapter {
    protected final JSONObject config;
    protected final FragmentActivity activity;
    public final RegionPickerFragment.RegionPickerCallBack callBack;
    protected ArrayList<JfmRegion> regions;
    protected Navigator navigator;
    protected List<Favorit> favorites;
    private boolean expandFirstGroup = true; // 'true' if group at position 0 need to be expanded, 'false' otherwise
    private ArrayList<String> sectionTitles = new ArrayList<>();
    private ArrayList<JfmRegion> newspaperRegions = new ArrayList<>();
    private ArrayList<JfmRegion> weeklyRegions = new ArrayList<>();
    private ArrayList<JfmRegion> magazineRegions = new ArrayList<>();
    private ArrayList<JfmRegion> allRegions = new ArrayList<>();

    public JfmRegionAdapter(FragmentActivity activity, RegionPickerFragment.RegionPickerCallBack callBack) {
        this.activity = activity;
        this.config = AppConfig.getInstance().getNavigation().getItem(UserConfig.getCurrentKiosk());
        this.callBack = callBack;

        navigator = new Navigator(Application.getAppContext());
        // regions is the same list object as Application.favoriteRegions. Sorting and removing here change that
        // list for every holder.
        regions = Application.favoriteRegions;
        reload();
    }

    /**
     * Orders by getTitle() using String.compareTo, which is case-sensitive: "Zebra" sorts before "avis".
     */
    Comparator<JfmRegion> regionComparator = new Comparator<JfmRegion>() {
        @Override
        public int compare(JfmRegion o1, JfmRegion o2) {
            return o1.getTitle().compareTo(o2.getTitle());
        }
    };

    /**
     * Non-podcast entries come first and podcasts last, each half sorted by title. The shared list
     * is rewritten in place.
     */
    private void sortRegions() {
        ArrayList<JfmRegion> nonPodcast = new ArrayList<>();
        ArrayList<JfmRegion> podcast = new ArrayList<>();
        for (JfmRegion item : regions) {
            if (item.getType().equals("podcast")) {
                podcast.add(item);
            } else {
                nonPodcast.add(item);
            }
        }
        Collections.sort(nonPodcast, regionComparator);
        Collections.sort(podcast, regionComparator);
        regions.clear();
        regions.addAll(nonPodcast);
        regions.addAll(podcast);
    }

    /**
     * The order of these adds fixes the group order. "Favoritter" appears whenever regions is
     * non-empty, even if it holds only podcasts.
     */
    private void buildSectionTitles() {
        sectionTitles.clear();
        if (regions.size() > 0) {
            sectionTitles.add("Favoritter");
        }
        if (newspaperRegions.size() > 0) {
            sectionTitles.add("Dagblade");
        }
        if (weeklyRegions.size() > 0) {
            sectionTitles.add("Ugeaviser");
        }
        if (magazineRegions.size() > 0) {
            sectionTitles.add("Magasiner");
        }
    }


    /**
     * Order matters: sorting runs first, then config regions are sorted into sections, then
     * favorites absent from the config are pruned. Titles are rebuilt last because they depend on
     * the list sizes.
     */
    protected void reload() {

        // Each time both lists are reloaded regions-lists are cleared, and filled with all regions to attach them to correct section  categories
        allRegions.clear();
        newspaperRegions.clear();
        weeklyRegions.clear();
        magazineRegions.clear();

        sortRegions();

        JSONArray regionsArray = config.optJSONArray("regions");

        if (regionsArray != null) {

            for (int i = 0; i < regionsArray.length(); i++) {

                // Every entry of "regions" must be a JSON object. optJSONObject gives null
                // otherwise, and the optString call below would throw.
                JSONObject region = regionsArray.optJSONObject(i);
                boolean isFavorite = false;
                // A config region counts as a favorite when its "id" equals getId() of any entry in
                // regions.
                for (JfmRegion favorite : regions) {
                    if (favorite.getId().equals(region.optString("id"))) {
                        isFavorite = true;
                    }
                }

                // addRegion to either list containing all the kiosks or the kiosks in the favorite list
                addRegion(region, isFavorite);
            }

            // iterate through favorite regions to delete those no longer valid
            if (regions != null) {
                // Favorites are checked against allRegions, which holds every config region.
                // Podcast favorites are kept even when the config lacks them.
                for (int j = 0; j < regions.size(); j++) {
                    boolean valid = false;
                    String checkRegionId = regions.get(j).getId();
                    for (JfmRegion region : allRegions) {
                        if (checkRegionId.equals(region.getId())) {
                            valid = true;
                        }
                    }
                    // If we get an invalid favorite (which is _not_ a podcast) we delete it from the database
                    if (!valid && !regions.get(j).getType().equals("podcast")) {
                        // The database delete runs on a newly created single-thread executor,
                        // shut down once it has run, while the in-memory lists change at once.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> Application.favoritDao.delete("" + checkRegionId));
                        executor.shutdown();

                        // ...and from the regions-list of the adapter, which is the list
                        // Application.favoriteRegions, so it is removed once; j steps back so the
                        // entry that takes its place is checked too
                        regions.remove(j);
                        j--;
                    }
                }
            }
        }

        buildSectionTitles();

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only digits and dots are kept, and more than four characters are cut to five.
        // "ra12345678" becomes "12345678", which gives 12345. An id with no digits, or one that
        // keeps a dot, makes parseLong throw NumberFormatException.
        String sRegionId = getChild(groupPosition, childPosition).getId();
        sRegionId = sRegionId.replaceAll("[^\\d.]", "");
        long regionId;
        if (sRegionId.length() > 4) {
            regionId = Long.parseLong(sRegionId.substring(0, 5));
        } else {
            regionId = Long.parseLong(sRegionId);
        }
        return regionId;
    }

    @Override
    public boolean hasStableIds() {
        // getChildId can return equal ids for different regions, for example ones sharing their
        // first five digits.
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final JfmRegion region = getChild(groupPosition, childPosition);
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.regionpicker_item, viewGroup, false);
        final TextView title = rowView.findViewById(R.id.region_picker_item_textview);
        title.setText(region.getTitle());
        final ImageView imageView = rowView.findViewById(R.id.region_picker_item_imageview);
        // Non-podcast rows start with the title hidden. A failed load shows the title and hides
        // the image. A successful load hides the title only when the model contains
        // "KategoriGrafik". Returning false leaves Glide's default handling in place.
        final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // This callback gets triggered whenever a request fails
                title.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // This callback gets triggered whenever a request succeeds
                if (model.toString().contains("KategoriGrafik")) {
                    title.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                return false;
            }
        };

        // OnClick Listener for the entire cell layout
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child is looked up again at click time, so the data reflects any reload
                // since the row was bound.
                JfmRegion curRegion = getChild(groupPosition, childPosition);

                if (curRegion.getType().equals("podcast")) {
                    navigator.openPodcast(curRegion.getId());
                } else if (!curRegion.getId().equals(getCurrentRegionId() + "")) {
                    // selected a new region / kiosk
                    callBack.selectRegion(curRegion.getId(), curRegion.getTitle(), false);
                } else {
                    callBack.onRegionReselected();
                }
            }
        });

        // Making sure we only show the title if this is a podcast
        if (!region.getType().equals("podcast")) {
            title.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);

        Glide.with(Application.getAppContext()).load(Storage.getInstance().getFile(region.getImage())).listener(listener).into(imageView);

        String groupTitle = (String) getGroup(groupPosition);
        // Configuring the Checkbox for favorites - if region row is in the 'Favoriter'-category it should be set to 'checked'
        final CheckBox checkbox = rowView.findViewById(R.id.favorite_checkbox_list);
        // The checked state comes from the group, not from the favorites data. Favorites are kept
        // out of the three category lists, so a known-type region shows in only one group.
        if (groupTitle.equals("Favoritter")) {
            checkbox.setChecked(true);
            checkbox.setButtonDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(viewGroup.getContext(), R.drawable.jfm_ic_bookmark_30dp));
        } else {
            checkbox.setChecked(false);
            checkbox.setButtonDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(viewGroup.getContext(), R.drawable.jfm_ic_bookmark_outline_30dp));
        }

        // OnClick Listener for the checkboxes
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click inside "Favoritter" removes the favorite, and a click anywhere else adds
                // it. Application.favoriteRegions and the lists update immediately, without waiting for the
                // background database write.
                final String groupTitle = (String) getGroup(groupPosition);
                final JfmRegion curRegion = getChild(groupPosition, childPosition);

                // Database operations run on a separate thread
                if (curRegion != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // if a row in the favorites return remove row from database
                    if (groupTitle.equals("Favoritter")) {
                        // Delete favorite from database
                        executor.execute(() -> Application.favoritDao.delete("" + curRegion.getId()));

                        // Also remove it from Application.favoriteRegions
                        Application.favoriteRegions.remove(curRegion);

                    } else {
                        // add row as a favorite in the database
                        executor.execute(() -> Application.favoritDao.insert(new Favorit("" + curRegion.getId(), curRegion.getTitle(), curRegion.getImage(), curRegion.getType())));

                        // ...and add it to the local list in Application.favoriteRegions
                        Application.favoriteRegions.add(curRegion);
                    }
                    executor.shutdown();

                    // After having added or removed the favorite, reload the list
                    reload();
                    notifyDataSetChanged();

                    ((KioskActivity) activity).refreshKiosk();
                    ((JfmKioskActivity) activity).trackPodcastFavorites();
                }
            }
        });
        return (rowView);
    }

    @Override
    public int getGroupCount() {
        return sectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String sectionTitle = (String) getGroup(groupPosition);

        int groupType;
        // An unrecognised title gives group type -1 and zero children.
        switch (sectionTitle) {
            case "Favoritter":
                groupType = 0;
                break;
            case "Dagblade":
                groupType = 1;
                break;
            case "Ugeaviser":
                groupType = 2;
                break;
            case "Magasiner":
                groupType = 3;
                break;
            default:
                groupType = -1;
        }

        switch (groupType) {
            case 0:
                return regions.size();
            case 1:
                return newspaperRegions.size();
            case 2:
                return weeklyRegions.size();
            case 3:
                return magazineRegions.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionTitles.get(groupPosition);
    }

    @Override
    public JfmRegion getChild(int groupPosition, int childPosition) {
        String sectionTitle = (String) getGroup(groupPosition);

        int groupType;
        switch (sectionTitle) {
            case "Favoritter":
                groupType = 0;
                break;
            case "Dagblade":
                groupType = 1;
                break;
            case "Ugeaviser":
                groupType = 2;
                break;
            case "Magasiner":
                groupType = 3;
                break;
            default:
                groupType = -1;
        }

        // Out-of-range positions return null instead of throwing. The click listeners check for
        // null.
        try {
            switch (groupType) {
                case 0:
                    return regions.get(childPosition);
                case 1:
                    return newspaperRegions.get(childPosition);
                case 2:
                    return weeklyRegions.get(childPosition);
                case 3:
                    return magazineRegions.get(childPosition);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View v;

        // inflate listView from group layout
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.regionpicker_header, viewGroup, false);

        // set the text to that determened by the arraylist titles
        ((TextView) v).setText(sectionTitles.get(groupPosition));



        // Group 0 is expanded only the first time it is bound, and later reloads never re-expand
        // it. The viewGroup passed in must be the ExpandableListView itself.
        if (groupPosition == 0 && expandFirstGroup) {
            expandFirstGroup = false;
            ExpandableListView parent = (ExpandableListView) viewGroup;
            parent.expandGroup(0, true);
        }

        return (v);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // users should be able to click on the items / rows or boxes
        return true;
    }

    /**
     * Favorites and unknown types go only to allRegions. The type match is exact and
     * case-sensitive. Every config region lands in allRegions, which reload() uses to validate
     * favorites.
     */
    private void addRegion(JSONObject jfmRegion, boolean isFavorite) {

        String raw_type = jfmRegion.optString("type");
        ArrayList<JfmRegion> regionType = null;

        // if the raw data is newspaper then type is the newspaper tpye list
        if (raw_type.equals("dagblade") && !isFavorite) {
            regionType = newspaperRegions;
        }

        // if the raw data is weekly the selected list is the weekly list
        if (raw_type.equals("ugeaviser")) {
            if (!isFavorite) {
                regionType = weeklyRegions;
            }
        }

        // if the raw data is magazine the type is the magazine type list
        if (raw_type.equals("magasiner")) {
            if (!isFavorite) {
                regionType = magazineRegions;
            }
        }

        String pub = "";
        String image = "";
        if (jfmRegion != null) {
            // The region must carry a "titles" array, or optJSONArray returns null and this
            // throws. An empty first title, or one without a slash, leaves image as "".
            pub = jfmRegion.optJSONArray("titles").optString(0);  // Eg. bif/medlemsblad
            if (pub != null) {
                if (!pub.equals("")) {
                    int index = pub.indexOf("/");
                    if (index >= 0) {
                        // Getting the parts before and after the slash
                        String pubDisplay = "" + pub.substring(0, index);    // pub = "bif"
                        String catDisplay = "" + pub.substring(index + 1);   // cat = "medlemsblad"

                        image = "KategoriGrafik_" + pubDisplay + "_" + catDisplay + ".png"; // gives an image-name on this format: "KategoriGrafik_bif_medlemsblad.png"
                    }
                }
            }
        }
        JfmRegion region = new JfmRegion(jfmRegion.optString("id"), jfmRegion.optString("title"), image, jfmRegion.optString("type"));

        if (regionType != null) {
            regionType.add(region);
        }
        allRegions.add(region);


    }

    /**
     * Numeric id of the current region. Callers compare it as text with region ids.
     */
    public int getCurrentRegionId() {
        return UserConfig.getRegionId(UserConfig.getCurrentKiosk());
    }
}
