package com.ixridor.sdk.helpers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

/**
 * What the page calls (as window.AdformNative): the MRAID script's reports and the creative's
 * commands. Calls come on a web view thread and are handed to the main thread.
 */
public class JsLoadBridge {

    public static final String NAME = "AdformNative";

    /**
     * Takes the page's report that a property was applied.
     */
    public interface ParamHandler {
        void onConfigurationPreset(AdWebView adWebView, String parameter);
    }

    /**
     * Takes the page's answer whether it runs the MRAID script.
     */
    public interface ContentListener {
        void onContentValidation(AdWebView adWebView, boolean valid);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ParamHandler paramHandler;
    private final ContentListener contentListener;
    private AdWebView webView;

    public JsLoadBridge(ParamHandler paramHandler, ContentListener contentListener) {
        this.paramHandler = paramHandler;
        this.contentListener = contentListener;
    }

    public void attach(AdWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void onConfigurationPreset(final String parameter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                paramHandler.onConfigurationPreset(webView, parameter);
            }
        });
    }

    @JavascriptInterface
    public void onContentValidation(final boolean valid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentListener.onContentValidation(webView, valid);
            }
        });
    }

    /**
     * @param command an MRAID command as name?query, e.g. resize?width=300&amp;height=250
     */
    @JavascriptInterface
    public void command(final String command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MraidCommandBuilder.build(command, webView).execute();
            }
        });
    }
}
