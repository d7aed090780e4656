/*
 * Base RelativeLayout for ad containers that keeps ad parameters, screen measurements and
 * identity. Every constructor funnels into init, which hides the view, creates the
 * AdvertisingParameterController that the ad getters and setters delegate to, and records density
 * and status bar data. Screen, full-screen and max sizes are computed lazily and cached until
 * resetScreenDimens clears and rebuilds them. Lifecycle calls set the destroyed flag and create a
 * unique id, and Android's state save and restore carry the parameter controller and id through
 * the nested SavedState parcel.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;

/**
 * Base class for inner views.
 *
 * This class exposes all set/get functionality through delegating to {@link com.ixridor.sdk.controllers.AdvertisingParameterController}
 */
public abstract class BaseCoreContainer extends RelativeLayout implements InnerParamListener {
    /**
     * Not created in this class; subclasses assign it.
     */
    protected AbsOrientationController orientationController;

    /**
     * Replaced by onRestoreInstanceState with the instance read from saved state.
     */
    protected AdvertisingParameterController coreParameterController;

    /**
     * Lazy caches where null means not yet computed.
     */
    protected Dimen screenSize;
    protected Dimen maxSize;
    protected Dimen fullScreenSize;

    protected boolean isStatusBarVisible = true;
    /**
     * -1 marks the height as unknown, which is what makes prepareStatusBarSize query it.
     */
    protected int statusBarHeight = -1;

    //save instance data
    protected String uniqueId;

    private boolean destroyed = false;
    /**
     * Static, so each new instance's init overwrites the one value shared by all instances.
     */
    public static float deviceDensity = 1.0F;

    // inits of constructors
    //region
    public BaseCoreContainer(Context context) {
        super(context);
        init();
    }

