/*
 * A RelativeLayout that wraps a ViewPager child. When an ad is ready, a horizontal swipe on the
 * pager slides an ad view in place of the pager, and a swipe on the ad slides it back.
 * DisplayController holds the ad and pager views, the ready check and the display state. Two
 * gesture detectors feed it, one for pager touches and one for ad touches.
 * SwipeAnimationController moves the views and reports start and end, so the state becomes
 * ANIMATING and then BANNER or NORMAL. On attach the view finds its pager, links itself as the
 * pager's TouchHandler and starts loading the ad; most setters forward to the ad view from
 * DisplayController.
 */
package com.ixridor.sdk.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlinePager;

import java.util.HashMap;

public class AdInterstitial extends RelativeLayout implements TouchHandler {

    public interface AdInterstitialStateListener {
        void onAdShown();
        void onAdClose();
    }

    SwipeAnimationController swipeAnimationController;
    GestureDetectorCompat pagerGestureDetector;
    GestureDetectorCompat adGestureDetector;
    /**
     * Transient keeps these listeners out of Java serialization, and SavedState does not carry
     * them either.
     */
    transient AdInterstitialStateListener adStateListener;
    transient com.ixridor.sdk.interfaces.AdListener adListener;
    DisplayController displayController;

    public AdInterstitial(Context context) {
        super(context);
        init();
    }

