/*
 * Hosts one AdInline child, placed at the top or bottom edge according to the "ad_position" XML
 * value, and forwards its ad configuration and lifecycle calls to it. When hide-on-swipe is on,
 * touch events also pass through a GestureDetector. A vertical drag longer than SWIPE_MIN_DISTANCE
 * pixels slides the child off its edge by animating a negative margin equal to its measured
 * height. ANIMATION_DELAY milliseconds after that slide ends, a ShowRunnable animates the margins
 * back to zero. The hidden flag, the shared Handler and the current animator link these steps, and
 * destroy() cancels the animator and any pending callbacks. The child's generated id is carried
 * through instance-state saves.
 */
package com.ixridor.sdk.pub.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.ViewObjectAnimator;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ad view. show ad block, fill parameters from xml.
 */
public class AdHesion extends RelativeLayout implements GestureDetector.OnGestureListener, Ad {

    /**
     * Length in milliseconds of both the hide slide and the slide back.
     */
    private static final long ANIMATION_DURATION = 400;

    /**
     * Vertical distance in pixels, in either direction, between the down event and a later scroll
     * event that counts as a swipe; see onScroll.
     */
    public static final int SWIPE_MIN_DISTANCE = 80;

    /**
     * Milliseconds the child stays off screen, counted from the end of a hide or from a further
     * swipe while hidden, before ShowRunnable slides it back.
     */
    public static final int ANIMATION_DELAY = 2000;

    /**
     * Animation of adhesion
     */
    private ObjectAnimator mAdhesionAnimation;

    /**
     * Inline ad for hesion
     */
    private AdInline adInline;
    /**
     * Is hidden
     */
    private boolean hidden;
    /**
     * Hide on swipe
     */
    private boolean hideOnSwipe;
    /**
     * Detector on swipe
     */
    private GestureDetector gestureDetector;
    /**
     * Handler
     */
    private Handler handler;
    /**
     * Ad view position type
     */
    private AdformEnum.AdPositionType adPositionType;


    /**
     * Set just before a handled event is re-sent to an ancestor. If that event comes back down to
     * this view, the next dispatchTouchEvent call sends it to this layout's own onTouchEvent and
     * clears the flag, instead of running the gesture logic again.
     */
    private boolean dispatched = false;
    private boolean showCloseButton;

    /**
     * Id given to adInline. It is generated in init and saved and restored with the instance
     * state, so the child keeps the same id after a restore.
     */
    private int adViewId;

    /**
     * Runnable for show hiden ad
     */
    private class ShowRunnable implements Runnable {
        @Override
        public void run() {
            // Animates both margins to 0, so the same runnable undoes either hideAdHesionTop (top
            // margin) or hideAdHesionBottom (bottom margin). The position controller is refreshed
            // at the start and at the end of the slide.
            mAdhesionAnimation = ViewObjectAnimator
                    .animate(adInline)
                    .topMargin(0)
                    .bottomMargin(0)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (adInline != null && adInline.positionController != null) {
                                adInline.positionController.positionUpdateWithDelay();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // hidden is cleared only when the slide back ends or is cancelled. A
                            // swipe during the slide therefore still takes the hidden branch of
                            // handleScroll and reschedules another show.
                            hidden = false;
                            if (adInline != null && adInline.positionController != null) {
                                adInline.positionController.positionUpdateWithDelay();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hidden = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).get().setDuration(ANIMATION_DURATION);
            // The running show or hide animation is kept in a field, so destroy() can cancel it.
            mAdhesionAnimation.start();
        }
    }

