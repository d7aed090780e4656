/*
 * A web screen that reuses WebActivity but injects the OneTrust consent script into its WebView at
 * the start of every page load. launch chooses between a Custom Tab and this activity. A Custom
 * Tab is used only when customTabsEnabled is true, the resolved URL is not a file: URL, the
 * network is connected and the caller has not opted out. Otherwise it starts this activity and
 * passes the URL, fallback URL, title text and link-handling flag as intent extras. handleLink
 * routes links either by a numeric id or by relaunching this screen.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.WebActivity;

public class OnetrustWebActivity extends WebActivity {

    /**
     * A static switch that launch reads for every caller; while it is false, every launch stays
     * inside this activity.
     */
    public static boolean customTabsEnabled = false;
    /**
     * Set to this in onCreate so the WebViewClient can pass a BaseActivity to
     * Onetrust.getInstance.
     */
    public BaseActivity activity;
    private static final String TAG = OnetrustWebActivity.class.getSimpleName();

    @Override
    protected void handleLink(String url, String htmlText, String id) {
        // A non-null id must parse as an int, and a value such as "abc" is logged and the link is
        // dropped. A null id relaunches this screen with the url and forces the in-app WebView,
        // because the last argument skips Custom Tabs.
        if (id != null) {
            try {
                handleLinkId(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                L.error(TAG, e.getMessage(), e);
            }
        } else {
            launch(this, url, null, htmlText, true, false);
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // getInstance points the shared Onetrust at this activity before the script is
                // injected.
                Onetrust onetrust = Onetrust.getInstance(activity);
                onetrust.injectConsentJs(webView);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);

            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Replaces the client WebActivity installed; this runs after super.onCreate, which this
        // code relies on to set up webView, and after activity has been assigned.
        webView.setWebViewClient(createWebViewClient());
    }

    @Override
    public void inject() {
        GenericComponentWrapper.Companion.getComponent(getApplication())
                .inject(this);
    }

    public static void launch(Activity activity, String url, String fallbackUrl, String htmlText, boolean webViewHandlesLinks, boolean doNotuseCustomTabsEvenIfEnabled) {
        String baseUrl = URLHelper.resolve(url);
        // Both the resolved URL and the fallback are checked: the launch goes ahead if either can
        // load, and otherwise only a no-network toast is shown.
        if (!WebActivity.canLoad(baseUrl) && !WebActivity.canLoad(fallbackUrl)) {
            Toast.makeText(activity, com.ixridor.sdk.R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            // Example: with customTabsEnabled true, a connected network and an http URL, a Custom
            // Tab opens; the same call with a file: URL or with doNotuseCustomTabsEvenIfEnabled
            // true goes to the intent branch.
            if (!baseUrl.startsWith("file:") && customTabsEnabled && NetworksUtility.isConnected() && !doNotuseCustomTabsEvenIfEnabled) {
                VolatileResources resources = Application.getAppResources();
                CustomTabsIntent.Builder menuBuilder = new CustomTabsIntent.Builder(null);
                menuBuilder.setToolbarColor(resources.getColor(com.ixridor.sdk.R.color.theme_primary));
                menuBuilder.setShowTitle(true);
                Bitmap bitmap = BitmapFactory.decodeResource(resources.getResources(), com.ixridor.sdk.R.drawable.ic_arrow_back_png);
                menuBuilder.setCloseButtonIcon(bitmap);
                CustomTabsIntent customTabsIntent = menuBuilder.build();
                org.chromium.customtabsclient.shared.CustomTabsHelper.addKeepAliveExtra(activity, customTabsIntent.intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The referrer extra is added only on API 22 and later, and it names this app
                    // by its package name.
                    customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + activity.getPackageName()));
                }
                customTabsIntent.launchUrl(activity, Uri.parse(baseUrl));
            } else {
                Intent intent = createIntent(activity, baseUrl, fallbackUrl);
                intent.putExtra("com.velrotor.reader.title", htmlText);
                intent.putExtra("com.velrotor.reader.web_view_handles_links", webViewHandlesLinks);
                activity.startActivity(intent);
                // Passing zero for both animations makes the new screen appear without a
                // transition.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * fallbackUrl may be null; it is stored as given.
     */
    public static Intent createIntent(Context context, String baseUrl, String fallbackUrl) {
        Intent intent = new Intent(context, OnetrustWebActivity.class);
        intent.putExtra("com.velrotor.reader.link", baseUrl);
        intent.putExtra("com.velrotor.reader.link_fallback", fallbackUrl);
        return intent;
    }


}
