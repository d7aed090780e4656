/*
 * A banner view that gets ad contracts from a RefreshController, or builds one locally for debug
 * mode or a set ad tag, and turns each contract into a hidden inner container: a
 * SingleInnerContainer for a served banner, or a VideoInnerContainer for a VAST root. When a
 * container reports it is ready, show hands it to the BannerAnimator, sizes the view to the ad and
 * tells the listeners. hide stops refreshing, and the animator's hide end makes the view gone and
 * restores its layout. An MRAID expand passes the creative through the application's
 * AdApplicationService into an AdActivity, and a broadcast receiver, registered while the view is
 * attached, brings it back through onExpandFinish. Visibility, position and size changes are
 * pushed into the shown container.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.ResizeController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import org.apache.commons.collections.map.MultiValueMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Banner ad view. It loads contracts for its master tag (refreshing on the served interval),
 * shows a banner in a {@link SingleInnerContainer} running the MRAID bridge, or a VAST video,
 * counts the impression when the creative is ready and carries out the creative's expand,
 * resize and close.
 */
public class AdInline extends BaseCoreContainer implements Ad, ResizeController.ResizeListener {

    /**
     * Created in init and shared by loading, video show (freeze), hide (stop), expand (pause and
     * resume) and the life cycle methods; in edit mode it and the other controllers stay null.
     */
    protected RefreshController refreshController;
    /**
     * Built by the first server load and reused by later loads; every contract it receives goes
     * through onContractLoaded.
     */
    protected RefreshController.Listener refreshListener;
    protected RetainController retainController;
    /**
     * Holds the shown inner container; getShown is the container that MRAID, visibility, position
     * and size updates go to, and it is null until something has been shown.
     */
    protected BannerAnimator viewAnimator;
    protected VisibilityStateController visibilityStateController;
    protected MraidController mraidController;
    protected PositionController positionController;
    protected ResizeController resizeController;
    protected AdListener listener;
    protected AdStateListener stateListener;
    protected AdClickListener clickListener;
    /**
     * Set by each contract to BANNER or VIDEO.
     */
    protected AdformEnum.BannerType bannerType;
    /**
     * Built once in init and passed to every video container.
     */
    protected VideoInnerContainer.InnerListener videoInnerListener;

    /** The next load asks for the fallback master tag (after a video ad failed). */
    protected boolean isThisFallback = false;
    /** The view takes the size of the served banner. */
    protected boolean useContractSize = true;
    /** The view is gone until an ad shows and after it closes. */
    protected boolean automateVisibilityChange = true;
    /** The view's layout params take the ad's size while it shows. */
    protected boolean forceModifyLayoutParams = true;

    private AdformEnum.AnimationType bannerAnimationType = AdformEnum.AnimationType.SLIDE;
    private AdformEnum.AnimationType modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
    private boolean dimOverlayEnabled = true;
    /**
     * Created by the first setShowCloseButton call; later calls only enable or disable it.
     */
    private CloseController closeController;
    private AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
    /**
     * A template: each video load clones it, so setter calls affect only later loads and never a
     * video already playing.
     */
    private final VideoSettings videoSettings = new VideoSettings();
    /**
     * Copy of the layout params from before the first show resized the view; non-null means
     * restoreLayout still has something to put back.
     */
    private ViewGroup.LayoutParams layoutBeforeAd;
    /**
     * Exists only between attach and detach.
     */
    private ExpandBCReceiver expandReceiver;

    public AdInline(Context context) {
        super(context);
        init(null);
    }

