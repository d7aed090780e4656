/*
 * Opens a configured web link from the navigation drawer and adds values taken from the user's
 * start configuration to its address. setUrl keeps the first non-empty address as the base and
 * does not hand it to the superclass. openItem reads the start entry, splits it into prefix and
 * folder, builds the inherited url field and only then calls the superclass to open it. For one
 * bonus site the prefix picks a path suffix, and for any other base the prefix and folder are sent
 * as query parameters.
 */
package dk.zenlaren.android.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.layout.NavDrawerItemWebLink;

import dk.zenlaren.android.reader.R;

public class JFMNavDrawerItemWebLink extends NavDrawerItemWebLink {

    /**
     * Set by setUrl and never replaced once it holds a non-empty value; openItem reads it to build
     * the url it opens.
     */
    private String baseUrl;
    /**
     * Prefix and folder start empty and are overwritten by parseStartConfig on every openItem
     * call.
     */
    private String prefix = "";
    private String folder = "";

    public JFMNavDrawerItemWebLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the titles for "nav_drawer_item_start", or the general titles when that key gives null,
     * and splits only the first entry at its first slash: "ra/main" gives prefix "ra" and folder
     * "main", and "a/b/c" gives prefix "a" and folder "b/c".
     */
    private void parseStartConfig() {
        String startConfig[] = UserConfig.getTitles("nav_drawer_item_start");
        if (startConfig == null) {
            startConfig = UserConfig.getTitles();
        }
        String startString = startConfig[0];

        int slashIndex = startString.indexOf("/");

        prefix = startString.substring(0, slashIndex);
        folder = startString.substring(slashIndex + 1, startString.length());
    }

    // Overriding openItem to add prefix and folder as parameters at the end of url
    @Override
    public void openItem() {
        // The configuration is parsed on each open, so the link always follows the current start
        // entry.
        parseStartConfig();

        // Specific behaviour for the reader bonus site
        if (baseUrl.equals("https://www.readerbonus.example")) {

            String linkAddition = "";

            // Several prefixes share one suffix, and a prefix not listed leaves the suffix empty,
            // so the url is then the bare base address.
            switch (prefix) {
                case "ra":
                    linkAddition = "/klubranders";
                    break;
                case "zenlaren":
                    linkAddition = "/jvshop";
                    break;
                case "rad":
                    linkAddition = "/klubringskjern";
                    break;
                case "fyensstiftstidende":
                    linkAddition = "/stiftenfordele";
                    break;
                case "lemvigfolkeblad":
                case "dagbladets":
                case "dagbladeths":
                    linkAddition = "/fordelsklub";
                    break;
                case "faa":
                    linkAddition = "/avisklubben";
                    break;
                case "vejleamtsfolkeblad":
                case "hf":
                case "fredericiadagblad":
                    linkAddition = "/klubfolkebladet";
                    break;
                case "aas":
                    linkAddition = "/kluboestjylland";
                    break;
                case "viborgsf":
                    linkAddition = "/klubviborg";
                    break;
            }

            // For prefix "faa" this gives the base address followed by "/avisklubben".
            url = baseUrl + linkAddition;

        } else {
            // TODO: Do we need to check for values of prefix and folder?
            url = baseUrl + "?prefix=" + prefix + "&folder=" + folder;
        }
        // Both branches assign url before this call.
        super.openItem();
    }

    @Override
    public void setTitle(String title) {
        // Only null is replaced by the app name; an empty title is passed on unchanged.
        super.setTitle(title == null ? Application.getAppResources().getString(R.string.app_name) : title);
    }

    @Override
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (baseUrl == null) {
                baseUrl = url;
            } else if (baseUrl.equals("")) {
                baseUrl = url;
            }
        }
    }
}
