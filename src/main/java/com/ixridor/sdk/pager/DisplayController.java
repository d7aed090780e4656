/*
 * Coordinates an inline ad view that sits next to a ViewPager: it decides when the ad may be
 * shown, switches visibility between the two views and forwards ad events to a Listener. The
 * constructor creates the ad view, adds it hidden to the listener's view and wires its load, close
 * and touch callbacks. When the pager listener is overridden, each page selection raises a
 * counter, and isAdReady needs a loaded banner, NORMAL state and at least maxPageChange
 * selections. setState drives the cycle: BANNER starts the ad, while NORMAL hides it, resets the
 * counter and loads the next ad. saveInstance and loadInstance carry the state through a Bundle as
 * integer codes.
 */
package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pager.SwipeAnimationController.Direction;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.Utils;

public class DisplayController {

    /**
     * Bundle keys shared by saveInstance and loadInstance; Bundle.getInt returns 0 for a missing
     * key, so a bundle saved under a different key restores that value as 0.
     */
    public static final String INSTANCE_BANNER_LOAD_STATE = "INSTANCE_BANNER_LOAD_STATE";
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String INSTANCE_LAST_SWIPE = "INSTANCE_LAST_SWIPE";
    public static final String INSTANCE_MAX_PAGE_CHANGE = "INSTANCE_MAX_PAGE_CHANGE";
    public static final String INSTANCE_PAGE_CHANGE_COUNT = "INSTANCE_PAGE_CHANGE_COUNT";
    public static final String INSTANCE_STATE = "INSTANCE_STATE";

    /**
     * Starts EMPTY, becomes LOADING in loadAd, then READY or EMPTY from the ad callbacks, and
     * returns to EMPTY whenever setState enters NORMAL.
     */
    private BannerLoadState bannerLoadState = BannerLoadState.EMPTY;
    private transient AdInlinePager adInlinePager;
    private transient Listener listener;
    private transient ViewPager pager;
    /**
     * Read only inside setPager, so it must be set before setPager is called to have any effect.
     */
    private boolean overridePagerPageChangeListener = true;
    private SwipeAnimationController.Direction lastSwipeDirection = SwipeAnimationController.Direction.RIGHT;
    /**
     * Page selections required before isAdReady can return true; setMaxPageChange rejects values
     * below 1, but loadInstance copies the bundle value without that check.
     */
    private int maxPageChange = 3;
    private int pageChangeCount = 0;
    private State state = State.NORMAL;

    public DisplayController(Listener listener) {
        if(listener == null) {
            throw new IllegalArgumentException("Display controller cannot function without its listener");
        }
        this.listener = listener;
        init(listener);
    }

    /**
     * The integer codes are what saveInstance stores; parseType turns any unknown code into
     * NORMAL, so a code of 5 restores as NORMAL.
     */
    public enum State {
        ANIMATING(-1), NORMAL(0), BANNER(1);

        private int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static State parseType(int state) {
            switch (state) {
                case -1:
                    return ANIMATING;
                case 1:
                    return BANNER;
                case 0:
                    return NORMAL;
                default:
                    return NORMAL;
            }
        }
    }

    /**
     * Ignores null and unchanged values, so the debug log records only real transitions.
     */
    private void setBannerLoadState(BannerLoadState state) {
        if(state == null) {
            return;
        }
        if(this.bannerLoadState == state) {
            return;
        }
        this.bannerLoadState = state;
        Log.debugSilent("BannerLoadState:" + this.bannerLoadState.name());
    }

    /**
     * Unknown codes parse to EMPTY, which is also what a missing bundle key gives, because
     * Bundle.getInt defaults to 0.
     */
    public enum BannerLoadState {
        LOADING(-1), READY(1), EMPTY(0);

        private int value;

        BannerLoadState(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        public static BannerLoadState parseType(int state) {
            switch (state) {
                case -1:
                    return LOADING;
                case 1:
                    return READY;
                case 0:
                    return EMPTY;
                default:
                    return EMPTY;
            }
        }
    }

    /**
     * Moves only when both swipes go the same way: two RIGHT swipes step back one page, never
     * below 0, and two LEFT swipes step forward one while the index is below pagerSize. Any other
     * mix keeps the index. For example, RIGHT then RIGHT at item 3 gives 2, and LEFT then LEFT at
     * item 3 with 5 pages gives 4.
     */
    static int updatePagerIndexOnSwipeDirection(Direction lastDirection, Direction newDirection, int currentItem, int pagerSize) {
        int newIndex = currentItem;
        if (lastDirection == Direction.RIGHT && newDirection == Direction.RIGHT) {
            if (newIndex > 0) {
                newIndex--;
            }
        } else if (lastDirection == Direction.LEFT && newDirection == Direction.LEFT) {
            if (newIndex < pagerSize) {
                newIndex++;
            }
        }
        return newIndex;
    }

    /**
     * Targeting calls go straight to the ad view, so they must come before destroy, which sets it
     * to null.
     */
    public void addKeyValue(String name, String value) {
        adInlinePager.addKeyValue(name, value);
    }

