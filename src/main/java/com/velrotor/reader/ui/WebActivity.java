package com.velrotor.reader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.utils.NetworksUtility;

import dk.zenlaren.android.reader.R;

/**
 * A web page in a screen of its own. Extras: the link, a fallback link shown when the link can't
 * load, the title, and whether links on the page load in this screen or go to {@link #handleLink}.
 */
public class WebActivity extends BaseActivity {

    protected WebView webView;
    private ProgressBar progressBar;
    private boolean webViewHandlesLinks;
    private String fallbackUrl;

    public static void start(Context context, String url) {
        start(context, url, null, null, true, false);
    }

    /**
     * A null title leaves the app's name; noAnimation opens the screen without a transition.
     */
    public static void start(Context context, String url, String fallbackUrl, String title, boolean webViewHandlesLinks, boolean noAnimation) {
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra("com.velrotor.reader.link", url)
                .putExtra("com.velrotor.reader.link_fallback", fallbackUrl)
                .putExtra("com.velrotor.reader.title", title)
                .putExtra("com.velrotor.reader.web_view_handles_links", webViewHandlesLinks);
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A file: page always loads; any other only while the device is online. */
    public static boolean canLoad(String url) {
        return url != null && (url.startsWith("file:") || NetworksUtility.isConnected());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_detail_layout);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        Intent intent = getIntent();
        String title = intent.getStringExtra("com.velrotor.reader.title");
        if (title != null) {
            setTitle(title);
        }
        webViewHandlesLinks = intent.getBooleanExtra("com.velrotor.reader.web_view_handles_links", true);
        fallbackUrl = intent.getStringExtra("com.velrotor.reader.link_fallback");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        String url = intent.getStringExtra("com.velrotor.reader.link");
        webView.loadUrl(canLoad(url) || fallbackUrl == null ? url : fallbackUrl);
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && fallbackUrl != null && !fallbackUrl.equals(view.getUrl())) {
                    view.loadUrl(fallbackUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webViewHandlesLinks) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                handleLink(url, null, uri.isHierarchical() ? uri.getQueryParameter("id") : null);
                return true;
            }
        };
    }

    /** A link with an id hands the id back; any other opens in a new web screen. */
    protected void handleLink(String url, String htmlText, String id) {
        if (id != null) {
            handleLinkId(Integer.parseInt(id));
        } else {
            start(this, url, null, htmlText, true, false);
        }
    }

    /** Ends this screen with the id as its result, for the screen that opened it to act on. */
    protected void handleLinkId(int id) {
        setResult(RESULT_OK, new Intent().putExtra("com.velrotor.reader.link_id", id));
        finish();
    }
}
