/*
 * A full-screen dialog that shows one URL in a WebView with JavaScript enabled and a close button
 * in its toolbar. onCreate reads the URL from the "url" argument and onCreateView loads it. At the
 * start of each page load, the client points the shared Onetrust instance at the host activity and
 * injects its consent script, so the host must be a BaseActivity.
 */
package com.velrotor.reader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import dk.zenlaren.android.reader.R;

public class WebDialogFragment extends DialogFragment {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must return a bundle here, and the "url" key is what supplies the page to
        // load.
        url = args.getString("url");
        if(url == null){
            // No url passed in bundle, dismiss the dialog
            dismiss();
        }
        // The style is set in onCreate so it applies before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_welcome_screen, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(com.ixridor.sdk.R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final WebView webView = rootView.findViewById(com.ixridor.sdk.R.id.webview);

        WebViewClient webViewClient =
                new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The cast requires the host to be a BaseActivity; getInstance then makes
                        // that activity the one later Onetrust calls use.
                        Onetrust onetrust = Onetrust.getInstance((BaseActivity) getActivity());
                        onetrust.injectConsentJs(view);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                };
        webView.setWebViewClient(webViewClient);
        // JavaScript is enabled before loadUrl so the page's scripts and the injected consent
        // script can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return rootView;
    }
}
