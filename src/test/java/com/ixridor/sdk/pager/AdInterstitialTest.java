/*
 * Drives an AdInterstitial that wraps a six-page BasicInterstitialPager through a full cycle
 * against the AdServerRule server. The test sets tag 5 and a limit of two page changes, then
 * resumes and attaches the view. It waits for the creative to land in the display controller's ad
 * page and plays the bridge calls that the page script would make. Page changes then count toward
 * readiness, and a left swipe brings in the ad page, moves the controller to BANNER and fires
 * onAdShown once.
 */
package com.ixridor.sdk.pager;

import static com.ixridor.sdk.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixridor.sdk.AdServerRule;
import com.ixridor.sdk.TestAdApplication;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAdApplication.class)
public class AdInterstitialTest {

    @Rule
    public AdServerRule ads = new AdServerRule();

    @Test
    public void adPageSlidesInAfterTheSetNumberOfPageChanges() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInterstitial interstitial = new AdInterstitial(activity);
        BasicInterstitialPager pager = new BasicInterstitialPager(activity);
        // Plain text pages are enough here, so page changes can be made with setCurrentItem
        // without any real content.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        interstitial.addView(pager);
        interstitial.setMasterTagId(5);
        // Two page changes must happen before the ad is ready.
        interstitial.setMaxPageChange(2);
        List<String> events = new ArrayList<>();
        interstitial.setStateListener(new AdInterstitial.AdInterstitialStateListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClose() {
                events.add("closed");
            }
        });
        interstitial.onResume();
        activity.setContentView(interstitial);

        ViewGroup adPage = interstitial.displayController.getAdView();
        // The creative arrives asynchronously, so the test waits for it rather than only idling
        // the looper.
        await(() -> adPage.getChildAt(0) instanceof SingleInnerContainer);
        SingleInnerContainer banner = (SingleInnerContainer) adPage.getChildAt(0);
        // The loaded markup names tag 5, so the request used the tag set above.
        assertTrue(shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data.contains("Ad 5"));
        JsLoadBridge page = (JsLoadBridge) shadowOf(banner.getWebView()).getJavascriptInterface(JsLoadBridge.NAME);
        // These bridge calls do what the page script would do: mark the content valid, then report
        // each MRAID property as preset.
        page.onContentValidation(true);
        for (String name : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "placementType", "state"}) {
            page.onConfigurationPreset(name);
        }
        // Runs the main-thread work that those callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();

        // One change out of two, so the ad is not ready yet.
        pager.setCurrentItem(1);
        assertFalse(interstitial.isAdReady());
        // The second change reaches the limit.
        pager.setCurrentItem(2);
        assertTrue(interstitial.isAdReady());
        // Calls the interstitial's pager gesture listener directly instead of sending touch
        // events, and one second of looper time then lets the ad page slide in.
        interstitial.pagerGestureListener.onSwipeLeft();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DisplayController.State.BANNER, interstitial.displayController.getState());
        assertEquals(View.VISIBLE, adPage.getVisibility());
        // onAdShown fired once and onAdClose not at all.
        assertEquals("[shown]", events.toString());

        // A tap passed on to the ad goes through its content, so the next touch is held back again.
        interstitial.adGestureListener.onTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertTrue(adPage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0)));
    }
}