    public AdInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML constructors read the same keys as the map constructor from the layout attributes.
        init(com.ixridor.sdk.controllers.AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    public AdInline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(com.ixridor.sdk.controllers.AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    public AdInline(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(com.ixridor.sdk.controllers.AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * @param params layout parameters: master_tag_id, fallback_master_tag_id, ad_tag, debug_mode
     */
    public AdInline(Context context, HashMap<String, String> params) {
        // Expects the same keys as parseXmlLayoutParameters produces; a missing key keeps that
        // setting unchanged, except ad_tag and debug_mode.
        super(context);
        init(params);
    }

    private void init(HashMap<String, String> params) {
        if (params != null) {
            if (params.containsKey("master_tag_id")) {
                // Integer.parseInt throws NumberFormatException out of the constructor when the
                // value is not a whole number.
                setMasterTagId(Integer.parseInt(params.get("master_tag_id")));
            }
            if (params.containsKey("fallback_master_tag_id")) {
                setFallbackMasterTagId(Integer.parseInt(params.get("fallback_master_tag_id")));
            }
            // Always set: a missing ad_tag gives null and a missing debug_mode gives false, since
            // Boolean.parseBoolean(null) is false.
            setAdTag(params.get("ad_tag"));
            setDebugMode(Boolean.parseBoolean(params.get("debug_mode")));
        }
        // The layout preview sees the view; at runtime it stays gone until show makes it visible.
        setVisibility(isInEditMode() ? VISIBLE : GONE);
        if (isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            // Returns before any controller is built, so loadAd, onResume, onPause, destroy and
            // onSizeChanged check isInEditMode before touching them.
            return;
        }
        // Uses the animation type set so far; setBannerAnimationType updates the animator after
        // this.
        viewAnimator = new BannerAnimator(getContext(), bannerAnimationType, getScreenSize(), animatorListener);
        addView(viewAnimator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mraidController = new MraidController(getContext());
        mraidController.setExpandListener(expandListener);
        mraidController.setResizeListener(mraidResizeListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setEventListener(mraidEventListener);
        resizeController = new ResizeController(this);
        positionController = new PositionController();
        retainController = new RetainController();
        // Forwards the controller's reports to whatever is shown; the percentage is rounded, so
        // 49.5 becomes 50.
        visibilityStateController = new VisibilityStateController(new VisibilityStateController.Listener() {
            @Override
            public void onVisibilityChange(boolean isVisible) {
                if (viewAnimator.getShown() != null) {
                    viewAnimator.getShown().setVisibleState(isVisible);
                }
            }

            @Override
            public void onVisibilityPercentageChange(float percentage) {
                if (viewAnimator.getShown() != null) {
                    viewAnimator.getShown().setViewablePercentage(Math.round(percentage));
                }
            }
        });
        refreshController = new RefreshController(getContext());
        // The loader asks this listener for tag ids, keywords, location and sizes at each request.
        refreshController.setParamListener(paramListener);
        videoInnerListener = createVideoListener();
    }

    // ---- loading ----

    /**
     * Loads an ad: debug content when asked for, else contracts from the ad server (refreshing).
     */
    @Override
    public void loadAd() {
        if (isInEditMode()) {
            return;
        }
        // Any ad tag skips the server even without debug mode; for example, debug mode with no ad
        // tag shows formDebugAdServing for the master tag, and an ad tag shows that tag's markup.
        if (isDebug() || !TextUtils.isEmpty(getAdTag())) {
            onContractLoaded(TextUtils.isEmpty(getAdTag()) ? Utils.formDebugAdServing(getMasterTagId()) : debugTag(getAdTag()));
            return;
        }
        if (refreshListener == null) {
            refreshListener = new RefreshController.Listener() {
                @Override
                public void onUpdate(Observable observable, Object data) {
                    // Data may be a NetworkError, an AdServingEntity or a VASTRoot; any other
                    // object is ignored by onContractLoaded.
                    onContractLoaded(data);
                }

                @Override
                public boolean isDebugContentShown() {
                    return false;
                }

                @Override
                public void onVideoFallback() {
                    // Only marks the flag; the next request reads it through
                    // paramListener.isThisFallback.
                    isThisFallback = true;
                }
            };
        }
        refreshController.setListener(refreshListener);
        // Results arrive later through refreshListener.onUpdate, once per load or refresh.
        refreshController.load();
    }

    /**
     * Wraps the markup as tag data of an otherwise empty AdServingEntity, so it shows through the
     * same banner path as served contracts.
     */
    private static AdServingEntity debugTag(String adTag) {
        com.ixridor.sdk.network.entities.AdEntity adEntity = new com.ixridor.sdk.network.entities.AdEntity();
        adEntity.setTagDataEntity(new com.ixridor.sdk.network.entities.TagDataEntity(null, adTag));
        return new AdServingEntity(null, adEntity);
    }

    /**
     * Shows what a contract brought: a banner, a video, or the error.
     */
    void onContractLoaded(Object contract) {
        // Contracts that arrive after destroy are dropped, so no container is built for a dead
        // view.
        if (isDestroyed()) {
            return;
        }
        // The error's message goes to the listener and nothing is shown or hidden.
        if (contract instanceof NetworkError) {
            if (listener != null) {
                listener.onAdLoadFail(this, ((NetworkError) contract).getMessage());
            }
        } else if (contract instanceof AdServingEntity) {
            bannerType = AdformEnum.BannerType.BANNER;
            AdServingEntity entity = (AdServingEntity) contract;
            // With useContractSize the served banner size replaces the ad size, which adSizePx and
            // show then use.
            if (useContractSize && entity.getAdEntity().getBannerSizeEntity() != null) {
                setAdSize(entity.getAdEntity().getBannerSizeEntity());
            }
            // A new container for each contract; prepare keeps it invisible until onReady calls
            // show.
            SingleInnerContainer container = new SingleInnerContainer(getContext(), singleInnerLoaderListener, this);
            container.setImpressionUrl(AdServingEntity.getImpressionUrl(entity));
            container.setMraidListener(mraidController);
            container.setWeakRefBaseContainer(this);
            prepare(container);
            container.showContent(AdServingEntity.getSource(entity), true, false, false);
        } else if (contract instanceof VASTRoot) {
            bannerType = AdformEnum.BannerType.VIDEO;
            // A clone, so the banner size set for this load does not change the template.
            VideoSettings settings = videoSettings.clone();
            settings.setBannerSize(adSizePx());
            VideoInnerContainer container = new VideoInnerContainer(getContext(), videoInnerListener, this, videoPlayerSkinType,
                    AdformEnum.VideoPlayerType.AD_PLAYER, true);
            prepare(container);
            container.showContent(settings, (VASTRoot) contract);
        }
    }

    /**
     * Converts dp to pixels with the view's density, rounding to the nearest pixel; 320 dp at
     * density 2.0 gives 640.
     */
    private int px(int dp) {
        return Math.round(dp * deviceDensity);
    }

    /** The ad size in pixels: the set size, else the view's. */
    private Dimen adSizePx() {
        // A set ad size of 300x250 dp at density 1.5 gives 450x375 pixels; with no ad size the
        // view's own pixel size is used, which is 0x0 before the first layout.
        return getAdSize() == null ? new Dimen(getWidth(), getHeight()) : new Dimen(px(getAdSize().getWidth()), px(getAdSize().getHeight()));
    }

    /**
     * Loader callbacks for banner containers, attached at creation and attached again after a
     * one-part expand or a resize closes.
     */
    protected final InnerLoaderListener singleInnerLoaderListener = new InnerLoaderListener() {
        @Override
        public void onBannerNotMraid(BaseInnerContainer container) {
            Log.debugError("Banner reported as not mraid!");
        }

        @Override
        public void onParamUpdate(BaseInnerContainer container) {
        }

        @Override
        public void onLoadComplete(BaseInnerContainer container) {
            ((SingleInnerContainer) container).reportIsContentValid();
        }

        @Override
        public void onReady(BaseInnerContainer container) {
            // Each ready container is shown with animation, replacing the banner shown before.
            show(container, true);
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer container, boolean validContent) {
            // The validity flag is not used: position and size are pushed whatever it says.
            positionController.positionUpdate();
            container.setCurrentPosition(positionController.getCurrentPosition());
            // The ad size in pixels, not the view's size, since show has not resized the view yet.
            container.setSize(adSizePx());
            ((SingleInnerContainer) container).renewDefaultByCurrentPosition();
            container.updateParams();
        }
    };

    private VideoInnerContainer.InnerListener createVideoListener() {
        return new VideoInnerContainer.InnerListener() {
            @Override
            public void onReady(BaseInnerContainer container) {
                // The refresh is frozen while a video shows, so a new contract does not replace it
                // mid-play.
                if (!isDestroyed()) {
                    show(container, true);
                    refreshController.freezeService();
                }
            }

            @Override
            public void onLoadFail(BaseInnerContainer container, String message) {
                if (!isDestroyed() && listener != null) {
                    listener.onAdLoadFail(AdInline.this, message);
                }
            }

            @Override
            public void onLoadComplete(BaseInnerContainer container) {
            }

            @Override
            public void onCloseClick(BaseInnerContainer container) {
                // The video's close button closes the whole ad, not only the player.
                hide(true);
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
                // Playback ending without a close click leaves the video shown.
                if (closeClicked) {
                    hide(true);
                }
            }
        };
    }

    // ---- showing ----

    /**
     * Keeps the creative loading in the view, unseen until it is shown.
     */
    @Override
    protected void prepare(BaseInnerContainer container) {
        // Invisible so it can load unseen; index 0 puts it under the animator and any close view.
        container.setVisibility(INVISIBLE);
        addView(container, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the container in place of the banner shown before; the first time the listener hears
     * the ad loaded.
     */
    @Override
    protected void show(BaseInnerContainer container, boolean withAnimation) {
        // Runs on every show, including refreshed banners, and so does the load success call
        // below.
        if (automateVisibilityChange) {
            setVisibility(VISIBLE);
        }
        // Only when an ad size and layout params exist. For example, wrap_content before an ad of
        // 320x50 dp at density 3 becomes 960x150 pixels, and restoreLayout later brings back
        // wrap_content, because only the first show saves the params.
        if (forceModifyLayoutParams && getAdSize() != null && getLayoutParams() != null) {
            if (layoutBeforeAd == null) {
                layoutBeforeAd = new ViewGroup.LayoutParams(getLayoutParams());
            }
            getLayoutParams().width = adSizePx().width;
            getLayoutParams().height = adSizePx().height;
            setLayoutParams(getLayoutParams());
        }
        // prepare made this view the container's parent; a view can have only one parent, so it
        // must leave before the animator adds it.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container.setVisibility(VISIBLE);
        viewAnimator.show(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), withAnimation);
        // The new creative starts from the visibility state already known rather than waiting for
        // the next change.
        container.setVisibleState(visibilityStateController.getVisibilityState());
        if (listener != null) {
            listener.onAdLoadSuccess(this);
        }
        if (stateListener != null) {
            stateListener.onAdShown(this);
        }
    }

    @Override
    protected void hide(boolean withAnimation) {
        // Stops refreshing first so no new ad arrives after a close; gone and the layout restore
        // come later in onHideEnd.
        refreshController.stopService();
        viewAnimator.hide(withAnimation);
    }

    private final BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onHideStart(View newView, View scrapView) {
        }

        @Override
        public void onHideEnd(View newView, View scrapView) {
            // Runs after the hide animation, so the view does not vanish while it is still
            // animating.
            if (automateVisibilityChange) {
                setVisibility(GONE);
            }
            restoreLayout();
            if (stateListener != null) {
                stateListener.onAdClose(AdInline.this);
            }
        }

        @Override
        public void onShowStart(View newView, View scrapView) {
        }

        @Override
        public void onShowEnd(View newView, View scrapView) {
        }

        @Override
        public void alreadyHasParent(View view) {
        }
    };

    /** Puts back the layout params the view had before an ad changed them. */
    protected void restoreLayout() {
        // Nothing happens unless a show changed the size; clearing layoutBeforeAd lets the next
        // show save the params afresh.
        if (layoutBeforeAd != null && getLayoutParams() != null) {
            getLayoutParams().width = layoutBeforeAd.width;
            getLayoutParams().height = layoutBeforeAd.height;
            setLayoutParams(getLayoutParams());
            layoutBeforeAd = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // ---- MRAID ----

    private final MraidController.ExpandListener expandListener = new MraidController.ExpandListener() {
        @Override
        public void onExpand(ExpandProperties expandProperties, String url) {
            // Ignored while an AdActivity is visible or when a video is shown, since only a banner
            // container can expand.
            if (AdActivity.isVisible() || !(viewAnimator.getShown() instanceof SingleInnerContainer)) {
                return;
            }
            final AdformEnum.ExpandType type;
            SingleInnerContainer expanded;
            // An empty url is a one-part expand: the shown container leaves the animator and the
            // same creative goes full screen. A url is a two-part expand and a new container loads
            // that page. Either one is handed over through the application's ad service, so the
            // application context must implement AdApplicationService.ServiceListener or the cast
            // throws ClassCastException.
            if (TextUtils.isEmpty(url)) {
                type = AdformEnum.ExpandType.ONE_PART;
                expanded = (SingleInnerContainer) viewAnimator.getShown();
                viewAnimator.removeView(expanded);
                expanded.setForcedState(AdformEnum.State.UNDEFINED);
            } else {
                type = AdformEnum.ExpandType.TWO_PART;
                expanded = new SingleInnerContainer(getContext(), null, null);
                expanded.showContent(url, true, true, true);
            }
            ((AdApplicationService.ServiceListener) getContext().getApplicationContext()).getAdService().setInnerContainer(expanded);
            // Refresh waits until onExpandFinish resumes it, so no new contract replaces the
            // creative while it is expanded.
            refreshController.pauseService();
            // Made once per view; it goes into the activity intent and is returned to the expand
            // receiver through getUniqueId.
            if (uniqueId == null) {
                uniqueId = Utils.generateUniqueId(AdInline.this);
            }
            final Bundle webExtra;
            try {
                // Combines screen size, the requested expand size and the status bar height
                // (passed as the height of a Dimen whose width is 0) into the activity's extras,
                // with this view's on-screen coordinates as the default position and the modal
                // animation type.
                webExtra = ExpandCalculator.start().addDimen(ExpandCalculator.INPUT_SCREEN_SIZE, getScreenSize())
                        .addDimen(ExpandCalculator.INPUT_RESIZE_DIMEN, new Dimen(expandProperties.getWidth(), expandProperties.getHeight()))
                        .addDimen(ExpandCalculator.INPUT_STATUS_BAR_HEIGHT, new Dimen(0, statusBarHeight))
                        .calculateAndAddSize().calculateStatusBarVisibility()
                        .addViewCoords(ExpandCalculator.OUTPUT_DEFAULT_POS, ViewCoords.createViewCoord(AdInline.this))
                        .addInt(ExpandCalculator.OUTPUT_ANIMATION_TYPE, modalPresentationStyle.getValue()).build();
            } catch (AdParameterException e) {
                // A bad parameter is logged and no activity starts.
                Log.e(e.getMessage());
                return;
            }
            webExtra.putSerializable(ExpandContainer.EXTRA_EXPAND_PROPERTIES, expandProperties);
            AdActivity.startActivity(getContext(), new BaseActivityController.ActivityCreationInterface() {
                @Override
                public Intent fillIntentData(Intent intent) {
                    return intent.putExtra(ExpandActivityController.EXPAND_TYPE, type.getValue())
                            .putExtra(ExpandActivityController.DIM_OVERLAY_ENABLED, dimOverlayEnabled)
                            .putExtra(BaseActivityController.BUNDLE_ACTIVITY_UNIQUE_ID, uniqueId)
                            .putExtra(ExpandActivityController.WEB_EXTRA, webExtra);
                }

                @Override
                public BaseActivityController.Type getControllerType() {
                    return BaseActivityController.Type.EXPAND;
                }
            });
        }
    };

    private final ExpandBCReceiver.Listener expandReceiverListener = new ExpandBCReceiver.Listener() {
        @Override
        public void onExpandStart(AdformEnum.ExpandType expandType) {
        }

        @Override
        public void onExpandFinish(AdformEnum.ExpandType expandType) {
            // The receiver reports the end of an expand; the creative is taken back there.
            AdInline.this.onExpandFinish(expandType);
        }

        @Override
        public void onClick() {
            // Clicks and leaving the app inside the expanded view reach the same click listener as
            // banner events.
            mraidEventListener.onClickEvent();
        }

        @Override
        public void onLeft() {
            mraidEventListener.onAdLeftApplicationEvent();
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }
    };

    /**
     * Takes the creative back from the expanded view: a one part expand shows it here again, a
     * two part expand drops its page. Loading goes on.
     */
    protected void onExpandFinish(AdformEnum.ExpandType type) {
        // The service slot is cleared so the container is taken back only once; with none held,
        // this returns before resumeService.
        AdApplicationService service = ((AdApplicationService.ServiceListener) getContext().getApplicationContext()).getAdService();
        BaseInnerContainer container = service.getInnerContainer();
        service.setInnerContainer(null);
        if (container == null) {
            return;
        }
        if (type == AdformEnum.ExpandType.ONE_PART) {
            // The same container that onExpand removed; its listeners are attached again since it
            // was detached while expanded.
            SingleInnerContainer inner = (SingleInnerContainer) container;
            inner.setLoaderListener(singleInnerLoaderListener);
            inner.setParamListener(this);
            inner.setMraidListener(mraidController);
            inner.setWeakRefBaseContainer(this);
            inner.setForcedState(AdformEnum.State.UNDEFINED);
            viewAnimator.forceShow(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            positionController.positionUpdate();
            inner.setCurrentPosition(positionController.getCurrentPosition());
            // The view's pixel size, since the creative shows in the view again.
            inner.setSize(new Dimen(getWidth(), getHeight()));
            inner.updateParams(MraidBridge2.getDefaultSettingsWithAppend(MraidBridge2.SIZE));
        } else {
            // A two-part page belongs only to the expanded view, so it is destroyed.
            container.destroy();
        }
        refreshController.resumeService();
    }

    private final MraidController.ResizeListener mraidResizeListener = new MraidController.ResizeListener() {
        @Override
        public void onResize(ResizeProperties resizeProperties) {
            if (viewAnimator.getShown() instanceof SingleInnerContainer) {
                // Only a banner container can be resized; with a video shown the request is
                // ignored.
                resizeController.setResizeProperties(resizeProperties);
                resizeController.show((SingleInnerContainer) viewAnimator.getShown());
            }
        }
    };

    /** A resized ad goes back to its banner; a banner closes. */
    private final MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            // hasResizeProperties tells a resized ad from a default one, as getState does.
            if (resizeController.hasResizeProperties()) {
                resizeController.closeResizedAd();
            } else {
                hide(true);
            }
        }
    };

    private final MraidController.EventListener mraidEventListener = new MraidController.EventListener() {
        @Override
        public void onClickEvent() {
            if (clickListener != null) {
                clickListener.onAdClick(AdInline.this);
            }
        }

        @Override
        public void onAdLeftApplicationEvent() {
            if (clickListener != null) {
                clickListener.onAdLeftApplication(AdInline.this);
            }
        }
    };

    @Override
    public void onResizeEnd(SingleInnerContainer singleInnerContainer) {
        // Returns the container from its resized state to this view, attaching the banner loader
        // listener again.
        resizeController.finishResizeClose(singleInnerContainer, singleInnerLoaderListener);
        singleInnerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewAnimator.forceShow(singleInnerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        positionController.positionUpdate();
        singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
        singleInnerContainer.setSize(new Dimen(getWidth(), getHeight()));
        // Only position and size are sent, since these are what the resize changed.
        singleInnerContainer.updateParams(MraidBridge2.CURRENT_POSITION, MraidBridge2.SIZE);
    }

    @Override
    public boolean isStatusBarVisible() {
        return isStatusBarVisible;
    }

    @Override
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    // ---- InnerParamListener ----

    @Override
    public void onVisibilityReport(boolean isVisible) {
        // The container's own visibility report feeds the controller, whose changes flow back
        // through the listener set in init.
        visibilityStateController.setContainerVisibility(isVisible);
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    public AdformEnum.State getState() {
        // Resized wins over default; the null checks keep this working in edit mode, where the
        // controllers are never built.
        return resizeController != null && resizeController.hasResizeProperties() ? AdformEnum.State.RESIZED
                : viewAnimator != null && viewAnimator.isShown() ? AdformEnum.State.DEFAULT : AdformEnum.State.HIDDEN;
    }

    /**
     * Answers at request time, so setting changes made between loads apply to the next request.
     */
    private final AbsLoaderController.ParamListener paramListener = new AbsLoaderController.ParamListener() {
        @Override
        public int getMasterTagId() {
            return AdInline.this.getMasterTagId();
        }

        @Override
        public Context getContext() {
            return AdInline.this.getContext();
        }

        @Override
        public ArrayList<String> getKeywords() {
            return coreParameterController.getKeywords();
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public Location getLocation() {
            // The last known device location, read when each request is built.
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public HashMap<String, String> getCustomData() {
            return AdInline.this.getCustomData();
        }

        @Override
        public double getPrice() {
            return coreParameterController.getPrice();
        }

        @Override
        public int getFallbackMasterTagId() {
            return AdInline.this.getFallbackMasterTagId();
        }

        @Override
        public MultiValueMap getKeyValues() {
            return coreParameterController.getKeyValues();
        }

        @Override
        public MultiValueMap getSearchWords() {
            return coreParameterController.getSearchWords();
        }

        @Override
        public boolean isThisFallback() {
            return isThisFallback;
        }

        @Override
        public AdSize[] getSupportedAdSizes() {
            return getAdSupportedSizes();
        }

        @Override
        public boolean isEnableAdditionalDimensions() {
            return isEnabledAdditionalDimensions();
        }

        @Override
        public AdSize getAdSize() {
            return AdInline.this.getAdSize();
        }
    };

    // ---- life cycle ----

    @Override
    protected void onAttachedToWindow() {
        // A new receiver on each attach; Android 13 and above take the not-exported flag on
        // context-registered receivers.
        super.onAttachedToWindow();
        expandReceiver = new ExpandBCReceiver(expandReceiverListener);
        // Only the app's own ad activity sends these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(expandReceiver, new IntentFilter(ExpandBCReceiver.IDENTIFIER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(expandReceiver, new IntentFilter(ExpandBCReceiver.IDENTIFIER));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (expandReceiver != null) {
            // Set to null after unregistering so a second detach does not unregister again.
            getContext().unregisterReceiver(expandReceiver);
            expandReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInEditMode()) {
            return;
        }
        visibilityStateController.onResume();
        // A resumed view counts its container as visible until the next visibility report says
        // otherwise.
        visibilityStateController.setContainerVisibility(true);
        refreshController.resumeService();
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInEditMode()) {
            return;
        }
        visibilityStateController.onPause();
        // Pausing refresh keeps new contracts from loading while the host is paused.
        refreshController.pauseService();
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onPause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (isInEditMode()) {
            return;
        }
        // After this no refresh delivers contracts, and onContractLoaded drops any late ones once
        // isDestroyed is true.
        refreshController.stopService();
        visibilityStateController.destroy();
        // Destroys every inner container the animator holds.
        Utils.destroyAllInner(viewAnimator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a shown banner container hears about size changes; videos and empty views are
        // skipped.
        if (isInEditMode() || !(viewAnimator.getShown() instanceof SingleInnerContainer)) {
            return;
        }
        SingleInnerContainer inner = (SingleInnerContainer) viewAnimator.getShown();
        positionController.positionUpdate();
        inner.setCurrentPosition(positionController.getCurrentPosition());
        // The new pixel size from layout, not the ad size.
        inner.setSize(new Dimen(w, h));
        inner.updateParams(MraidBridge2.CURRENT_POSITION, MraidBridge2.SIZE);
    }

    // ---- settings ----

    @Override
    public void addKeyValue(String key, String value) {
        // Request parameters are kept by coreParameterController and read through paramListener
        // when the next request is built.
        coreParameterController.addKeyValue(key, value);
    }

    public void addKeyword(String keyword) {
        coreParameterController.addKeyword(keyword);
    }

    @Override
    public void addSearchWord(String key, String value) {
        coreParameterController.addSearchWord(key, value);
    }

    @Override
    public void clearKeyValues() {
        coreParameterController.clearKeyValues();
    }

    @Override
    public void clearKeywords() {
        coreParameterController.clearKeywords();
    }

    @Override
    public void clearSearchWords() {
        coreParameterController.clearSearchWords();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setKeyValues(HashMap<String, String> keyValues) {
        coreParameterController.setKeyValues(keyValues);
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        coreParameterController.setKeywords(keywords);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setStateListener(AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setAdClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType animationType) {
        // The field is kept too, for the init call that builds the animator when none exists yet.
        bannerAnimationType = animationType;
        if (viewAnimator != null) {
            viewAnimator.setAnimationType(animationType);
        }
    }

    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType animationType) {
        // Read only when the next expand builds its extras.
        modalPresentationStyle = animationType;
    }

    @Override
    public void setDimOverlayEnabled(boolean enabled) {
        // Passed into the next expand activity's intent.
        dimOverlayEnabled = enabled;
    }

    @Override
    public boolean isDimOverlayEnabled() {
        return dimOverlayEnabled;
    }

    /**
     * Shows a close button on the banner; a tap closes the ad.
     */
    public void setShowCloseButton(boolean showCloseButton) {
        if (closeController == null) {
            closeController = new CloseController(getContext(), new CloseController.Listener() {
                @Override
                public void onCloseClick() {
                    // Closing through the button stops refreshing, as any hide does.
                    hide(true);
                }
            });
            addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        }
        // Enables or disables the close view created on the first call.
        closeController.setEnabled(showCloseButton);
    }

    @Override
    public void setVideoMuteOnInit(boolean enabled) {
        // Applies to later video loads, since each load clones the settings.
        videoSettings.setMuteOnInit(enabled);
    }

    @Override
    public void isMuteOnInit() {
        videoSettings.isMuteOnInit();
    }

    @Override
    public void setVideoCloseOnComplete(boolean closeOnComplete) {
        videoSettings.setCloseOnComplete(closeOnComplete);
    }

    @Override
    public void isCloseOnComplete() {
        videoSettings.isCloseOnComplete();
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        // Read when the next video container is built.
        this.videoPlayerSkinType = videoPlayerSkinType;
    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return videoPlayerSkinType;
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        // Stored in the settings template for the next video load.
        videoSettings.setCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return videoSettings.getCloseButtonShowBehavior();
    }

    /**
     * Keeps the view's place in the window and hands it to the shown creative.
     */
    protected class PositionController {
        /**
         * Starts at 0,0 until the first positionUpdate.
         */
        private Point currentPosition = new Point(0, 0);

        public void positionUpdate() {
            // Coordinates in the window, not on the screen, so a status bar or parent offset is
            // already included.
            int[] location = new int[2];
            getLocationInWindow(location);
            currentPosition = new Point(location[0], location[1]);
            if (viewAnimator.getShown() instanceof SingleInnerContainer) {
                // Only a banner container gets the position and the update; videos get none.
                viewAnimator.getShown().setCurrentPositionWithUpdate(currentPosition);
            }
        }

        /** Updates once the running layout change is over. */
        public void positionUpdateWithDelay() {
            // Runs positionUpdate after AnimationUtils.DURATION milliseconds on the view's message
            // queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionUpdate();
                }
            }, AnimationUtils.DURATION);
        }

        /**
         * The last measured position; call positionUpdate first for a current value.
         */
        public Point getCurrentPosition() {
            return currentPosition;
        }
    }
}
