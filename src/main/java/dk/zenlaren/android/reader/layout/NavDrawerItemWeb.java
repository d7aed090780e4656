/*
 * Builds a navigation drawer entry from layout XML attributes and opens a web page in WebActivity
 * when the entry is chosen. The constructor reads the URL, category, title and display flags once.
 * openItem rebuilds the URL with the current prefix and folder query parameters, starts the
 * activity and then reports a screen-open event to TrackingUtilities.
 */
package dk.zenlaren.android.reader.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.StringHelper;

/**
 * Drawer item that opens content in {@link com.velrotor.reader.ui.WebActivity}
 */
public class NavDrawerItemWeb extends NavDrawerItemLayout {
    protected String baseUrl;
    protected String url;

    protected String category;
    protected String title;
    protected boolean titled;
    protected boolean webViewHandlesLinks;
    protected boolean noAnimation;
    protected String trackingKey;

    public NavDrawerItemWeb(Context context, AttributeSet attrs) {

        super(context, attrs);

        // All attributes are read before recycle(), since a TypedArray must not be used after it
        // is recycled.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerArguments, 0, 0);
        baseUrl = a.getString(R.styleable.NavDrawerArguments_url);
        // This value is only the initial one; openItem rebuilds it on every click.
        url = baseUrl + "?prefix=" + StringHelper.getPrefix() + "&folder=" + StringHelper.getFolder();
        category = a.getString(R.styleable.NavDrawerArguments_category);
        title = a.getString(R.styleable.NavDrawerArguments_itemTitle);
        titled = a.getBoolean(R.styleable.NavDrawerArguments_titled, false);
        webViewHandlesLinks = a.getBoolean(R.styleable.NavDrawerArguments_webViewHandlesLinks, false);
        noAnimation = a.getBoolean(R.styleable.NavDrawerArguments_noAnimation, false);
        trackingKey = a.getString(R.styleable.NavDrawerArguments_trackingKey);
        a.recycle();

        // The app name is the fallback when the layout gives no itemTitle.
        if (title == null) {
            title = Application.getAppResources().getString(dk.zenlaren.android.reader.R.string.app_name);
        }
    }

    @Override
    public void openItem() {
        // Rebuilt here so the prefix and folder are the ones current at click time; for example, a
        // baseUrl of "page" gives "page?prefix=P&folder=F".
        url = baseUrl + "?prefix=" + StringHelper.getPrefix() + "&folder=" + StringHelper.getFolder();
        // Only titled items pass category, title and the link and animation flags; other items get
        // the URL-only start.
        if (titled) {
            WebActivity.start(context, url, category, title, webViewHandlesLinks, noAnimation);
        } else {
            WebActivity.start(context, url);
        }
        trackClick();
    }

    protected void trackClick() {
        // trackingKey takes priority over the inherited trackingName, and no event is sent when
        // both are empty.
        if (!TextUtils.isEmpty(trackingKey)) {
            TrackingUtilities.getInstance().screenOpened(trackingKey);
        } else if (!TextUtils.isEmpty(trackingName)) {
            TrackingUtilities.getInstance().screenOpened(trackingName);
        }
    }

}
