package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialActivityController;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

/**
 * Part of the API
 */
public class InterstitialNativeLoaderController {

    /**
     * Extra key for the entrance point, when specific transition should be replayed inside the interstitial
     */
    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";
    /**
     * Inner container presenting the ad. Can be null (if the media is in the video container, or in case
     * loading was unsuccessful). Use in case you want to interact somehow with the ad (e.g. JS calls etc).
     */
    private transient SingleInnerContainer innerContainer;
    /**
     * Instance of special video container
     */
    private transient VideoInnerContainer videoInnerContainer;

    private AdformEnum.AnimationType presentationStyle = AdformEnum.AnimationType.FADE;
    private Dimen screenSize;
    private transient Listener listener;
    private String uniqueId;
    private transient InterstitialSettingsListener interstitialSettingsListener;

    /**
     * The context is held for the controller's lifetime; it serves resources, screen size, the
     * application service and starting the activity.
     */
    public InterstitialNativeLoaderController(Context context, String uniqueId, InterstitialSettingsListener interstitialSettingsListener) {
        this.context = context;
        this.uniqueId = uniqueId;
        this.interstitialSettingsListener = interstitialSettingsListener;
    }

    private transient Context context;


    /**
     * Creates default single inner container
     *
     * @return Instance of single inner container
     */
    private SingleInnerContainer createInnerContainer() {
        return new SingleInnerContainer(context, new InnerLoaderListener() {
            @Override
            public void onBannerNotMraid(BaseInnerContainer container) {
                Log.debugError("Banner reported as not mraid!");
            }

            @Override
            public void onParamUpdate(BaseInnerContainer container) {

            }

            @Override
            public void onLoadComplete(BaseInnerContainer container) {
                // Only the single container path stores the container on load completion; the
                // video listener below reports completion without touching any field.
                innerContainer = (SingleInnerContainer) container;
                if (listener != null) {
                    listener.onBannerLoadFinish(container);
                }
            }

            @Override
            public void onReady(BaseInnerContainer container) {

            }

            @Override
            public void onJSContentValidation(BaseInnerContainer container, boolean validContent) {

            }
        }, new InnerParamListener() {

            @Override
            public void onVisibilityReport(boolean isVisible) {
            }

            @Override
            public AdformEnum.PlacementType getPlacementType() {
                return AdformEnum.PlacementType.INTERSTITIAL;
            }

            @Override
            public Dimen getMaxSize() {
                return getScreenSize();
            }

            @Override
            public Dimen getFullScreenSize() {
                return getScreenSize();
            }

            @Override
            public AdformEnum.State getState() {
                return AdformEnum.State.DEFAULT;
            }
        });
    }

    /**
     * Gets inner container
     *
     * @return inner container or null if no banner was loaded or if it was destroyed or if the media is presented in
     * the video container.
     */
    public SingleInnerContainer getInnerContainer() {
        return innerContainer;
    }

