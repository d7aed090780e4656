/*
 * Sends reading events to the BlueKai SDK as key/value labels. One singleton holds a label map
 * seeded with device, app and user fields. Each track method refreshes the login fields, adds its
 * own event fields and posts a copy of the whole map to BlueKai's handler. Nothing is posted until
 * setBlueKai has supplied an SDK object, although the labels are still updated. The device id may
 * be filled in later by a delayed re-read.
 */
package dk.zenlaren.android.reader.statistics;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.bluekai.sdk.BlueKai;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.AbstractTracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

@Keep
public class JfmBlueKaiTracker extends AbstractTracker {

    /**
     * The same map is reused for every event. Keys set by one event, such as "search_query", stay
     * in later events until they are overwritten. The tracking methods are synchronized, as events
     * come from several threads.
     */
    private Map<String, String> primaryLabels = new HashMap<String, String>();
    /**
     * Static, so the object given to setBlueKai is shared by every instance and is read again each
     * time a poster runs.
     */
    private static BlueKai blueKai = null;
    /**
     * Starts as the stored unique id, which may be null until the delayed re-read in
     * setPrimaryValues.
     */
    private String udid;


    /**
     * Posted to BlueKai's own handler, so putAll runs on that handler's thread. It keeps a copy of
     * the labels, so later events do not change the ones it posts.
     */
    class BlueKaiPoster implements Runnable {
        Map<String, String> labels;

        BlueKaiPoster(Map<String, String> values) {
            labels = new HashMap<String, String>(values);
        }

        @Override
        public void run() {
            // Runs on the BlueKai handler's thread and posts the copied snapshot, not the live
            // map.
            blueKai.putAll(labels);
        }
    }

    /**
     * Only getInstance calls this, so the labels are seeded once per instance.
     */
    private JfmBlueKaiTracker() {
        setPrimaryValues();
    }