    public void addKeyword(String keyword) {
        adInlinePager.addKeyword(keyword);
    }

    public void addSearchWord(String category, String value) {
        adInlinePager.addSearchWord(category, value);
    }

    /**
     * After this call loadAd, onPause and onResume do nothing, but methods that dereference the ad
     * view directly, such as saveInstance and setState, must no longer be called.
     */
    public void destroy(){
        if(adInlinePager != null) {
            adInlinePager.destroy();
        }
        adInlinePager = null;
    }

    public AdInlinePager getAdView() {
        return adInlinePager;
    }

    public int getMaxPageChange() {
        return maxPageChange;
    }

    public ViewPager getPagerView() {
        return pager;
    }

    public State getState() {
        return state;
    }

    /**
     * Called by the page-change listener that setPager installs, once for each selected page.
     */
    public void increaseShownPageCount() {
        this.pageChangeCount++;
    }

    /**
     * Runs from the constructor; listener.getView() must return a ViewGroup, because the ad view
     * is added to it as a child.
     */
    void init(final Listener listener) {
        adInlinePager = initAdInlinePager(listener);
        // Gives the ad view a fresh id; loadInstance later replaces it with the saved id.
        adInlinePager.setId(Utils.generateViewId());

        //init banner
        adInlinePager.setListener(new AdListener(){
            // The load state is updated before the listener is notified, so isAdReady already
            // reflects the result inside onLoadSuccess or onLoadFail.
            @Override
            public void onAdLoadFail(AdInline ad, String message) {
                setBannerLoadState(BannerLoadState.EMPTY);
                listener.onLoadFail(ad, message);
            }

            @Override
            public void onAdLoadSuccess(AdInline ad) {
                setBannerLoadState(BannerLoadState.READY);
                listener.onLoadSuccess(ad);
            }
        });

        adInlinePager.setCloseListener(new AdInlinePager.CloseListener(){
            @Override
            public void onCloseClick(AdInlinePager pager) {
                // Passes lastSwipeDirection as both the previous and the new direction, so the
                // same-direction branch always applies: after a RIGHT swipe the pager steps back
                // one page, and after a LEFT swipe it steps forward one.
                updatePagerIndex(lastSwipeDirection);
                // Reads the current listener field, unlike the load and touch callbacks, which
                // keep the listener passed to init; a listener replaced through setListener or
                // loadInstance therefore receives only the close event.
                DisplayController.this.listener.onAdClose(lastSwipeDirection);
            }
        });

        ViewGroup view = (ViewGroup)listener.getView();
        view.addView(adInlinePager);
        // Kept hidden until setState or updatePagerState makes it visible.
        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.setTouchListener(new AdInlinePager.TouchListener() {
            @Override
            public void onTouchListener(MotionEvent event) {
                listener.onAdTouchEvent(event);
            }
        });
    }

    /**
     * Builds the ad view with the context of the listener's view; a subclass in this package can
     * override it to supply another AdInlinePager.
     */
    AdInlinePager initAdInlinePager(Listener listener){
        return new AdInlinePager(listener.getView().getContext());
    }

    /**
     * With READY, NORMAL and maxPageChange 3, this is false after two page selections and true
     * after the third.
     */
    public boolean isAdReady() {
        return this.bannerLoadState == BannerLoadState.READY && this.state == State.NORMAL && this.pageChangeCount >= this.maxPageChange;
    }

    public boolean isAdReadyIgnoreChange() {
        return this.bannerLoadState == BannerLoadState.READY && this.state == State.NORMAL;
    }

    /**
     * Returns early when an ad is already READY or after destroy. Otherwise it hides the view,
     * starts the load, puts the view back at x = 0 and marks the state LOADING.
     */
    public void loadAd() {
        if(bannerLoadState == BannerLoadState.READY || adInlinePager == null) {
            return;
        }

        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.loadAd();
        adInlinePager.setX(0);
        setBannerLoadState(BannerLoadState.LOADING);
        Log.debugError("Loading banner...");
    }

    /**
     * A null bundle changes nothing, not even the listener. Fields are assigned directly,
     * bypassing setState and setBannerLoadState, so no callbacks fire and visibility is applied
     * only when setPager calls updatePagerState. A bundle that lacks the max key yields 0, which
     * makes the counter check always pass.
     */
    public void loadInstance(Bundle savedInstanceState, Listener listener) {
        if(savedInstanceState == null) {
            return;
        }
        this.listener = listener;

        adInlinePager.setId(savedInstanceState.getInt(DisplayController.INSTANCE_ID));

        this.state = State.parseType(savedInstanceState.getInt(INSTANCE_STATE));
        this.bannerLoadState = BannerLoadState.parseType(savedInstanceState.getInt(INSTANCE_BANNER_LOAD_STATE));
        this.lastSwipeDirection = Direction.parseType(savedInstanceState.getInt(INSTANCE_LAST_SWIPE));
        this.maxPageChange = savedInstanceState.getInt(INSTANCE_MAX_PAGE_CHANGE);
        this.pageChangeCount = savedInstanceState.getInt(INSTANCE_PAGE_CHANGE_COUNT);
    }

