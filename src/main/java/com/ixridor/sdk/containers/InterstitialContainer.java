/*
 * Shows an ad's inner web container full screen as an interstitial inside an activity. The
 * constructor builds an InterstitialAnimator from the animation type in the Bundle, wires MRAID
 * callbacks including custom close, and adds a close button over the ad. It then calls
 * loadImpression and prepare. The inner container is placed at 0,0 with the full screen size both
 * on init and after rotation, and its layout params always fill the parent. Animator callbacks
 * drive the activity listener, and detachAndCleanUp reports the ad hidden and 0 percent viewable
 * before removing it.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

/**
 * Interstitial state of container
 * 
 */
public class InterstitialContainer extends ActivityContainer<SingleInnerContainer> implements DelayUpdateController.Listener, CloseController.Listener {

    // Logic controller
    protected CloseController closeController;

    /**
     * FADE is passed as the fallback animation type; loadImpression runs before prepare, once the
     * animator, listeners and close button exist.
     */
    public InterstitialContainer(Context context, ActivityControllerListener listener, Bundle args) {
        super(context, listener);

        // Load generic params
        InterstitialAnimator interstitialAnimator = new InterstitialAnimator(getContext(),
                AdformEnum.AnimationType.parseType(args.getInt(InterstitialNativeLoaderController.OUTPUT_ANIMATION_TYPE), AdformEnum.AnimationType.FADE), getMaxSize(), animatorListener);
        // The animator becomes the layout child that holds the content, and viewAnimator keeps it
        // for show and rotation.
        addView(interstitialAnimator, centerRelativeParams);
        viewAnimator = interstitialAnimator;

        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setUseCustomCloseListener(mraidUseCustomCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setEventListener(mraidEventListener);

        closeController = new CloseController(this);
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        // The close view starts in standard mode; the ad can switch it later through MRAID via
        // mraidUseCustomCloseListener.
        closeController.setUseCustomClose(false);

        // The interstitial is reported as fully visible from the start, at 100 percent.
        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0F);

        loadImpression(innerContainer);
        prepare(innerContainer);
    }

    @Override
    public void detachAndCleanUp() {
        // The state is forced to HIDDEN and only STATE is pushed, so the ad sees that it is hidden
        // before its viewable percentage drops to 0 and the view is removed.
        innerContainer.setForcedState(AdformEnum.State.HIDDEN);
        innerContainer.updateParams(MraidBridge2.STATE);
        innerContainer.setViewablePercentage(0);
        innerContainer.setVisibleState(false);
        middleContainer.removeView(innerContainer);
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        // Interstitials report INTERSTITIAL placement with the DEFAULT state, since they never
        // enter an expanded state.
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public void onCloseClick() {
        // Ignores the request while a close is already in progress, so only one hide runs.
        if (!isClosing()) {
            hide(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isClosing()) {
            delayVisibilityController.execOnPause(visibilityStateController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {

        @Override
        public void onShowStart(View containerView, View startView) {
            // The container is made visible as the show animation starts, before the listener is
            // told that the animation began.
            setVisibility(VISIBLE);
            if (listener != null)
                listener.onStartAnim();
        }

        @Override
        public void onShowEnd(View containerView, View endView) {
        }

        @Override
        public void onHideStart(View containerView, View startView) {
            if (listener != null)
                listener.onEndAnim();
        }

        @Override
        public void onHideEnd(View containerView, View endView) {
            if (listener != null)
                listener.onFinish(innerContainer, null);
        }

        @Override
        public void alreadyHasParent(View v) {
        }
    };

    @Override
    public void updateParamInit(BaseInnerContainer innerContainer) {
        // The interstitial always covers the whole screen: position 0,0 and a size built from the
        // screen size, applied before the full parameter update.
        innerContainer.setCurrentPosition(new Point(0, 0));
        innerContainer.setSize(new Dimen(getScreenSize()));
        innerContainer.updateParams();
    }

    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The application context must implement AdApplicationService.ServiceListener or the cast
        // throws; no weak back reference is set here, unlike in the expand container.
        SingleInnerContainer innerContainer = (SingleInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();
        innerContainer.setMraidListener(mraidController);
        innerContainer.setLoaderListener(loaderListener);
        innerContainer.setParamListener(this);
        return innerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void show(BaseInnerContainer innerContainer, boolean isAnim) {
        super.show(innerContainer, isAnim);
        middleContainer.addView(innerContainer, getInnerViewLayoutParams());
        middleContainer.bringChildToFront(closeController.getCloseView());
        // Software layering goes on the inner view through Utils.setLayerType rather than on
        // middleContainer, and the show animation follows the isAnim argument.
        Utils.setLayerType(innerContainer, View.LAYER_TYPE_SOFTWARE);
        viewAnimator.show(middleContainer, centerRelativeParams, isAnim);
    }

    @Override
    public void onVisibilityReport(boolean isContainerVisible) {
    }

    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {

        @Override
        public void setOrientation(int orientation) {
            InterstitialContainer.this.setOrientation(orientation);
        }

        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }

    };

    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {

        @Override
        public void onClose() {
            // MRAID close is routed through the close view's click, so an ad-initiated close and a
            // user tap share the same handler.
            closeController.getCloseView().performClick();
        }

    };

    private MraidController.UseCustomCloseListener mraidUseCustomCloseListener = new MraidController.UseCustomCloseListener() {

        @Override
        public void onUseCustomClose(boolean isCustomRequested) {
            // Lets the ad switch between its own close graphic and the standard one at any time
            // after creation.
            closeController.setUseCustomClose(isCustomRequested);
        }

    };

    private final MraidController.EventListener mraidEventListener = new MraidController.EventListener() {

        @Override
        public void onClickEvent() {
            listener.onAdClick();
        }

        @Override
        public void onAdLeftApplicationEvent() {
            listener.onAdLeftApplicationEvent();
        }

    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {

        @Override
        public View getView() {
            return InterstitialContainer.this;
        }
    };

    @Override
    public void updateParamRotate(SingleInnerContainer innerContainer) {
        // Screen dimensions are refreshed first, and the default position is renewed from the new
        // current position before pushing, so DEFAULT_POSITION and CURRENT_POSITION agree after
        // rotation.
        resetScreenDimens();
        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        innerContainer.setCurrentPosition(new Point(0, 0));
        innerContainer.setSize(new Dimen(getScreenSize()));
        innerContainer.renewDefaultByCurrentPosition();
        // Unlike the expand container, rotation here also sends DEFAULT_POSITION.
        innerContainer.updateParams(MraidBridge2.SCREEN_SIZE, MraidBridge2.MAX_SIZE, MraidBridge2.CURRENT_POSITION, MraidBridge2.DEFAULT_POSITION, MraidBridge2.SIZE);
        ((InterstitialAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void hide(boolean withAnimation) {
        // Only delegates to the base hide; the guard against a repeated close lives in
        // onCloseClick.
        super.hide(withAnimation);
    }

}