    /**
     * Constructor
     */
    @TargetApi(21)
    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Constructor
     */
    public AdHesion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Consturctor
     */
    public AdHesion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Constructor
     */
    public AdHesion(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Init all options
     */
    private void init(Context context, AttributeSet attributes) {
        // The view itself is the gesture listener, so onDown, onScroll and the other callbacks
        // below receive the detector's results.
        gestureDetector = new GestureDetector(context, this);
        // Bound to the looper of the constructing thread. It carries the delayed ShowRunnable
        // posts that handleScroll and the hide listeners schedule and that destroy() removes.
        handler = new Handler();
        adViewId = Utils.generateViewId();

    /* Reading all paramaters from xml */

        HashMap<String, String> params = AdvertisingParameterController.parseXmlLayoutParameters(attributes);
        // The "ad_position" XML value chooses the edge the child sits on and the direction a swipe
        // hides it.
        adPositionType = AdformEnum.AdPositionType.parseType(params.get("ad_position"));


        // The same parsed XML parameters configure the child ad.
        adInline = new AdInline(getContext(), params);
        adInline.setId(adViewId);

        // Added with the position rules from defineLayoutParams; setAdPositionType rebuilds the
        // same rules later.
        addView(adInline, defineLayoutParams(adPositionType));
    }

    /**
     * Define layout
     */
    static LayoutParams defineLayoutParams(AdformEnum.AdPositionType adPositionType) {
        LayoutParams layoutParams;
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // TOP aligns the child to the parent's top edge. BOTTOM and every other value align it to
        // the bottom edge. All cases are also centered horizontally below.
        switch (adPositionType) {
            case TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;

        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    /**
     * Add custom key value
     */
    @Override
    public void addKeyValue(String key, String value) {
        adInline.addKeyValue(key, value);
    }

    /**
     * Add keyword
     */
    public void addKeyword(String keyword) {
        adInline.addKeyword(keyword);
    }

    /**
     * Add search word
     */
    @Override
    public void addSearchWord(String key, String value) {
        adInline.addSearchWord(key, value);
    }

    /**
     * Clear custom key values
     */
    @Override
    public void clearKeyValues() {
        adInline.clearKeyValues();
    }

    /**
     * Clear all keywords
     */
    @Override
    public void clearKeywords() {
        adInline.clearKeywords();
    }

    /**
     * Clear all search words
     */
    @Override
    public void clearSearchWords() {
        adInline.clearSearchWords();
    }

    @Override
    public void destroy() {
        adInline.destroy();
        if (mAdhesionAnimation != null) {
            mAdhesionAnimation.cancel();
        }
        // Runs after the cancel so that the ShowRunnable posted by a cancelled hide's end listener
        // is removed together with any earlier pending one.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Detector on swipe
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without hide-on-swipe the gesture detector is bypassed entirely, so no swipe can hide
        // the child.
        if (!hideOnSwipe) {
            return super.dispatchTouchEvent(event);
        } else {
            // Second pass of an event this view re-sent to an ancestor: it is handled as this
            // layout's own touch, skipping the children and the detector.
            if (dispatched) {
                dispatched = false;
                return super.onTouchEvent(event);
            }
        }

        // Children see the event first, and the detector then inspects the same event.
        boolean taken = super.dispatchTouchEvent(event);

        // Because onDown returns true, the detector reports each down event as handled. The
        // scroll, fling and tap callbacks here return false, so later events in the gesture
        // normally leave this false, while onScroll may still start a hide.
        boolean clicked = gestureDetector.onTouchEvent(event);

        if (clicked) {
            taken = true;
            dispatched = true;
            // A handled event is also sent to the grandparent, or to the parent when the
            // grandparent is null. taken is forced to true so this view claims the event.
            ViewGroup viewGroup = (ViewGroup) getParent().getParent();
            if (viewGroup != null) {
                viewGroup.dispatchTouchEvent(event);
            } else {
                viewGroup = (ViewGroup) getParent();
                viewGroup.dispatchTouchEvent(event);
            }
        }

        return taken;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (hideOnSwipe) {
            // e1 is the gesture's down event and e2 the current one, so this is the total vertical
            // travel. Example: a down at y=500 and a current y of 410 give 90 > 80 and call
            // handleScroll, while a current y of 450 gives 50 and does nothing. Each further
            // scroll event past the threshold calls it again.
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE || e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                handleScroll();
            }
        }
        return false;
    }

    /**
     * Hanle of scroll detector
     */
    private void handleScroll() {
        // Swiping while hidden drops any pending show and starts a fresh ANIMATION_DELAY wait, so
        // each further swipe keeps the child hidden longer.
        if (hidden) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
        } else if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
            hideAdHesionBottom();
        } else {
            hideAdHesionTop();
        }
    }