    public void onPause() {
        if(adInlinePager != null){
            adInlinePager.onPause();
        }
    }

    public void onResume() {
        if(adInlinePager != null) {
            adInlinePager.onResume();
        }
    }

    public void resetShownPageCount () {
        this.pageChangeCount = 0;
    }

    /**
     * Reads the ad view's id, so it must be called before destroy.
     */
    public Bundle saveInstance() {
        Bundle outState = new Bundle();
        outState.putInt(INSTANCE_ID, adInlinePager.getId());
        outState.putInt(INSTANCE_STATE, state.getValue());
        outState.putInt(INSTANCE_BANNER_LOAD_STATE, bannerLoadState.getValue());
        outState.putInt(INSTANCE_LAST_SWIPE, lastSwipeDirection.getValue());
        outState.putInt(INSTANCE_MAX_PAGE_CHANGE, maxPageChange);
        outState.putInt(INSTANCE_PAGE_CHANGE_COUNT, pageChangeCount);
        return outState;
    }

    public void setLastSwipeDirection (Direction direction) {
        this.lastSwipeDirection = direction;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Default is passed inline ad should be loaded after three page change
     * @param maxPageChange Set value for how much page change should occur to load ad
     */
    public void setMaxPageChange(int maxPageChange) {
        // Values below 1 are ignored and the previous value is kept.
        if(maxPageChange < 1) {
            return;
        }
        this.maxPageChange = maxPageChange;
    }

    /**
     * Overrides pager page change listener so we could increase page change count.
     */
    public void setOverridePagerPageChangeListener(boolean override) {
        this.overridePagerPageChangeListener = override;
    }

    /**
     * Sets the current page change count of the pager.
     */
    public void setPageChangeCount(int pageChangeCount) {
        this.pageChangeCount = pageChangeCount;
    }

    /**
     * The pager must implement PageableAdHandler, but this method does not call initAdContainer on
     * it. When overriding is on, the installed listener replaces whatever page-change listener the
     * pager had.
     */
    public void setPager(ViewPager pager) {
        if(pager == null) {
            throw new IllegalArgumentException("View pager cannot be found. Put used view pager as a child view!");
        }
        if(!(pager instanceof PageableAdHandler)) {
            throw new IllegalArgumentException("View pager must implement PageableAdHandler interface to work properly!");
        }
        this.pager = pager;
        if(overridePagerPageChangeListener) {
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    increaseShownPageCount();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // Applies visibility for the current state, which matters when loadInstance has restored
        // BANNER before the pager is attached.
        updatePagerState(pager);
    }

    /**
     * Null or unchanged states are ignored, so the entry actions below run only on a real
     * transition.
     */
    public void setState(State state) {
        if(state == null) {
            return;
        }
        if(this.state == state) {
            return;
        }
        this.state = state;
        switch (this.state) {
            case ANIMATING:
                // Entering ANIMATING uses the pager, so setPager must have been called first.
                this.pager.setVisibility(View.VISIBLE);
                this.adInlinePager.setVisibility(View.VISIBLE);
                break;
            case NORMAL:
                // When the counter is already 0, the hide and the onAdHide notification are
                // skipped.
                if(this.pageChangeCount != 0) {
                    this.listener.onAdHide(this.adInlinePager);
                    this.adInlinePager.hide();
                }
                // The load state is reset first because loadAd returns early while READY; without
                // this, no new ad would load.
                setBannerLoadState(BannerLoadState.EMPTY);
                this.pageChangeCount = 0;
                this.loadAd();
                break;
            case BANNER:
                this.adInlinePager.updateParams();
                this.adInlinePager.startVideo();
                this.listener.onAdShow(this.adInlinePager);
                break;
        }
        Log.debugSilent("State:" + this.state.name());
    }

    /**
     * Does nothing until a pager with an adapter is attached, and jumps to the new item without a
     * smooth scroll.
     */
    public void updatePagerIndex (Direction newDirection) {
        if(this.pager == null || this.pager.getAdapter() == null) {
            return;
        }
        this.pager.setCurrentItem(updatePagerIndexOnSwipeDirection(this.lastSwipeDirection, newDirection, this.pager.getCurrentItem(), this.pager.getAdapter().getCount()), false);
    }

    /**
     * ANIMATING matches neither branch and leaves both views' visibility unchanged.
     */
    void updatePagerState(ViewPager pager) {
        if(this.state == State.NORMAL) {
            pager.setVisibility(View.VISIBLE);
            this.adInlinePager.setVisibility(View.INVISIBLE);
        } else if (this.state == State.BANNER) {
            pager.setVisibility(View.INVISIBLE);
            this.adInlinePager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getView must return a ViewGroup, because init casts it and adds the ad view to it.
     */
    public interface Listener {
        View getView();

        void onAdClose(Direction direction);

        void onAdHide(AdInline ad);

        void onAdShow(AdInline ad);

        void onAdTouchEvent(MotionEvent event);

        void onLoadFail(AdInline ad, String message);

        void onLoadSuccess(AdInline ad);

        void onPagerTouchEvent(MotionEvent event);
    }
}
