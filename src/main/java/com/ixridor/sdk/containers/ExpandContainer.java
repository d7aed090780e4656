/*
 * Hosts an ad's inner web container in the expanded state inside an activity, sizing and centring
 * it from expand properties passed in a Bundle. The constructor reads those properties and earlier
 * calculator outputs from the Bundle, computes the expanded size and current position through
 * ExpandCalculator, wraps the layout in an ExpandAnimator, and wires MRAID callbacks plus a close
 * button. The computed size and position are cached in two fields that updateParamInit,
 * getInnerViewLayoutParams and updateParamRotate all read; rotation recomputes them from fresh
 * screen dimensions. Animator callbacks and the close button move the activity listener through
 * start, end and finish.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.ExpandAnimator;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdApplicationService;

/**
 * Expand state of container
 * 
 */
public class ExpandContainer extends ActivityContainer<SingleInnerContainer> implements DelayUpdateController.Listener, CloseController.Listener {

    /**
     * Bundle key for the serializable ExpandProperties read by the constructor; the same
     * properties object is reused on every rotation to recompute the layout.
     */
    public static final String EXTRA_EXPAND_PROPERTIES = "EXTRA_EXPAND_PROPERTIES"; // input, ExpandProperties

    // output properties from calculator, input for this container
    private Point calculatedExpandCurrentPos;
    /**
     * Both stay null until resetExpandParameters runs with non-null properties; while the size is
     * null, getInnerViewLayoutParams falls back to MATCH_PARENT.
     */
    private Dimen calculatedExpandSize;

    private final ExpandProperties expandProperties;
    /**
     * TWO_PART containers are marked invisible on cleanup and push a plain parameter update at
     * init instead of the default settings plus SIZE.
     */
    private AdformEnum.ExpandType expandType;

    // Logic controller
    protected CloseController closeController;

    /**
     * prepare is called only at the very end, after the animator, MRAID listeners and close button
     * are all set up.
     */
    public ExpandContainer(Context context, AdformEnum.ExpandType expandType, ActivityControllerListener listener, Bundle args) {
        super(context, listener);

        // Load generic params
        expandProperties = (ExpandProperties) args.getSerializable(EXTRA_EXPAND_PROPERTIES);
        this.expandType = expandType;
        // The default position is optional; when it is absent the inner container keeps the
        // default position it already had.
        ViewCoords defaultPosition = (ViewCoords) args.getSerializable(ExpandCalculator.OUTPUT_DEFAULT_POS);
        if (defaultPosition != null) {
            innerContainer.setDefaultPosition(defaultPosition);
        }
        // Status bar height and visibility are taken from the calculator keys in the same Bundle
        // rather than being measured here.
        statusBarHeight = ((Dimen) args.getSerializable(ExpandCalculator.INPUT_STATUS_BAR_HEIGHT)).height;
        isStatusBarVisible = args.getBoolean(ExpandCalculator.OUTPUT_STATUS_BAR_VISIBILITY);
        // Calculate expand parameters
        resetExpandParameters(expandProperties);

        // The animation type is stored in the Bundle as an int, with SLIDE passed as the fallback;
        // the animator is sized by getMaxSize, which caches the screen size on first use.
        ExpandAnimator expandAnimator = new ExpandAnimator(getContext(), AdformEnum.AnimationType.parseType(args.getInt(ExpandCalculator.OUTPUT_ANIMATION_TYPE), AdformEnum.AnimationType.SLIDE),
                getMaxSize(), animatorListener);
        // The animator is the layout child that holds the visible content; storing it in
        // viewAnimator lets show and updateParamRotate reach it later.
        addView(expandAnimator, centerRelativeParams);
        viewAnimator = expandAnimator;

        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setEventListener(mraidEventListener);

        // The close view goes into middleContainer, the same parent as the inner container, so
        // that show can bring it in front of the ad.
        closeController = new CloseController(this);
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        // The ad's own useCustomClose flag decides the close graphic; unlike the interstitial, no
        // MRAID custom-close listener is registered here to change it later.
        closeController.setUseCustomClose(expandProperties.useCustomClose());

        // Expanded content is reported as fully visible from the start, at 100 percent.
        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0F);

