/*
 * Shows an ad view that loads its contract through its own InterstitialContractLoaderController
 * instead of the parent's loading, adds a close control, and reports close and touch events to
 * host listeners. init wires the loader callbacks, the close control, the MRAID close hooks, a
 * touch filter on viewAnimator and the video callbacks. loadAd starts the loader, and a loaded
 * contract passes through onContractLoaded, which enables the close control only for video
 * banners. Keyword, tag, master tag and debug setters all forward to the loader controller. The
 * consumeWebViewTouch flag is shared between forceTap and the viewAnimator touch listener so that
 * a forced tap is let through once.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.EmptyRefreshController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class provide pop-up view to show Adform ad that can be placed in any activity
 */
public class AdInlinePager extends AdInline implements CloseController.Listener {

    /**
     * Fired from three paths: a tap on the close control, an MRAID close, and a video whose
     * playback ends with its close clicked.
     */
    public interface CloseListener {

        /**
         * This method is used to inform that this view instance was closed.
         *
         * @param adView - view instance that was closed
         */
        void onCloseClick(AdInlinePager adView);
    }

    /**
     * Receives every event that passes through onInterceptTouchEvent, forced taps from forceTap
     * included, before any child handles it.
     */
    public interface TouchListener {

        /**
         * This method is used to inform that this view instance was touched.
         *
         * @param e - motion event
         */
        void onTouchListener(MotionEvent e);
    }

    /**
     * Added as a child in init. After a contract loads it stays enabled only for VIDEO banners.
     */
    private CloseController closeController;
    private InterstitialContractLoaderController interstitialContractLoaderController;

    private CloseListener closeListener;
    private TouchListener touchListener;

    /**
     * While true, the viewAnimator touch listener reports events as handled. forceTap sets it
     * false so the next event the listener sees returns false, and the listener then sets it back
     * to true.
     */
    private boolean consumeWebViewTouch = true;

