package com.ixridor.sdk.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;

/**
 * The web view a creative runs in. It serves the MRAID script (assets/mraid.js) to the page,
 * takes the page's reports and commands through {@link JsLoadBridge} and sends the page its
 * properties and events through {@link MraidBridge2}.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class AdWebView extends WebView {

    public static final String MRAID_SCRIPT = "mraid.js";

    /**
     * The MRAID commands of the creative (sizes and offsets in dp).
     */
    public interface MraidListener {
        void onMraidOpen(String url);

        /** A tel: or sms: url. */
        void onMraidPhonelUrl(String url);

        /** The insert intent, or null when the event could not be built. */
        void onMraidCalendarEvent(Intent calendarIntent);

        void onMraidSavePicture(String uri);

        /** Width and height below 0 take the whole screen. */
        void onMraidExpand(String url, int width, int height, boolean useCustomClose, boolean isModal);

        void onResize(int width, int height, int offsetX, int offsetY, ClosePositionRules closePosition, boolean allowOffscreen);

        void onMraidClose();

        void onMraidUseCustomClose(boolean useCustomClose);

        void onMraidSetOrientationProperties(boolean allowOrientationChange, AdformEnum.OrientationType forceOrientation);
    }

    /**
     * How the page loads.
     */
    public interface PageListener {
        void onPageFinished(AdWebView webView);
    }

    private MraidListener mraidListener;
    private PageListener pageListener;

    public AdWebView(Context context, JsLoadBridge bridge) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        bridge.attach(this);
        addJavascriptInterface(bridge, JsLoadBridge.NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().getPath() != null && request.getUrl().getPath().endsWith("/" + MRAID_SCRIPT)) {
                    try {
                        return new WebResourceResponse("text/javascript", "UTF-8", getContext().getAssets().open(MRAID_SCRIPT));
                    } catch (IOException e) {
                        Log.e("MRAID script missing: " + e.getMessage());
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A link the creative follows by itself is opened like mraid.open.
                if (mraidListener != null && request.hasGesture()) {
                    MraidCommandBuilder.build(MraidCommandBuilder.MraidJavascriptCommand.OPEN.getCommand() + "?url="
                            + Uri.encode(request.getUrl().toString()), AdWebView.this).execute();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished(AdWebView.this);
                }
            }
        });
    }

    /**
     * Loads the creative's markup, with the MRAID script first when asked for and the markup does
     * not load it itself; a url is loaded as it is.
     */
    public void loadCreative(String content, boolean withMraid, boolean isUrl) {
        if (isUrl) {
            loadUrl(content);
            return;
        }
        String page = !withMraid || content.contains(MRAID_SCRIPT) ? content : "<script src=\"" + MRAID_SCRIPT + "\"></script>" + content;
        String base = (NetworkSettings.isHttpsEnabled() ? "https://" : "http://") + NetworkSettings.getAdxDomain() + "/";
        loadDataWithBaseURL(base, page, "text/html", "UTF-8", null);
    }

    /**
     * Sets the page's viewport width and height in dp; -1 takes the device's.
     */
    public void updateViewPortSize(int width, int height) {
        run(MraidBridge2.viewport(width, height));
    }

    public void fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand command, String message) {
        run(MraidBridge2.fireEvent("error", message, command.getCommand()));
    }

    /** Runs a script in the page. */
    public void run(String script) {
        evaluateJavascript(script, null);
    }

    public MraidListener getMraidListener() {
        return mraidListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }
}
