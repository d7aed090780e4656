package dk.zenlaren.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.Onetrust;
import com.velrotor.reader.OnetrustWebActivity;
import com.velrotor.reader.WebDialogFragment;
import com.velrotor.reader.ui.WebActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Consent (Onetrust), the web screens and the login, against the kiosk-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPagesTest {

    @ClassRule
    @Rule
    public static final KioskServerRule KIOSK = new KioskServerRule();

    @Before
    public void resetConsent() throws Exception {
        // Clears the private static instance so getInstance builds a fresh one for this test.
        Field instance = Onetrust.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Collection on or off is read from the collection_enabled flag in these preferences.
     */
    private static SharedPreferences analytics() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    @Test
    public void consentUiShowsOnceLoadedAndConsentSwitchesAnalytics() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Onetrust onetrust = Onetrust.getInstance(activity);
        // Loading starts here and the banner appears once loaded, so the test waits for a dialog.
        onetrust.registerReceiver();
        KioskServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vi bruger cookies", shadowOf(banner).getTitle().toString());

        // Accepting everything must turn analytics collection on.
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics().getBoolean("collection_enabled", false));

        // Taking back the statistics consent (C0002) in the preference centre turns collection off.
        onetrust.showPreferenceCenter();
        // Taken right after showing, before idling, so it is the centre and not another dialog.
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(centre).clickOnItem(1);
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(analytics().getBoolean("collection_enabled", true));

        WebView webView = new WebView(activity);
        // The expected script reflects the choices so far: the second category off after
        // withdrawal, the other two on.
        onetrust.injectConsentJs(webView);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:window.OTExternalConsent=") && script.contains("C0001:1,C0002:0,C0003:1"));

        // Once consent is given, a new start shows no banner.
        onetrust.unregisterReceivers();
        // A fresh start after unregistering; sleeping then idling gives a banner time to appear.
        Onetrust.getInstance(activity).initOneTrust();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the preference centre, so no new banner was shown.
        assertSame(centre, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webScreensOpenPagesAndArticleLinks() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebActivity.start(activity, "https://webview.newsstand.example/slider/intro-slider/", null, "Velkommen", true, true);
        WebActivity intro = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Robolectric's WebView loads nothing but records the last URL it was asked to load.
        assertEquals("https://webview.newsstand.example/slider/intro-slider/", shadowOf((WebView) intro.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Velkommen", intro.getTitle().toString());

        // A link without a host is resolved against the publisher's site; the page gets the consent script when it starts.
        OnetrustWebActivity.launch(activity, "/artikel/123", "file:///android_asset/live_fallback.html", "Aktuelt", true, true);
        // The relative link is expected to resolve to the publisher's host.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.publisher.example/artikel/123", article.getStringExtra("com.velrotor.reader.link"));
        OnetrustWebActivity screen = Robolectric.buildActivity(OnetrustWebActivity.class, article).setup().get();
        WebView webView = screen.findViewById(R.id.web_view);
        assertEquals("https://app.publisher.example/artikel/123", shadowOf(webView).getLastLoadedUrl());
        // Since no page really loads, the page start is simulated by calling the installed
        // client's callback directly.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://app.publisher.example/artikel/123", null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:window.OTExternalConsent="));
        // The screen brings up a dialog, waited for before going on.
        KioskServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The web dialog shows the page it is given and injects the consent script when the page starts.
        WebDialogFragment dialog = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://app.publisher.example/velkommen");
        dialog.setArguments(args);
        // showNow commits at once, so the dialog's view exists on the next line.
        dialog.showNow(activity.getSupportFragmentManager(), "web");
        WebView page = dialog.requireView().findViewById(R.id.webview);
        assertEquals("https://app.publisher.example/velkommen", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://app.publisher.example/velkommen", null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:window.OTExternalConsent="));

        // Offline, a page without a local fallback is not opened.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network and no fallback given, launch must start nothing and show the
        // no-network toast instead.
        OnetrustWebActivity.launch(activity, "https://app.publisher.example/artikel/9", null, "Aktuelt", true, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