    public AdInlinePager(Context context) {
        super(context);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * In edit mode this returns before the loader and close controllers exist, which is why
     * onResume, onPause and loadAd check isInEditMode before touching the loader.
     */
    private void init() {
        useContractSize = false;
        automateVisibilityChange = false;
        setVisibility(VISIBLE);

        if (isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            setVisibility(VISIBLE);
            return;
        }

        // Loader results come back through loaderContractListener, so plain and VAST contracts
        // both reach onContractLoaded.
        interstitialContractLoaderController = new InterstitialContractLoaderController(getContext());
        interstitialContractLoaderController.setListener(loaderContractListener);

        refreshController = new EmptyRefreshController(getContext());
        setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        forceModifyLayoutParams = false;

        // The close control starts enabled with custom close on. Both settings are changed later,
        // by onContractLoaded and by the MRAID custom-close callback.
        closeController = new CloseController(this);
        addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        closeController.setUseCustomClose(true);
        // An MRAID creative can switch custom close on or off at runtime, and the change is passed
        // straight to the close control.
        mraidController.setUseCustomCloseListener(new MraidController.UseCustomCloseListener() {
            @Override
            public void onUseCustomClose(final boolean useCustomClose) {
                closeController.setUseCustomClose(useCustomClose);
            }
        });

        // An MRAID close is reported to the host exactly like a tap on the close control.
        mraidController.setCloseListener(new MraidController.CloseListener() {
            @Override
            public void onClose() {
                if (closeListener != null) {
                    closeListener.onCloseClick(AdInlinePager.this);
                }
            }
        });
        viewAnimator.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A pass-through lasts for one event only, so the flag is reset here before the
                // event is let through by returning false.
                if (!consumeWebViewTouch) {
                    //something change keep working
                    consumeWebViewTouch = true;
                    return false;
                }
                //otherwise skip events
                return consumeWebViewTouch;
            }
        });
        // Must run after the controllers above are set up, because its callbacks use
        // refreshController and closeListener.
        initVideoListener();
    }

    /**
     * Load failures are logged and passed to the host AdListener with this view as the source.
     * Nothing is reported when no listener is set.
     */
    InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {

        @Override
        public void onLoadSuccess(AdServingEntity contract) {
            onContractLoaded(contract);
        }

        @Override
        public void onVASTLoadSuccess(VASTRoot root) {
            onContractLoaded(root);
        }

        @Override
        public void onLoadFail(String message) {
            Log.debugError("Load failed:" + message);
            if (listener != null) {
                listener.onAdLoadFail(AdInlinePager.this, message);
            }
        }
    };

    /**
     * The parent handles the contract first, so bannerType already reflects it here. Only VIDEO
     * keeps the close control; other types close through the MRAID callbacks.
     */
    @Override
    void onContractLoaded(final Object contract) {
        super.onContractLoaded(contract);

        if (bannerType == AdformEnum.BannerType.VIDEO)
            closeController.setEnabled(true);
        else
            closeController.setEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouchListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Method that notify InlinePager when device is resumed
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isInEditMode()) {
            return;
        }

        interstitialContractLoaderController.onResume();
    }

    /**
     * Method that notify InlinePager when device is paused
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isInEditMode()) {
            return;
        }

        interstitialContractLoaderController.onPause();
    }

    @Override
    public void onCloseClick() {
        if (closeListener != null) {
            closeListener.onCloseClick(this);
        }
    }

    /**
     * Before any contract loads, bannerType is null and the result is INTERSTITIAL. Only a VIDEO
     * banner reports INLINE.
     */
    @Override
    public AdformEnum.PlacementType getPlacementType() {
        if (bannerType == null || bannerType != AdformEnum.BannerType.VIDEO) {
            return AdformEnum.PlacementType.INTERSTITIAL;
        } else {
            return AdformEnum.PlacementType.INLINE;
        }
    }

    @Override
    public void loadAd() {
        if (isInEditMode()) {
            return;
        }

        interstitialContractLoaderController.load();
    }

    /**
     * Method that set InlinePager layout params
     *
     * @param params layout params
     */
    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        // Only FrameLayout.LayoutParams are kept as given. Any other type, such as
        // ViewGroup.LayoutParams, is replaced by params maxed out to the screen size.
        if (params instanceof FrameLayout.LayoutParams) {
            super.setLayoutParams(params);
        } else {
            super.setLayoutParams(coreParameterController.maxOutLayoutParams(this.getScreenSize()));
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Converts pixels to density-independent units with truncation. For example, w=1080 at
        // density 3.0 gives 360, and w=1081 also gives 360. The size is stored even in edit mode.
        setAdSize(new AdSize((int) (w / BaseCoreContainer.deviceDensity),
                (int) (h / BaseCoreContainer.deviceDensity)));

        if (isInEditMode()) {
            return;
        }

        // While expanded, position and MRAID properties are left untouched, so a resize during
        // expansion does not overwrite the default position.
        if (!Utils.isExpandState(getContext())) {
            positionController.positionUpdate();
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
                SingleInnerContainer inner = ((SingleInnerContainer) viewAnimator.getShown());
                inner.setCurrentPosition(positionController.getCurrentPosition());
                inner.setSize(new Dimen(w, h));
                // Position and size are set before this call so the default is rebuilt from the
                // new values. updateParams then pushes all five MRAID properties to the creative.
                inner.renewDefaultByCurrentPosition();
                inner.updateParams(MraidBridge2.SCREEN_SIZE, MraidBridge2.MAX_SIZE, MraidBridge2.CURRENT_POSITION, MraidBridge2.DEFAULT_POSITION, MraidBridge2.SIZE);
            }
        }
    }


    /**
     * Method that hides the view.
     */
    public void hide() {
        super.hide(false);
    }

    /**
     * Method that starts the video when a video banner is shown.
     */
    public void startVideo() {
        // The cast assumes that a shown container under a VIDEO banner is a VideoInnerContainer.
        // Nothing happens when no container is shown.
        if (viewAnimator.getShown() != null && bannerType == AdformEnum.BannerType.VIDEO) {
            ((VideoInnerContainer) viewAnimator.getShown()).startPlaying();
        }
    }

    /**
     * Method that keyword to adform request
     *
     * @param keyword - added keyword
     */
    @Override
    public void addKeyword(String keyword) {
        // Request parameters go to the loader controller, which performs the request, not to the
        // parent.
        interstitialContractLoaderController.addKeyword(keyword);
    }

    /**
     * Method that set keywords to adform request
     *
     * @param keywords - keyword's list
     */
    @Override
    public void setKeywords(ArrayList<String> keywords) {
        interstitialContractLoaderController.setKeywords(keywords);
    }

    /**
     * Method that keyvalue to adform request
     *
     * @param key   - key for value added to request
     * @param value - value added to request
     */
    @Override
    public void addKeyValue(String key, String value) {
        interstitialContractLoaderController.addKeyValue(key, value);
    }

    /**
     * Method that set key-values map to adform request
     *
     * @param keyValues - key-values map
     */
    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        interstitialContractLoaderController.setKeyValues(keyValues);
    }

    /**
     * Left empty, so a restore request from the parent does nothing for this view.
     */
    @Override
    protected void restoreLayout() {
    }

    @Override
    public void setMasterTagId(int masterTagId) {
        interstitialContractLoaderController.setMasterTagId(masterTagId);
    }

    @Override
    public void setAdTag(String adTag) {
        interstitialContractLoaderController.setAdTag(adTag);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        interstitialContractLoaderController.setDebug(debugMode);
    }

    public void setCloseListener(CloseListener closelistener) {
        closeListener = closelistener;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * Method that passes a tap on to the view's children, the web view among them.
     *
     * @param tap - tap that needs to be send on view
     */
    public void forceTap(MotionEvent tap){
        // The flag is cleared before dispatch so the viewAnimator listener lets this event
        // through. Dispatching through this view also reports the event to touchListener via
        // onInterceptTouchEvent.
        consumeWebViewTouch = false;
        this.dispatchTouchEvent(tap);
    }

    /**
     * Method that allows you forcibly update views parameters.
     */
    public void updateParams() {
        // Refreshes only the position controller. Unlike onSizeChanged, it does not push new
        // values to the shown MRAID container.
        positionController.positionUpdate();
    }

    /**
     * Each active callback returns early once the view is destroyed, so late video events cannot
     * show, hide or report on a torn-down view.
     */
    private void initVideoListener() {
        videoInnerListener = new VideoInnerContainer.InnerListener() {

            @Override
            public void onReady(BaseInnerContainer inner) {
                if (isDestroyed()) {
                    return;
                }
                // The ready container is shown, and the refresh service is frozen so it does not
                // replace the video while it plays.
                show(inner, true);
                refreshController.freezeService();
            }

            @Override
            public void onLoadFail(BaseInnerContainer inner, String message) {
                Log.debugError("onLoadFail:" + message);
                if (isDestroyed()) {
                    return;
                }

                if (listener != null) {
                    listener.onAdLoadFail(AdInlinePager.this, message);
                }
            }

            @Override
            public void onCloseClick(BaseInnerContainer inner) {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onPlaybackComplete(boolean closeClicked) {
                if (isDestroyed()) {
                    return;
                }

                // Playback ending without a close click leaves the view visible; only a close
                // click hides it and informs closeListener.
                if (closeClicked) {
                    hide(true);
                    if (closeListener != null) {
                        closeListener.onCloseClick(AdInlinePager.this);
                    }
                }
            }

            @Override
            public void onPlaybackStart() {
            }

            @Override
            public void onLoadComplete(BaseInnerContainer inner) {
                if (isDestroyed()) {
                    return;
                }

                // Success is reported before prepare runs, so the host hears of the load before
                // the container is prepared.
                if (listener != null) {
                    listener.onAdLoadSuccess(AdInlinePager.this);
                }
        
                prepare(inner);
            }
        };
    }
}
