/*
 * Reports app lifecycle and publication-opening events to a SpringMobile client. A lazily created
 * singleton builds the client from site and application strings in resources. Each event commits a
 * new map holding an "ac" action value and the current "login" value read from user preferences.
 */
package dk.zenlaren.android.reader.statistics;

import android.content.Context;
import androidx.annotation.Keep;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.utilities.AbstractTracker;

import de.spring.mobile.SpringMobile;

import dk.zenlaren.android.reader.R;

import java.util.HashMap;
import java.util.Map;

@Keep
public class JfmTNSTracker extends AbstractTracker {

    /**
     * Static and replaced whenever a tracker is constructed; getInstance constructs only one.
     */
    private static SpringMobile spring = null;

    private JfmTNSTracker() {
        Context context = Application.getAppContext();


        spring = new SpringMobile(
                Application.getAppResources().getString(R.string.tns_site),
                Application.getAppResources().getString(R.string.tns_application),
                context);

    }

    static JfmTNSTracker mTracker;

    public static JfmTNSTracker getInstance() {
        if (mTracker == null)
            mTracker = new JfmTNSTracker();
        return mTracker;
    }

    /**
     * Read again on every event, so a change of user shows up in the next commit; "null-user" is
     * sent when no id is stored.
     */
    private static String getLoginValue() {

        return Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).
                getString("user_data_custom_tns_user_id", "null-user");
    }


    @Override
    public void applicationStarted(boolean newInstallation, StartingMethods method, boolean experiment) {
        Map<String, Object> values = new HashMap<String, Object>();
        // A user-initiated start is reported as "spring.STARTED"; any other start method is
        // reported as "spring.FOREGROUND".
        if (method.getValue().equals(StartingMethods.User.toString())) {
            values.put("ac", "spring.STARTED");
        } else {
            values.put("ac", "spring.FOREGROUND");
        }
        values.put("login", getLoginValue());
        spring.commit(values);
    }

    @Override
    public void applicationStopped(long secondsActive) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("ac", "spring.BACKGROUND");
        values.put("login", getLoginValue());
        spring.commit(values);
    }

    @Override
    public void trackPublicationOpening(Catalog catalog) {
        Map<String, Object> values = new HashMap<String, Object>();
        // The action joins customer and catalog id, for example "c1_42".
        values.put("ac", catalog.getCustomer() + "_" + catalog.getCatalogId());
        values.put("login", getLoginValue());
        spring.commit(values);
    }
}
