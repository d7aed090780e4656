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

/**
 * Kiosk content fragment that supplies JfmKioskContentAdapter and notifies the hosting
 * JfmKioskActivity.
 */
public class JfmKioskContentFragment extends KioskContentFragment {

    private FragmentActivity activity;
    private JfmKioskContentAdapter adapter;
    private boolean sectionsUnderCover;

    public static JfmKioskContentFragment newInstance(Bundle bundle) {
        JfmKioskContentFragment jfmFragment = new JfmKioskContentFragment();
        jfmFragment.setArguments(bundle);
        return jfmFragment;
    }

    @Override
    public void f() {
        super.f();

        // This runs after the superclass step and stores false under "live_tab_chosen" on every
        // call.
        ReaderPreferenceUtilities.c("live_tab_chosen", false);

        // activity is captured in onCreate. Before that, or under any other host type, the
        // checkbox update is skipped.
        if (activity != null) {
            if (activity instanceof JfmKioskActivity) {
                JfmKioskActivity jfmKioskActivity = (JfmKioskActivity) activity;

                jfmKioskActivity.updateFavoriteCheckbox();
            }
        }
    }

    @Override
    protected void n() {
        // This acts only when k is non-null and the host is a JfmKioskActivity. It passes an empty
        // string.
        if (k != null) {
            if (activity != null) {
                if(activity instanceof JfmKioskActivity) {
                    JfmKioskActivity kioskActivity = (JfmKioskActivity) activity;
                    kioskActivity.f("");
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        L.a(JfmKioskContentFragment.class.getSimpleName(),"onCreate");

        // Arguments must be present, as newInstance sets them. Without them getArguments() returns
        // null and this throws. A missing key reads as false.
        sectionsUnderCover = getArguments().getBoolean("sections_under_cover_card");
    }

    @Override
    public KioskContentAdapter a(List<Teaser> firstSliderTeasers) {

        L.a(JfmKioskContentFragment.class.getSimpleName(),"getKioskContentAdapter: JfmKioskContentAdapter");

        // Returns null while the fragment is not attached to an activity.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            adapter = new JfmKioskContentAdapter(activity, k, firstSliderTeasers, p, o, q, l, sectionsUnderCover,null);
            return adapter;
        }
        return null;
    }
}