    public BaseCoreContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Starts hidden; ActivityContainer.prepare makes the view visible again.
        setVisibility(GONE);
        coreParameterController = new AdvertisingParameterController();
        BaseCoreContainer.deviceDensity = getContext().getResources().getDisplayMetrics().density;
        // Runs during construction so statusBarHeight is known before getMaxSize first subtracts
        // it.
        prepareStatusBarSize();
    }
    //endregion

    public void clearPrice() {
        // Zero is stored for no price; setPrice(null) also ends here.
        coreParameterController.setPrice(0.0);
    }

    protected abstract ViewGroup.LayoutParams getInnerViewLayoutParams();

    protected abstract void hide(boolean withAnimation);

    public void onPause() {
    }

    public void destroy() {
        destroyed = true;
    }

    protected abstract void prepare(BaseInnerContainer baseInnerContainer);

    protected abstract void show(BaseInnerContainer baseInnerContainer, boolean reallyShow);

    /**
     * Ad setting getters and setters delegate to coreParameterController and keep no copy in this
     * view.
     */
    public AdSize getAdSize() {
        return coreParameterController.getAdSize();
    }

    public AdSize[] getAdSupportedSizes() {
        return coreParameterController.getAdSupportedSizes();
    }

    public String getAdTag() {
        return coreParameterController.getAdTag();
    }

    public HashMap<String, String> getCustomData() {
        return coreParameterController.getCustomData();
    }

    public int getFallbackMasterTagId() {
        return coreParameterController.getFallbackMasterTagId();
    }

    @Override
    public Dimen getFullScreenSize() {
        if (fullScreenSize == null) {
            // Computed once from the context and reused until resetScreenDimens clears it.
            fullScreenSize = CoreUtils.pullFullScreenSize(getContext());
        }
        return this.fullScreenSize;
    }

    public int getMasterTagId() {
        return coreParameterController.getMasterTagId();
    }

    @Override
    public Dimen getMaxSize() {
        if (maxSize == null) {
            Dimen dimen = getScreenSize();
            // Subtracts the status bar only while it is visible: a 1080x1920 screen with a visible
            // 63-pixel bar gives 1080x1857, and a hidden bar gives 1080x1920. The result is
            // cached, so later visibility changes apply only after resetScreenDimens.
            this.maxSize = new Dimen(dimen.width, dimen.height - (isStatusBarVisible ? statusBarHeight : 0));
        }
        return this.maxSize;
    }

    public Double getPrice() {
        return coreParameterController.getPrice();
    }

    /**
     * gets rect of the root view in screen coordinates
     */
    public Rect getRootViewRectInScreen() {
        View rootView = getRootView();
        int[] location = new int[2];
        // Screen coordinates include the window's own offset, unlike getRootViewRectInWindow.
        rootView.getLocationOnScreen(location);
        // Right and bottom are origin plus size, e.g. origin (0,63) with size 1080x1857 gives
        // (0,63,1080,1920).
        return new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
    }

    /**
     * gets rect of the root view in window coordinates
     */
    public Rect getRootViewRectInWindow() {
        View rootView = getRootView();
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
    }

    public Dimen getScreenSize() {
        if (screenSize == null) {
            screenSize = Utils.pullScreenSize(getContext());
        }
        return this.screenSize;
    }

    protected String getUniqueId() {
        return uniqueId;
    }

    /**
     * Gets view rect in window coordinates.
     */
    public Rect getViewRect() {
        int[] location = new int[2];
        // Uses this view's own position and size, not the root view's.
        getLocationInWindow(location);

        int width = getWidth();
        int height = getHeight();

        return new Rect(location[0], location[1], location[0] + width, location[1] + height);
    }

    public boolean isDebug() {
        return coreParameterController.isDebug();
    }

    /**
     * Returns true if this view is destroyed. It means that there is no usage for this object and all related objects should be garbage collected
     * if possible
     */
    protected boolean isDestroyed() {
        return destroyed;
    }

    public boolean isEnabledAdditionalDimensions() {
        return coreParameterController.isEnableAdditionalDimensions();
    }

    /**
     * Loads impression. After a successful load the url is set to null, so it is loaded just once
     *
     * @param innerContainer container holding the impression url
     */
    public void loadImpression(final SingleInnerContainer innerContainer) {
        // Sends no request when there is no container or its impression url has already been
        // cleared.
        if (innerContainer == null) return;
        if (innerContainer.getImpressionUrl() == null) {
            return;
        }
        RawNetworkTask impressionTask = new RawNetworkTask(NetworkRequest.Method.GET, innerContainer.getImpressionUrl());
        impressionTask.setSuccessListener(new SuccessListener() {
            @Override
            public void onSuccess(NetworkTask networkTask, NetworkResponse response) {
                if (innerContainer != null) {
                    // Clearing the url makes later calls return early, so the url is requested
                    // again only until one request succeeds.
                    innerContainer.setImpressionUrl(null);
                }
                Log.debugError("Impression loaded successfully");
            }
        });
        impressionTask.setErrorListener(new ErrorListener() {
            @Override
            public void onError(NetworkTask networkTask, NetworkError error) {
                // On failure the url stays set, so a later call tries again.
                Log.e("Can't load impression. " + error.getMessage());
            }
        });
        impressionTask.execute();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the state built by onSaveInstanceState; any other Parcelable type throws
        // ClassCastException here.
        SavedState savedState = (SavedState) state;
        coreParameterController = savedState.coreParameterController;
        uniqueId = savedState.uniqueId;
        // The wrapped framework state is handed back to RelativeLayout last.
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    public void onResume() {
        // Generates an id only once; an id restored from saved state is kept.
        if (uniqueId == null) {
            uniqueId = Utils.generateUniqueId(this);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Stores the live controller and id next to the framework state.
        savedState.coreParameterController = coreParameterController;
        savedState.uniqueId = uniqueId;
        return savedState;
    }

    /**
     * Clears the cached screen size variables (e.g. {@link #maxSize}) and calculates them again
     */
    protected void resetScreenDimens() {
        // Clears every cache and the status bar data first, then rebuilds status bar data before
        // the sizes, because getMaxSize reads both screenSize and the status bar fields.
        this.screenSize = null;
        this.maxSize = null;
        this.fullScreenSize = null;
        isStatusBarVisible = true;
        statusBarHeight = -1;
        prepareStatusBarSize();
        getScreenSize();

        getFullScreenSize();
        getMaxSize();
    }

    public void setAdSize(AdSize adSize) {
        coreParameterController.setAdSize(adSize);
    }

    public void setAdTag(String adTag) {
        coreParameterController.setAdTag(adTag);
    }

    public void setCustomData(HashMap<String, String> customData) {
        coreParameterController.setCustomData(customData);
    }

    public void setDebugMode(boolean debug) {
        coreParameterController.setDebug(debug);
    }

    public void setEnabledAdditionalDimensions(boolean isEnabled) {
        coreParameterController.setEnableAdditionalDimensions(isEnabled);
    }

    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        coreParameterController.setFallbackMasterTagId(fallbackMasterTagId);
    }

    public void setMasterTagId(int masterTagId) {
        coreParameterController.setMasterTagId(masterTagId);
    }

    protected void setOrientation(int orientation) {
        Context context = getContext();
        // Requires the context to be an Activity; for any other context the cast fails, the error
        // is logged and the orientation stays unchanged.
        try {
            ((Activity) context).setRequestedOrientation(
                    orientation
            );
        } catch (ClassCastException ex) {
            Log.e("Can't modify orientation");
        }
    }

    public void setPrice(Double price) {
        // A null price is stored as 0.0 through clearPrice rather than passed on as null.
        if (price == null) {
            /*
                Clean price in {@link AdvertisingParameterController}
             */
            clearPrice();
            return;
        }
        coreParameterController.setPrice(price);
    }

    public void setSupportedSizes(AdSize... supportedSizes) {
        coreParameterController.setSupportedAdSizes(supportedSizes);
    }

    /**
     * Prepares status bar size and visibility, if they are not known yet
     */
    protected void prepareStatusBarSize() {
        // Queries only while the height is unknown (-1); resetScreenDimens sets -1 to force a
        // fresh query.
        if (statusBarHeight == -1) {
            Utils.determineStatusBarVisibility(getContext(), new Utils.StatusBarSizeListener() {
                @Override
                public void onStatusBarVisibilityChange(boolean isVisible) {
                    // This callback can change visibility after maxSize is cached; the cached
                    // value then stays until resetScreenDimens.
                    isStatusBarVisible = isVisible;
                }
            });
            statusBarHeight = Utils.getStatusBarHeight(getContext());
        }
    }

    public void removeKeyValue(String key) {
        coreParameterController.removeKeyValue(key);
    }


    /**
     * Holds all state fields of {@link com.ixridor.sdk.containers.BaseCoreContainer}
     */
    public static class SavedState implements Parcelable {
        //stands in for a missing super state
        public static final SavedState EMPTY_STATE = new SavedState() {
        };
        //super state of the view, or EMPTY_STATE when none was read from the parcel
        Parcelable superState;

        /**
         * Both fields are optional in the parcel, and a leading int of 1 or 0 says whether the
         * value follows.
         */
        private AdvertisingParameterController coreParameterController;
        private String uniqueId;

        SavedState() {
            this.superState = null;
        }

        SavedState(Parcelable superState) {
            // Maps EMPTY_STATE back to null so the sentinel is not written as real framework
            // state.
            this.superState = superState == EMPTY_STATE ? null : superState;
        }

        public SavedState(Parcel in) {
            Parcelable superState = in.readParcelable(RelativeLayout.class.getClassLoader());
            // The reverse mapping: a null read from the parcel becomes EMPTY_STATE, so instances
            // built from a parcel never hold a null super state.
            this.superState = superState != null ? superState : EMPTY_STATE;

            // Reads must follow writeToParcel's order exactly: super state, controller flag and
            // value, then id flag and value.
            if (in.readInt() == 1) {
                this.coreParameterController = (AdvertisingParameterController) in.readSerializable();
            }

            if (in.readInt() == 1) {
                this.uniqueId = in.readString();
            }
        }

        /**
         * Android looks up this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        public Parcelable getSuperState() {
            return superState;
        }

        /**
         * If fields are non-null, write boolean variable and after write object
         * If fields are null, write only boolean variable
         *
         * @param dest
         * @param flags
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // With a controller and no id the parcel holds the super state, 1, the serialized
            // controller, then 0.
            dest.writeParcelable(this.superState, flags);

            {
                dest.writeInt(coreParameterController != null ? 1 : 0);
                if (coreParameterController != null) {
                    // Written with Java serialization, so the controller and everything it
                    // references must be Serializable.
                    dest.writeSerializable(this.coreParameterController);
                }
            }

            dest.writeInt(uniqueId == null ? 0 : 1);
            if (uniqueId != null) {
                dest.writeString(this.uniqueId);
            }

        }
    }
}
