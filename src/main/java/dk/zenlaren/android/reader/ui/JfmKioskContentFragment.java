/*
 * Shows kiosk content through a JfmKioskContentAdapter and passes events on to the host when that
 * host is a JfmKioskActivity. onCreate stores the host activity and reads the
 * "sections_under_cover_card" flag from the arguments that newInstance attaches. createAdapter
 * later passes that flag to the adapter. Selecting the content clears the live-tab preference and
 * refreshes the host's favorite checkbox, and a finished load asks the host to load its top photo.
 */
package dk.zenlaren.android.reader.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;

import java.util.List;

public class JfmKioskContentFragment extends KioskContentFragment {

    /**
     * Stored in onCreate and null before that, so the callbacks below check it before casting.
     */
    private FragmentActivity activity;
    private JfmKioskContentAdapter adapter;
    private boolean sectionsUnderCover;

    public static JfmKioskContentFragment newInstance(Bundle bundle) {
        JfmKioskContentFragment jfmFragment = new JfmKioskContentFragment();
        jfmFragment.setArguments(bundle);
        return jfmFragment;
    }

    @Override
    public void onKioskContentSelected() {
        super.onKioskContentSelected();

        // Marks the live tab as not chosen each time this content becomes the selected tab.
        ReaderPreferenceUtilities.setBoolean("live_tab_chosen", false);

        if (activity != null) {
            if (activity instanceof JfmKioskActivity) {
                JfmKioskActivity jfmKioskActivity = (JfmKioskActivity) activity;

                jfmKioskActivity.updateFavoriteCheckbox();
            }
        }
    }

    @Override
    protected void onContentLoaded() {
        // This acts only when provisional is non-null and the host is a JfmKioskActivity. It passes an empty
        // string.
        if (provisional != null) {
            if (activity != null) {
                if(activity instanceof JfmKioskActivity) {
                    JfmKioskActivity kioskActivity = (JfmKioskActivity) activity;
                    kioskActivity.loadTopPhoto("");
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        L.log(JfmKioskContentFragment.class.getSimpleName(),"onCreate");

        // A bundle without this key gives false, which means sections are not shown under the
        // cover card.
        sectionsUnderCover = getArguments().getBoolean("sections_under_cover_card");
    }

    @Override
    public KioskContentAdapter createAdapter(List<Teaser> firstSliderTeasers) {

        L.log(JfmKioskContentFragment.class.getSimpleName(),"getKioskContentAdapter: JfmKioskContentAdapter");

        // This local variable hides the field and is read again at this point. When the fragment
        // has no activity, no adapter is built and null is returned.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // The new adapter is also kept in the adapter field, and the final constructor
            // argument is passed as null.
            adapter = new JfmKioskContentAdapter(activity, provisional, firstSliderTeasers, youtubeItems, rssItems, isFirstKioskTab, lastOpenProvisional, sectionsUnderCover,null);
            return adapter;
        }
        return null;
    }
}