    public AdInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public AdInterstitial(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void addKeyValue(String key, String value) {
        displayController.addKeyValue(key, value);
    }

    public void addKeyword(String keyword) {
        displayController.addKeyword(keyword);
    }

    public void addSearchWord(String key, String word) {
        displayController.addSearchWord(key, word);
    }

    /**
     * The state stays ANIMATING for the length of a slide. At the end it becomes BANNER if the
     * view just shown is an AdInlinePager, otherwise NORMAL.
     */
    SwipeAnimationController.Listener animationListener = new SwipeAnimationController.Listener() {
        @Override
        public void onSwipeAnimStart(View hide, View show) {
            displayController.setState(DisplayController.State.ANIMATING);
        }

        @Override
        public void onSwipeAnimEnd(View hide, View show) {
            displayController.setState(show instanceof AdInlinePager ? DisplayController.State.BANNER : DisplayController.State.NORMAL);
        }
    };

    public void destroy() {
        displayController.destroy();
    }

    /**
     * Pager swipes act only while isAdReady holds. The swipe direction is stored in
     * displayController before the slide starts. The slide hides the pager and shows the ad view
     * across the layout's current width.
     */
    SwipeGestureController.Listener pagerGestureListener = new SwipeGestureController.Listener() {
        @Override
        public void onTap(MotionEvent e) {

        }

        @Override
        public void onSwipeLeft() {
            if(!displayController.isAdReady()) {
               return;
            }

            displayController.setLastSwipeDirection(SwipeAnimationController.Direction.LEFT);
            swipeAnimationController.slideView(displayController.getPagerView(),
                    displayController.getAdView(), getWidth(), SwipeAnimationController.Direction.LEFT);
        }

        @Override
        public void onSwipeRight() {
            if(!displayController.isAdReady()) {
               return;
            }

            displayController.setLastSwipeDirection(SwipeAnimationController.Direction.RIGHT);
            swipeAnimationController.slideView(displayController.getPagerView(),
                    displayController.getAdView(), getWidth(), SwipeAnimationController.Direction.RIGHT);
        }

        @Override
        public void onSwipeDown() {

        }

        @Override
        public void onSwipeUp() {

        }
    };

    /**
     * Taps are passed to the ad view through forceTap. Swipes return to the pager only in BANNER
     * state, so a swipe during ANIMATING or NORMAL does nothing. The pager index is updated with
     * the direction before the slide back starts.
     */
    SwipeGestureController.Listener adGestureListener = new SwipeGestureController.Listener() {
        @Override
        public void onTap(MotionEvent e) {
            if (displayController.getAdView() != null) {
                displayController.getAdView().forceTap(e);
            }
        }

        @Override
        public void onSwipeLeft() {
            if(displayController.getState() == DisplayController.State.BANNER) {
                displayController.updatePagerIndex(SwipeAnimationController.Direction.LEFT);
                swipeAnimationController.slideView(displayController.getAdView(), displayController.getPagerView(),
                        getWidth(), SwipeAnimationController.Direction.LEFT);
            }

        }

        @Override
        public void onSwipeRight() {
            if(displayController.getState() == DisplayController.State.BANNER) {
                displayController.updatePagerIndex(SwipeAnimationController.Direction.RIGHT);
                swipeAnimationController.slideView(displayController.getAdView(), displayController.getPagerView(),
                        getWidth(), SwipeAnimationController.Direction.RIGHT);
            }
        }

        @Override
        public void onSwipeDown() {

        }

        @Override
        public void onSwipeUp() {

        }
    };

    /**
     * init runs after super(), when the field initializers for the gesture, animation and display
     * listeners have already run, so the listeners passed here are non-null.
     */
    private void init() {
        pagerGestureDetector = new GestureDetectorCompat(getContext(),
                new SwipeGestureController(getContext(), pagerGestureListener));

        adGestureDetector = new GestureDetectorCompat(getContext(),
                new SwipeGestureController(getContext(), adGestureListener));

        swipeAnimationController = new SwipeAnimationController(animationListener);

        displayController = new DisplayController(displayListener);

    }

    /**
     * Returns the first direct child that is a ViewPager, or null if there is none; pagers nested
     * deeper are not found.
     */
    private ViewPager findPagerView(){
        ViewPager pager = null;
        int mViewCount = this.getChildCount();
        for(int index = 0; index < mViewCount; index++){
            if(this.getChildAt(index) instanceof ViewPager) {
                pager = (ViewPager) this.getChildAt(index);
                break;
            }
        }

        return pager;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        pagerGestureDetector.onTouchEvent(event);
        return !isAdReady();
    }

    public void increaseShownPageCount() {
        displayController.increaseShownPageCount();
    }

    @Override
    public boolean isAdReady() {
        return displayController.isAdReady();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The pager is handed to displayController and, if it implements PageableAdHandler, linked
        // back to this view before loadAd runs.
        ViewPager pager = findPagerView();
        displayController.setPager(pager);

        if(pager instanceof  PageableAdHandler) {
            ((PageableAdHandler) pager).initAdContainer(this);
        }
        displayController.loadAd();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void onPause() {
        displayController.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state goes straight to super. A SavedState restores super's part first, then
        // gives the bundle to displayController along with the same displayListener.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState saveState = (SavedState) state;
            super.onRestoreInstanceState(saveState.getSuperState());
            displayController.loadInstance(saveState.displaySaveBundle, displayListener);

        }
    }

    public void onResume() {
        displayController.onResume();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.displaySaveBundle = displayController.saveInstance();
        return ss;
    }

    /**
     * Carries the displayController bundle across save and restore, next to the superclass view
     * state.
     */
    private static class SavedState extends View.BaseSavedState {
        public Bundle displaySaveBundle;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads the presence flag written by writeToParcel, where 1 means a Bundle follows;
            // the read order must mirror the write order.
            if(in.readInt() == 1) {
                displaySaveBundle = in.readParcelable(Bundle.class.getClassLoader());
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Writing 0 for a null bundle lets the reading constructor skip readParcelable
            // entirely.
            dest.writeInt(displaySaveBundle != null ? 1 : 0);
            if(displaySaveBundle != null) {
                dest.writeParcelable(displaySaveBundle, flags);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void resetShownPageCount() {
        displayController.resetShownPageCount();
    }

    public void setAdTag(String tag) {
        displayController.getAdView().setAdTag(tag);
    }

    /**
     * Connects displayController back to this layout. getView returns this layout, and ad and
     * pager touches are routed to their own detectors. Load results go to adListener and show or
     * hide events go to adStateListener, each only when that listener is set.
     */
    DisplayController.Listener displayListener = new DisplayController.Listener() {
        @Override
        public View getView() {
            return AdInterstitial.this;
        }

        @Override
        public void onLoadSuccess(AdInline adView) {
            if(adListener != null) {
                adListener.onAdLoadSuccess(adView);
            }
        }

        @Override
        public void onAdTouchEvent(MotionEvent event) {
            adGestureDetector.onTouchEvent(event);
        }

        @Override
        public void onPagerTouchEvent(MotionEvent event) {
            pagerGestureDetector.onTouchEvent(event);
        }

        @Override
        public void onAdShow(AdInline adView) {
            if(adStateListener != null) {
                adStateListener.onAdShown();
            }
        }

        @Override
        public void onAdHide(AdInline adView) {
            if(adStateListener != null) {
                adStateListener.onAdClose();
            }
        }

        @Override
        public void onAdClose(SwipeAnimationController.Direction direction) {
            // A close slides the ad back to the pager in the given direction only in BANNER state,
            // so a close during ANIMATING is ignored.
            if(displayController.getState() == DisplayController.State.BANNER) {
                swipeAnimationController.slideView(displayController.getAdView(), displayController.getPagerView(),
                        getWidth(), direction);

            }
        }

        @Override
        public void onLoadFail(AdInline adView, String error) {
            if(adListener != null) {
                adListener.onAdLoadFail(adView, error);
            }
        }
    };

    public void setCustomData(HashMap<String, String> customData) {
        displayController.getAdView().setCustomData(customData);
    }

    public void setDebugMode(boolean debugMode) {
        displayController.getAdView().setDebugMode(debugMode);
    }

    public void setListener(com.ixridor.sdk.interfaces.AdListener listener) {
        adListener = listener;
    }

    public void setMasterTagId(int id) {
        displayController.getAdView().setMasterTagId(id);
    }

    public void setMaxPageChange(int max) {
        displayController.setMaxPageChange(max);
    }

    public void setOverridePagerPageChangeListener(boolean overridePageChangeListener) {
        displayController.setOverridePagerPageChangeListener(overridePageChangeListener);
    }

    public void setPrice(Double price) {
        displayController.getAdView().setPrice(price);
    }

    public void setStateListener(AdInterstitialStateListener listener) {
        adStateListener = listener;
    }

    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        displayController.getAdView().setVideoCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    public void setVideoCloseOnComplete(boolean closeOnComplete) {
        displayController.getAdView().setVideoCloseOnComplete(closeOnComplete);
    }

    public void setVideoMuteOnInit(boolean videoMuteOnInit) {
        displayController.getAdView().setVideoMuteOnInit(videoMuteOnInit);
    }

    public void showAd() {
        // Uses isAdReadyIgnoreChange rather than isAdReady. It then sets the page-change count to
        // its maximum before calling the pager's left-swipe handler, which still returns early
        // unless isAdReady holds.
        if(displayController.isAdReadyIgnoreChange()) {
            displayController.setPageChangeCount(displayController.getMaxPageChange());
            pagerGestureListener.onSwipeLeft();
        }
    }


}