    /**
     * Hide banner
     */
    private void hideAdHesionBottom() {
        if (adInline == null) {
            return;
        }
        hidden = true;
        // Measured height in pixels. A negative bottom margin of this size moves the child fully
        // past its aligned edge. Example: a 150 px child animates to bottomMargin -150.
        int h = adInline.getMeasuredHeight();
        if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
            h = -h;
        }
        // With a height of 0, as before the first measure, nothing is animated and no ShowRunnable
        // is scheduled.
        if (h != 0) {
            mAdhesionAnimation = ViewObjectAnimator
                    .animate(adInline)
                    .bottomMargin(h)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A cancelled hide ends here too; destroy() drops the slide-back it
                            // schedules.
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).get().setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }

    /**
     * Hide top hesion
     */
    private void hideAdHesionTop() {
        if (adInline == null) {
            return;
        }
        hidden = true;
        // A negative top margin lifts the child above its top edge. Example: a 150 px child
        // animates to topMargin -150, and ShowRunnable later brings it back to 0.
        int h = -1 * adInline.getMeasuredHeight();
        if (h != 0) {
            mAdhesionAnimation = ViewObjectAnimator.animate(adInline).topMargin(h)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Posted on end, so the wait counts from when the slide finishes. The
                            // 400 ms slide plus the 2000 ms delay means the child starts sliding
                            // back about 2.4 s after the swipe.
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).get().setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Set click listener
     */
    public void setAdClickListener(AdClickListener adClickListener) {
        adInline.setAdClickListener(adClickListener);
    }

    /**
     * Set ad position type
     */
    public void setAdPositionType(AdformEnum.AdPositionType adPositionType) {
        // Also changes the direction handleScroll hides the child. The layout rules are rebuilt
        // from scratch and replace any params set on adInline before.
        this.adPositionType = adPositionType;
        adInline.setLayoutParams(defineLayoutParams(adPositionType));
    }

    /**
     * Set ad size
     */
    @Override
    public void setAdSize(AdSize adSize) {
        adInline.setAdSize(adSize);
    }

    /**
     * Set ad tag
     */
    @Override
    public void setAdTag(String adTag) {
        adInline.setAdTag(adTag);
    }

    /**
     * Set animation type
     */
    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType bannerAnimationType) {
        adInline.setBannerAnimationType(bannerAnimationType);
    }

    /**
     * Banner type
     */
    @Deprecated
    public void setBannerType(AdformEnum.BannerType bannerType) {
    }

    /**
     * Custom data
     */
    public void setCustomData(HashMap<String, String> customData) {
        adInline.setCustomData(customData);
    }

    /**
     * Set debug mode
     */
    @Override
    public void setDebugMode(boolean debug) {
        adInline.setDebugMode(debug);
    }

    @Override
    public void setDimOverlayEnabled(boolean enabled) {
        adInline.setDimOverlayEnabled(enabled);
    }

    @Override
    public void setEnabledAdditionalDimensions(boolean enabled) {
        adInline.setEnabledAdditionalDimensions(enabled);
    }

    /**
     * Set fallback ad
     */
    @Override
    public void setFallbackMasterTagId(int id) {
        adInline.setFallbackMasterTagId(id);
    }

    /**
     * Set hide on swipe
     */
    public void setHideOnSwipe(boolean hideOnSwipe) {
        this.hideOnSwipe = hideOnSwipe;
    }

