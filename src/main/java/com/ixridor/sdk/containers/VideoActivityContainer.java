/*
 * Runs a video ad that was loaded and prepared elsewhere inside the full-screen ad activity. The
 * super constructor fetches the VideoInnerContainer from the application's ad service through
 * attachInnerContainer. The constructor body then wraps the middle container in an
 * InterstitialAnimator and shows the video at once. The animator listener shows the container,
 * starts playback once the show animation ends, and after hiding tells the activity listener to
 * finish. Properties report an interstitial in the default state at position 0,0 with the full
 * screen size.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;

/**
 * Shows a loaded video ad (the VideoInnerContainer handed over through the ad service) full
 * screen in the ad activity, starts it once shown and closes when the video closes.
 */
public class VideoActivityContainer extends ActivityContainer<VideoInnerContainer> {

    /**
     * The animation type falls back to FADE when the stored value is missing or unrecognised.
     */
    public VideoActivityContainer(Context context, ActivityControllerListener listener, Bundle args) {
        super(context, listener);

        // The animation type is read from the launching arguments, and the animator's travel
        // height comes from the maximum size.
        InterstitialAnimator interstitialAnimator = new InterstitialAnimator(getContext(),
                AdformEnum.AnimationType.parseType(args.getInt(InterstitialNativeLoaderController.OUTPUT_ANIMATION_TYPE), AdformEnum.AnimationType.FADE), getMaxSize(), animatorListener);
        // show uses the viewAnimator field later, so it is set before showBanner runs.
        addView(interstitialAnimator, centerRelativeParams);
        viewAnimator = interstitialAnimator;

        // The full-screen container counts as wholly visible from the start.
        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0F);

        // The video was prepared before the activity started, so it is shown at once.
        prepare(innerContainer);
        showBanner(innerContainer);
    }

    /**
     * Runs from the super constructor, before this class's field initialisers, so the inner
     * listener is made here.
     */
    @Override
    protected VideoInnerContainer attachInnerContainer(Context context) {
        // The application context must implement AdApplicationService.ServiceListener, otherwise
        // this cast throws ClassCastException.
        VideoInnerContainer innerContainer = (VideoInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();
        // The activity listener is passed on to the video as well.
        innerContainer.setActivityListener(listener);
        // Only a load failure and a close-click completion act; the other events are ignored here.
        innerContainer.setListener(new VideoInnerContainer.InnerListener() {
            @Override
            public void onReady(BaseInnerContainer container) {
            }

            @Override
            public void onLoadFail(BaseInnerContainer container, String message) {
                // A load failure finishes the activity with the message.
                VideoActivityContainer.this.listener.onFinish(container, message);
            }

            @Override
            public void onLoadComplete(BaseInnerContainer container) {
            }

            @Override
            public void onCloseClick(BaseInnerContainer container) {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onPlaybackStart() {
            }

            @Override
            public void onPlaybackComplete(boolean closeClicked) {
                // A completion without a close click leaves the ad up, and isClosing keeps a
                // second hide from starting.
                if (closeClicked && !isClosing()) {
                    hide(true);
                }
            }
        });
        return innerContainer;
    }

    /**
     * Field initialisers run after super() and before the constructor body, so this is set by the
     * time the animator is built there.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {

        @Override
        public void onShowStart(View containerView, View startView) {
            // The container becomes visible when the show animation starts, and the activity hears
            // onStartAnim.
            setVisibility(VISIBLE);
            if (listener != null)
                listener.onStartAnim();
        }

        @Override
        public void onShowEnd(View containerView, View endView) {
            // Playback starts only after the show animation has ended.
            innerContainer.startPlaying();
        }

        @Override
        public void onHideStart(View containerView, View startView) {
            if (listener != null)
                listener.onEndAnim();
        }

        @Override
        public void onHideEnd(View containerView, View endView) {
            // After the hide animation ends, the activity is told to finish with a null message.
            if (listener != null)
                listener.onFinish(innerContainer, null);
        }

        @Override
        public void alreadyHasParent(View v) {
        }
    };

    /**
     * The video stops with its surface; destroying it is left to its loader controller.
     */
    @Override
    public void detachAndCleanUp() {
        // Pauses the video and reports it as not viewable before taking it out of the middle
        // container.
        innerContainer.onPause();
        innerContainer.setViewablePercentage(0);
        innerContainer.setVisibleState(false);
        middleContainer.removeView(innerContainer);
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public void updateParamInit(BaseInnerContainer innerContainer) {
        // Full-screen ad: position 0,0 and the screen size.
        innerContainer.setCurrentPosition(new Point(0, 0));
        innerContainer.setSize(new Dimen(getScreenSize()));
    }

    @Override
    public void updateParamRotate(VideoInnerContainer innerContainer) {
        // Screen sizes are refreshed first, so the layout params, position, size and animator
        // height below all use the new orientation.
        resetScreenDimens();
        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        updateParamInit(innerContainer);
        ((InterstitialAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void show(BaseInnerContainer innerContainer, boolean isAnim) {
        // The base show runs first, then the video is added to the middle container, which the
        // animator shows with centred params.
        super.show(innerContainer, isAnim);
        middleContainer.addView(innerContainer, getInnerViewLayoutParams());
        viewAnimator.show(middleContainer, centerRelativeParams, isAnim);
    }

    @Override
    public void onVisibilityReport(boolean isContainerVisible) {
    }

    @Override
    public View getView() {
        return this;
    }
}