    static JfmBlueKaiTracker mTracker;

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. A non-letter does not clear the flag, so "(abc" becomes "(Abc", and
     * "acme x1" becomes "Acme X1". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (!TextUtils.isEmpty(s)) {
            boolean capitalizeNext = true;
            StringBuilder result = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (capitalizeNext && Character.isLetter(c)) {
                    result.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result.append(c);
            }
            return result.toString();
        } else {
            return s;
        }

    }

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. With manufacturer "Acme" and model "Acme X1" the result is
        // "Acme X1". With "acme" and "X1" it is "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Created lazily on the first call, which runs setPrimaryValues. If no id is stored yet, that
     * first call must come from a thread with a Looper.
     */
    public static JfmBlueKaiTracker getInstance() {
        if (mTracker == null)
            mTracker = new JfmBlueKaiTracker();
        return mTracker;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as lowercase hex, or
     * null if MD5 is unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a yields 31
            // hex characters and the loop pads it back to 32.
            String md5 = new BigInteger(1, digest.digest()).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private void setPrimaryValues() {
        // Set platform
        primaryLabels.put("devicetype", "android");
        // Set app version
        primaryLabels.put("appversion", Application.getVersionName());
        // Set model
        primaryLabels.put("model", getDeviceName());
        // Check the user
        String email = User.getEmail();
        // The email is URI-encoded before the emptiness check and before hashing, so the hash
        // covers the encoded form.
        email = Uri.encode(email);
        String subID = User.getSubscriptionId();
        subID = Uri.encode(subID);
        String loggedin;
        // The user counts as logged in when either the email or the subscription id is non-empty.
        if ((email != null && !email.equals("")) || (subID != null && !subID.equals(""))) {
            loggedin = "YES";
        } else {
            loggedin = "NO";
        }


        // A null or empty email is stored as it is; only a non-empty one is replaced by its hash.
        if (email != null && !email.equals("")) {
            email = md5(email);
        }
        primaryLabels.put("e_id_m", email);
        primaryLabels.put("loggedin", loggedin);
        primaryLabels.put("orderid", subID);
        // Get the UDID
        udid = ReaderPreferenceUtilities.getString("preference_unique_id");
        // The id may not be stored yet. The delayed re-read updates the udid field and the
        // "deviceid" label. new Handler() needs a Looper on the calling thread.
        if (udid == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Locks on the tracker, the same lock the synchronized track methods hold, so
                    // the map is not changed during an event.
                    synchronized (JfmBlueKaiTracker.this) {
                        udid = ReaderPreferenceUtilities.getString("preference_unique_id");
                        primaryLabels.put("deviceid", udid);
                    }
                }
            }, 100);
        }
        // Save the value
        primaryLabels.put("deviceid", udid);
    }

    /**
     * The seed values are set again only if the map is empty; the login fields are refreshed on
     * every event, because the user may log in or out between events.
     */
    private void update() {
        if (primaryLabels.size() == 0) {
            setPrimaryValues();
        }
        updateLoggedInState();
    }

    /**
     * Repeats the login logic of setPrimaryValues, so "e_id_m", "loggedin" and "orderid" match the
     * current user.
     */
    private void updateLoggedInState() {
        String email = User.getEmail();
        email = Uri.encode(email);

        String subID = User.getSubscriptionId();
        subID = Uri.encode(subID);

        String loggedin;
        if ((email != null && !email.equals("")) || (subID != null && !subID.equals(""))) {
            loggedin = "YES";
        } else {
            loggedin = "NO";
        }

        if (email != null && !email.equals("")) {
            email = md5(email);
        }
        primaryLabels.put("e_id_m", email);
        primaryLabels.put("loggedin", loggedin);
        primaryLabels.put("orderid", subID);
    }

    public BlueKai getBlueKai() {
        return blueKai;
    }

    /**
     * Although this is an instance method, it writes the static field and so affects every poster.
     */
    public void setBlueKai(BlueKai bluekai) {
        JfmBlueKaiTracker.blueKai = bluekai;
    }

    @Override
    public synchronized void trackArticleReadingStart(Catalog catalog, Article article) {
        update();
        primaryLabels.put("title", catalog.getTitle());
        primaryLabels.put("external_article_id", article.getExternalId());
        primaryLabels.put("article_category", article.getCategory());
        primaryLabels.put("article_title", article.getTitle());
        primaryLabels.put("publication_date", catalog.getPublicationDate());

        // The map keeps this event's fields even when no poster is sent.
        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackArticleZoom(ZoomMethod method, Article article) {
        update();
        primaryLabels.put("title", article.getCatalog().getTitle());
        primaryLabels.put("external_article_id", article.getExternalId());
        primaryLabels.put("article_title", article.getTitle());
        primaryLabels.put("article_category", article.getCategory());
        primaryLabels.put("publication_date", article.getCatalog().getPublicationDate());

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackDownload(Catalog catalog, String authenticationMethod, boolean success) {
        update();
        // update() has just set "loggedin", so this get is not null. Logged-out users are reported
        // with the method "gratis".
        if (primaryLabels.get("loggedin").equals("NO"))
            primaryLabels.put("authentication_method", "gratis");
        else
            primaryLabels.put("authentication_method", authenticationMethod);
        primaryLabels.put("title", catalog.getTitle());
        primaryLabels.put("publication_date", catalog.getPublicationDate());

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {
        update();
        // For example, customer "c1", publication date "D" and page 3 give "ad_c1_D_page3".
        primaryLabels.put("ad_name", "ad_" + catalog.getCustomer() + "_" + catalog.getPublicationDate() + "_page" + enrichment.getPageNumber());
        primaryLabels.put("ad_url", enrichment.getTarget());
        primaryLabels.put("publication_date", catalog.getPublicationDate());

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackPage(Catalog catalog, Section section, int pageNumber) {
        update();
        primaryLabels.put("section_name", section.getTitle());
        primaryLabels.put("title", catalog.getTitle());
        // Labels are strings, so the page number is stored as its decimal text.
        primaryLabels.put("page", String.valueOf(pageNumber));
        primaryLabels.put("publication_date", catalog.getPublicationDate());

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackPublicationOpening(Catalog catalog) {
        update();
        primaryLabels.put("title", catalog.getTitle());
        primaryLabels.put("publication_date", catalog.getPublicationDate());

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

    @Override
    public synchronized void trackSearch(Catalog catalog, String query, Action action, int resultCount) {
        update();
        // The query stays in the map and is sent with every later event until the next search
        // replaces it.
        primaryLabels.put("search_query", query);

        if (blueKai != null)
            blueKai.getHandler().post(new BlueKaiPoster(primaryLabels));
    }

}