    /**
     * Set custom key values
     */
    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        adInline.setKeyValues(keyValues);
    }

    /**
     * Set keywords
     */
    @Override
    public void setKeywords(ArrayList<String> keywords) {
        adInline.setKeywords(keywords);
    }

    /**
     * Set layout params, always matching the parent
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The caller's params object itself is modified before it is applied. A null value passes
        // through unchanged.
        if (params != null) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(params);
    }

    /**
     * Set ad listener
     */
    @Override
    public void setListener(AdListener listener) {
        adInline.setListener(listener);
    }

    /**
     * Set master tag
     */
    @Override
    public void setMasterTagId(int masterTagId) {
        adInline.setMasterTagId(masterTagId);
    }

    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType animationType) {
        adInline.setModalPresentationStyle(animationType);
    }

    public void setPrice(Double priceCPM) {
        adInline.setPrice(priceCPM);
    }

    @Override
    public void setVideoMuteOnInit(boolean enabled) {
        adInline.setVideoMuteOnInit(enabled);
    }

    @Override
    public void isMuteOnInit() {
        adInline.isMuteOnInit();
    }

    @Override
    public void setVideoCloseOnComplete(boolean closeOnComplete) {
        adInline.setVideoCloseOnComplete(closeOnComplete);
    }

    @Override
    public void isCloseOnComplete() {
        adInline.isCloseOnComplete();
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        adInline.setVideoPlayerSkinType(videoPlayerSkinType);
    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return adInline.getVideoPlayerSkinType();
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        adInline.setVideoCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    @Override
    public int getFallbackMasterTagId() {
        return adInline.getFallbackMasterTagId();
    }

    @Override
    public boolean isEnabledAdditionalDimensions() {
        return adInline.isEnabledAdditionalDimensions();
    }

    @Override
    public boolean isDimOverlayEnabled() {
        return adInline.isDimOverlayEnabled();
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return adInline.getCloseButtonShowBehavior();
    }

    /**
     * Set state listener
     */
    @Override
    public void setStateListener(AdStateListener adStateListener) {
        adInline.setStateListener(adStateListener);
    }

    @Override
    public void setSupportedSizes(AdSize... adSizes) {
        this.adInline.setSupportedSizes(adSizes);
    }

    @Override
    public AdSize[] getAdSupportedSizes() {
        return adInline.getAdSupportedSizes();
    }

    /**
     * Is hide on swipe
     */
    public boolean isHideOnSwipe() {
        return hideOnSwipe;
    }

    @Override
    public void loadAd() {
        adInline.loadAd();
    }

    @Override
    public void onPause() {
        adInline.onPause();
    }

    @Override
    public void onResume() {
        adInline.onResume();
    }

    /**
     * Set whether the close button is shown
     */
    public void setShowCloseButton(boolean showCloseButton) {
        // The flag is also stored here, so isShowCloseButton answers from this view instead of
        // asking adInline.
        this.showCloseButton = showCloseButton;
        adInline.setShowCloseButton(showCloseButton);
    }

    /**
     * Whether the close button is shown
     */
    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    private static class SavedState extends BaseSavedState {

        /**
         * Only the child's id is added to the framework's base view state.
         */
        public int adViewId;

        public SavedState(Parcelable savedState) {
            super(savedState);
        }

        public SavedState(Parcel in) {
            // Reads in the same order writeToParcel writes: the base state first, then the id.
            super(in);
            adViewId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(adViewId);
        }


        /**
         * Used by the framework to rebuild SavedState from a parcel.
         */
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

    @Override
    protected Parcelable onSaveInstanceState() {

        // Android stores this state only when this view has an id of its own; adViewId identifies
        // the child, not this view.
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.adViewId = adViewId;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to the superclass untouched, and the adViewId generated in
        // init is kept.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        adViewId = ss.adViewId;
        // The framework restores a ViewGroup before its children. Setting the saved id here lets
        // adInline find its own saved state under the id it had when saved, rather than the one
        // generated in init.
        adInline.setId(adViewId);
    }
}
