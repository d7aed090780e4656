/*
 * Robolectric tests of the live tab's web fragment. The PostingWebView shadow replaces
 * WebView.postUrl and the static debugging switch, so tests can read the posted URL, count posts
 * and see whether debugging was turned on. openLiveTab stores credentials, marks the first start
 * as done, launches the kiosk, selects page 2 and returns the web fragment. The tests then call
 * the fragment's WebViewClient callbacks directly and check posts, the fallback page, started
 * activities, dialogs and toasts.
 */
package dk.zenlaren.android.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.OnetrustWebActivity;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.ui.LoginBuyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.kioskcontent.JfmKioskWebFragment;

/** The live tab ("Aktuelt", index 2 for the live customer nordby) against the sign-in service stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = LiveTabTest.PostingWebView.class)
public class LiveTabTest extends KioskTestBase {

    /**
     * Every expected post target is this prefix followed by the session id stored under
     * jfm_session_id in the user preferences.
     */
    private static final String SESSION_URL = "https://live.publisher.example/nordby/request-app-site-access?session_id=";
    /**
     * The page the client loads after a 401 on the main page.
     */
    private static final String FALLBACK = "file:///android_asset/live_fallback.html";

    /** A web view that keeps the URL posted to it, counts the posts and keeps whether debugging was turned on. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * posted and posts belong to each shadow, so each web view has its own. debugging is
         * static because the method it replaces is static.
         */
        String posted;
        int posts;
        static boolean debugging;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url;
            posts++;
        }

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private JfmKioskActivity kiosk;

    private JfmKioskWebFragment openLiveTab(String password) throws Exception {
        UserPreferences user = new UserPreferences(RuntimeEnvironment.getApplication());
        // A null password also clears the username, which gives the signed-out case. With "kiosk"
        // the tests expect a granted session, and with "wrong" a refusal.
        user.setUsername(password == null ? null : "test@zenlaren.example");
        user.setPassword(password);
        // Marking the first start as done keeps the intro from starting, so it cannot get in the
        // way of the started-activity checks.
        ReaderPreferenceUtilities.setBoolean("is_not_first", true);
        kiosk = launch(new Intent()).get();
        // Page 2 is the live tab for the first region, and it is found among the attached
        // fragments right after selecting it.
        kiosk.viewPager.setCurrentItem(2);
        JfmKioskWebFragment live = (JfmKioskWebFragment) kiosk.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof JfmKioskWebFragment).findFirst().get();
        return live;
    }

    @Test
    public void grantedUserGetsTheSessionPageRevalidatedEveryFiveMinutes() throws Exception {
        WebView webView = openLiveTab("kiosk").requireView().findViewById(R.id.web_view);
        PostingWebView page = Shadow.extract(webView);
        // The first post happens asynchronously after the session is obtained, so it is awaited.
        await(() -> page.posted != null);
        String session = new UserPreferences(kiosk).getString("jfm_session_id");
        assertEquals(SESSION_URL + session, page.posted);

        page.posted = null;
        // Advancing the main looper by five minutes triggers the revalidation post. The session id
        // is read again because the new post must carry the currently stored id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> page.posted != null);
        assertEquals(SESSION_URL + new UserPreferences(kiosk).getString("jfm_session_id"), page.posted);

        // An article link opens in the consent web screen; a 401 shows the fallback page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://live.publisher.example/nordby/artikel/42"));
        Intent article = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(OnetrustWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://live.publisher.example/nordby/artikel/42", article.getStringExtra("com.velrotor.reader.link"));
        page.getWebViewClient().onReceivedHttpError(webView, null, new WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", null, null));
        assertEquals(FALLBACK, page.getLastLoadedUrl());
    }

    @Test
    public void aReselectedTabStillRevalidatesOnceEveryFiveMinutesAndAReleaseAllowsNoDebugging() throws Exception {
        JfmKioskWebFragment live = openLiveTab("kiosk");
        PostingWebView page = Shadow.extract(live.requireView().findViewById(R.id.web_view));
        await(() -> page.posted != null);
        page.posted = null;
        // Reselecting the tab posts the session page again.
        live.onKioskContentSelected();
        await(() -> page.posted != null);

        // The count is reset after the reselect, and an extra 500 ms of settling catches any
        // second post. Exactly one post within five minutes shows that reselecting did not add
        // another revalidation.
        page.posts = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> page.posts > 0);
        settle(25);
        assertEquals(1, page.posts);
        // Web contents debugging stays off in this build.
        assertFalse(PostingWebView.debugging);
    }

    @Test
    public void aFailedImageOfThePageLeavesThePage() throws Exception {
        WebView webView = openLiveTab("kiosk").requireView().findViewById(R.id.web_view);
        PostingWebView page = Shadow.extract(webView);
        await(() -> page.posted != null);
        // A request that is not for the main frame, standing for an image on the page.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://live.publisher.example/nordby/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        page.getWebViewClient().onReceivedError(webView, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        page.getWebViewClient().onReceivedHttpError(webView, image, new WebResourceResponse("image/png", null, 401, "Unauthorized", null, null));
        // Neither the network error nor the 401 on the image loads the fallback page, so no URL
        // has been loaded.
        assertNull(page.getLastLoadedUrl());
    }

    @Test
    public void refusedUserGetsTheLoginDialogAndLoggedOutUserTheLoginScreen() throws Exception {
        // With the refused password, a dialog appears. Its negative button leads to the login
        // screen after the main looper has run.
        JfmKioskWebFragment live = openLiveTab("wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kiosk.getString(R.string.you_are_not_logged_in), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginBuyActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());

        // Once signed out, reselecting the tab starts the login screen directly.
        new UserPreferences(kiosk).setUsername(null);
        live.onKioskContentSelected();
        await(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        assertEquals(LoginBuyActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheTabSaysSo() throws Exception {
        // With no active network, opening the tab shows the no-network toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        openLiveTab("kiosk");
        assertEquals(kiosk.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