    /**
     * Returns screen size
     *
     * @return screen size
     */
    public Dimen getScreenSize() {
        // Pulled once on first use and cached for the controller's lifetime; later screen size
        // changes, such as rotation, are not picked up.
        if (screenSize == null) {
            screenSize = Utils.pullScreenSize(context);
        }
        return screenSize;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Gets video inner container
     *
     * @return video inner container or null if no video was loaded or if it was destroyed or if the media is
     * presented in the single inner container.
     */
    public VideoInnerContainer getVideoInnerContainer() {
        return videoInnerContainer;
    }

    /**
     * Defaults to true; show() passes the current value to the activity as DIM_OVERLAY_ENABLED.
     */
    boolean dimOverlayEnabled = true;

    /**
     * Loads the interstitial from the given ad serving entity.
     *
     * @param contract ad serving entity or VAST root to present
     */
    public void load(ContractEntity contract) {
        // With no listener set, load() does nothing at all: no container is created and no failure
        // is reported, so call setListener() first.
        if (listener == null) {
            return;
        }
        if (contract == null) {
            listener.onBannerLoadFail("No ad serving entity provided");
            return;
        }

        // A contract that is neither an AdServingEntity nor a VASTRoot creates no container and
        // fires no callback. Either kind first resets the containers of an earlier load, so
        // show() presents this ad with its own type.
        if (contract instanceof AdServingEntity) {
            reset();
            AdServingEntity entity = (AdServingEntity) contract;
            String adSource = AdServingEntity.getSource(entity);
            // The field is set here, before loading ends, so getInnerContainer() is non-null while
            // the ad is still loading; onLoadComplete later stores the container it is given.
            innerContainer = createInnerContainer();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            innerContainer.setLayoutParams(params);
            innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(entity));

            innerContainer.showContent(adSource, true, false, false);
        } else if (contract instanceof VASTRoot) {
            reset();
            // The close-button and size changes are made on the object returned by clone(), not on
            // the one the settings listener hands out. The settings listener is read only on this
            // path.
            VideoSettings videoSettings = interstitialSettingsListener.getVideoSettings().clone();

            videoSettings.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.ALWAYS);
            videoSettings.setBannerSize(getScreenSize());
            // This container uses the innerListener and innerParamListener fields, which report
            // INLINE placement and full-screen size, while the single container reports
            // INTERSTITIAL and the cached screen size.
            videoInnerContainer = new VideoInnerContainer(context, innerListener, innerParamListener, AdformEnum.VideoPlayerSkinType.DEFAULT, AdformEnum.VideoPlayerType.AD_PLAYER, false);

            // getDimension() returns the resource value already scaled to pixels for the current
            // display.
            final float containerSize = context.getResources().getDimension(R.dimen.video_container_size);

            // getView() reads the field when called, not when the controller is built, so after
            // reset() it returns null.
            FullscreenController fullscreenController = new FullscreenController(context, new FullscreenController.Listener() {
                @Override
                public View getView() {
                    return videoInnerContainer;
                }
            }, containerSize);
            videoInnerContainer.setFullscreenController(fullscreenController);
            videoInnerContainer.showContent(videoSettings, (VASTRoot) contract);
        }
    }

    VideoInnerContainer.InnerListener innerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onReady(BaseInnerContainer container) {
        }

        @Override
        public void onLoadFail(BaseInnerContainer container, String message) {
            if (listener != null) {
                listener.onBannerLoadFail(message);
            }
        }

        @Override
        public void onLoadComplete(BaseInnerContainer container) {
            if (listener != null) {
                listener.onBannerLoadFinish(container);
            }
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

        }
    };


    InnerParamListener innerParamListener = new InnerParamListener() {
        @Override
        public void onVisibilityReport(boolean isVisible) {
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public Dimen getMaxSize() {
            // Pulled on every call, unlike getScreenSize(), which caches.
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public Dimen getFullScreenSize() {
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }
    };

    /**
     * Nulls the instance (except for the reference holder) as if it would be completely new instance. Must be
     * called when disposing the controller as to allow the inner containers to release resources properly and to
     * avoid memory leaks.
     */
    public void reset() {
        // Each container is destroyed before its reference is dropped; a second call finds both
        // fields null and does nothing.
        if (innerContainer != null) {
            innerContainer.destroy();
        }
        innerContainer = null;

        if (videoInnerContainer != null) {
            videoInnerContainer.destroy();
        }
        videoInnerContainer = null;
    }

    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        this.dimOverlayEnabled = dimOverlayEnabled;
    }

    /**
     * Sets the listener reacting to loading events. Can be null.
     *
     * @param listener listener to set
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("SameParameterValue")
    public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
        this.presentationStyle = presentationStyle;
    }

    /**
     * Sets the unique id
     *
     * @param uniqueId unique id to set
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Shows the interstitial activity with the loaded ad. Do not use in case ad was not loaded yet.
     */
    public void show() {
        // The application context must implement AdApplicationService.ServiceListener, otherwise
        // this cast throws ClassCastException.
        final AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();

        // If both containers exist the single one is handed over; if neither does, nothing is
        // handed over and the activity is still started.
        if (getInnerContainer() != null) {
            serviceListener.getAdService().setInnerContainer(getInnerContainer());
        } else if (getVideoInnerContainer() != null) {
            serviceListener.getAdService().setInnerContainer(getVideoInnerContainer());
        }

        final Bundle extraBundle = new Bundle();
        // The style travels as its int value inside the nested bundle stored under WEB_EXTRA.
        extraBundle.putInt(OUTPUT_ANIMATION_TYPE, presentationStyle.getValue());

        AdActivity.startActivity(context, new BaseActivityController.ActivityCreationInterface() {
            @Override
            public Intent fillIntentData(Intent intent) {
                intent.putExtra(BaseActivityController.BUNDLE_ACTIVITY_UNIQUE_ID, uniqueId);
                intent.putExtra(ExpandActivityController.WEB_EXTRA, extraBundle);
                intent.putExtra(InterstitialActivityController.DIM_OVERLAY_ENABLED, dimOverlayEnabled);
                return intent;
            }

            @Override
            public BaseActivityController.Type getControllerType() {
                // VIDEO whenever a video container exists, regardless of the single container.
                return getVideoInnerContainer() != null
                        ? BaseActivityController.Type.VIDEO
                        : BaseActivityController.Type.INTERSTITIAL;
            }
        });
    }

    /**
     * Listener used to inform about loaded/loading events
     */
    public interface Listener {
        /**
         * Triggered after load failure
         *
         * @param error error description
         */
        void onBannerLoadFail(String error);

        /**
         * Triggered after loading is completed
         *
         * @param container inner container presenting the ad
         */
        void onBannerLoadFinish(BaseInnerContainer container);
    }

    /**
     * Consulted only when a VASTRoot is loaded.
     */
    public interface InterstitialSettingsListener {

        /**
         * Provides the video settings used for video interstitials
         *
         * @return set of video settings
         */
        VideoSettings getVideoSettings();
    }

}