        prepare(innerContainer);
    }

    /**
     * Feeds the screen size and the requested size into ExpandCalculator and adds the expanded
     * size and current position as outputs. On AdParameterException it logs the message and
     * returns null instead of throwing.
     */
    public static Bundle calculateExpandParameters(Dimen maxSize, Dimen expandSize) {
        try {
            return ExpandCalculator.start().addDimen(ExpandCalculator.INPUT_SCREEN_SIZE, maxSize).addDimen(ExpandCalculator.INPUT_RESIZE_DIMEN, expandSize)
                    .calculateAndAddSize().calculateAndAddCurrentPos().build();
        } catch (AdParameterException e) {
            Log.e("Error calculating expand parameters. " + e.getMessage());
            return null;
        }
    }

    /**
     * Recomputes both cached fields against the current screen size. Null properties return early
     * and leave both fields as they were.
     */
    private void resetExpandParameters(ExpandProperties expandProperties) {
        if (expandProperties == null) {
            return;
        }
        Bundle expandBundle = calculateExpandParameters(getScreenSize(), new Dimen(expandProperties.getWidth(), expandProperties.getHeight()));
        calculatedExpandSize = (Dimen) expandBundle.getSerializable(ExpandCalculator.OUTPUT_EXPANDED_SIZE);
        calculatedExpandCurrentPos = (Point) expandBundle.getSerializable(ExpandCalculator.OUTPUT_CUR_POS);
    }

    @Override
    public void detachAndCleanUp() {
        // Only TWO_PART containers are marked invisible before removal; every other type is simply
        // detached from middleContainer.
        if (expandType == AdformEnum.ExpandType.TWO_PART) {
            innerContainer.setVisibleState(false);
        }
        middleContainer.removeView(innerContainer);
    }

    @Override
    public Dimen getMaxSize() {
        // Lazily captures the screen size on the first call; later calls return the cached value.
        if (maxSize == null) {
            maxSize = getScreenSize();
        }
        return maxSize;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        // Expanded ads report INLINE placement together with the EXPANDED state, matching the
        // MRAID model in which expand applies to inline ads.
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.EXPANDED;
    }

    @Override
    public void onCloseClick() {
        // Ignores the request while a close is already in progress, so a double tap or a repeated
        // MRAID close cannot start a second hide.
        if (!isClosing()) {
            hide(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visibility pause is skipped while closing; resume always forwards to
        // delayVisibilityController.
        if (!isClosing()) {
            delayVisibilityController.execOnPause(visibilityStateController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    /**
     * Maps animator phases to listener calls: show start becomes onStartAnim, hide start becomes
     * onEndAnim, and hide end becomes onFinish with the inner container. Show end and the
     * already-has-parent case do nothing.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {

        @Override
        public void onShowStart(View containerView, View startView) {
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

    @SuppressWarnings("deprecation")
    @Override
    protected void show(BaseInnerContainer innerContainer, boolean isAnim) {
        super.show(innerContainer, isAnim);
        // The inner view is added with the calculated, centred params. The close view is then
        // raised so that the ad cannot cover it.
        middleContainer.addView(innerContainer, getInnerViewLayoutParams());
        middleContainer.bringChildToFront(closeController.getCloseView());
        // Software layering is applied to middleContainer only on API levels from KitKat up to,
        // but not including, Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            middleContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        viewAnimator.show(middleContainer, centerRelativeParams, true);
    }

    @Override
    public void updateParamInit(BaseInnerContainer innerContainer) {
        // Pushes the cached calculator outputs into the inner container before the parameter
        // update, so the ad reads the expanded position and size.
        innerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        innerContainer.setSize(calculatedExpandSize);
        ((SingleInnerContainer) innerContainer).getWebView().updateViewPortSize(-1, -1);
        // TWO_PART pushes a plain parameter update. Other expand types append SIZE to the
        // default settings.
        if (expandType != AdformEnum.ExpandType.TWO_PART) {
            innerContainer.updateParams(MraidBridge2.getDefaultSettingsWithAppend(MraidBridge2.SIZE));
        } else {
            innerContainer.updateParams();
        }
    }

    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The inner container comes from the ad service held by the application context, which
        // must implement AdApplicationService.ServiceListener or the cast throws. Unlike the
        // interstitial, this container also hands the inner container a weak reference back to
        // itself.
        SingleInnerContainer innerContainer = (SingleInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();
        innerContainer.setMraidListener(mraidController);
        innerContainer.setLoaderListener(loaderListener);
        innerContainer.setParamListener(this);
        innerContainer.setWeakRefBaseContainer(this);
        return innerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // For example, a calculated size of 320 by 480 gives fixed 320x480 params centred in the
        // parent. Before any size has been calculated, the view fills the parent instead.
        if (calculatedExpandSize != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(calculatedExpandSize.width, calculatedExpandSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return params;
        }
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onVisibilityReport(boolean isContainerVisible) {}

    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {

        @Override
        public void onClose() {
            // MRAID close is routed through the close view's click, so an ad-initiated close and a
            // user tap share the same handler.
            closeController.getCloseView().performClick();
        }

    };

    private final MraidController.EventListener mraidEventListener = new MraidController.EventListener() {

        @Override
        public void onClickEvent() {
            // Click and leave-application events are forwarded unchanged to the activity listener.
            listener.onAdClick();
        }

        @Override
        public void onAdLeftApplicationEvent() {
            listener.onAdLeftApplicationEvent();
        }

    };

    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {

        @Override
        public void setOrientation(int orientation) {
            // Orientation requests go to this container's own setOrientation; the last orientation
            // is read from orientationController.
            ExpandContainer.this.setOrientation(orientation);
        }

        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }

    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {

        @Override
        public View getView() {
            // Screenshots capture the whole container, including the animator content and the
            // close button.
            return ExpandContainer.this;
        }
    };

    @Override
    public void updateParamRotate(SingleInnerContainer innerContainer) {
        // Screen dimensions are refreshed first, so the recalculated size and position, the layout
        // params and the pushed MRAID values all reflect the new orientation; the animator height
        // is updated last.
        resetScreenDimens();
        resetExpandParameters(expandProperties);
        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        innerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        innerContainer.setSize(calculatedExpandSize);
        innerContainer.getWebView().updateViewPortSize(-1, -1);
        // Only the screen size, max size, current position and size are pushed on rotation; the
        // default position is not resent.
        innerContainer.updateParams(MraidBridge2.SCREEN_SIZE, MraidBridge2.MAX_SIZE, MraidBridge2.CURRENT_POSITION, MraidBridge2.SIZE);
        ((ExpandAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    public View getView() {
        return this;
    }

}
