/*
 * Hosts a full-screen banner inside an Android RelativeLayout and moves it from loading to
 * display. The constructor wires the orientation, delayed-update, delayed-visibility, MRAID and
 * visibility-state controllers, then asks the subclass for its typed inner container. Loader
 * callbacks drive each banner: prepare adds it just below the screen, a passing script check leads
 * to updateParamInit, and parameter-update or ready events queue showBanner. showBanner calls show
 * through the delay controller unless the container is destroyed, closing or already shown. hide
 * marks the container as closing so queued show tasks stop, and destroy tears down the two delay
 * controllers.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.DelayVisibilityController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.StatelessOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.SurfaceFlickerController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;

/**
 * Base class for inner views with activity functionality.
 */

public abstract class ActivityContainer<T extends BaseInnerContainer>
        extends BaseCoreContainer
        implements DelayUpdateController.Listener, SurfaceController.MandatoryViewEvents {
    /**
     * Receives the finish report when a banner's script check fails.
     */
    protected final ActivityControllerListener listener;

    protected final RelativeLayout middleContainer;
    protected final RelativeLayout.LayoutParams centerRelativeParams;
    /**
     * Not assigned in this class; hide and the task queued by showBanner both dereference it, so
     * it has to be set before either runs.
     */
    protected BaseAnimator viewAnimator;

    protected DelayUpdateController delayUpdateController;
    protected DelayVisibilityController delayVisibilityController;
    protected VisibilityStateController visibilityStateController;

    protected final MraidController mraidController;
    protected SurfaceFlickerController mSurfaceFlickerController;

    /**
     * Filled by attachInnerContainer at the end of the constructor; the orientation and visibility
     * callbacks act on it.
     */
    protected final T innerContainer;
    /**
     * Set by hide and not cleared anywhere in this class, so once a close begins every later
     * queued show is dropped.
     */
    private boolean isClosing = false;

    protected ActivityContainer(Context context, ActivityControllerListener listener) {
        super(context);
        this.listener = listener;
        // Field initializers, including orientationListener, have already run once super(context)
        // returns, so the listener is non-null here. onConfigurationChanged casts this field back
        // to StatelessOrientationController, so replacing it with another type would throw
        // ClassCastException.
        this.orientationController = new StatelessOrientationController(orientationListener);
        this.delayUpdateController = new DelayUpdateController(this);
        this.delayVisibilityController = new DelayVisibilityController(this);
        // Shared layout params that fill the parent and center the child.
        this.centerRelativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.centerRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.middleContainer = new RelativeLayout(getContext());
        this.mraidController = new MraidController(getContext());
        this.visibilityStateController = new VisibilityStateController(visibilityStateListener);

        // Runs last so the controllers above exist when the subclass builds its container; the
        // override still runs before the subclass's own field initializers and constructor body.
        innerContainer = attachInnerContainer(context);
    }

    private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {
        @Override
        public Context getContext() { return ActivityContainer.this.getContext(); }

        @Override
        public Dimen getScreenSize() { return ActivityContainer.this.getScreenSize(); }

        @Override
        public void onOrientationChange() { updateParamRotate(innerContainer); }
    };

    private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {
        @Override
        public void onVisibilityChange(boolean isVisible) {
            // Visible maps to 100 percent and hidden to 0; the null check skips callbacks that
            // arrive while innerContainer is unassigned.
            if (innerContainer != null) {
                innerContainer.setVisibleState(isVisible);
                innerContainer.setViewablePercentage(isVisible ? 100 : 0);
            }
        }

        @Override
        public void onVisibilityPercentageChange(float percentage) {
            if (innerContainer != null) {
                // Rounds to the nearest whole percent, e.g. 49.6 becomes 50.
                innerContainer.setViewablePercentage(Math.round(percentage));
            }
        }
    };


    protected InnerLoaderListener loaderListener = new InnerLoaderListener() {
        @Override
        public void onBannerNotMraid(BaseInnerContainer bannerContainer) {
            Log.debugError("Banner reported as not mraid!");
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer bannerContainer, boolean isValid) {
            // A passing check moves the banner on to parameter setup; a failing one ends it
            // through the activity listener with an error message.
            if (isValid) {
                updateParamInit(bannerContainer);
            } else {
                listener.onFinish(bannerContainer, "Error loading javascript.");
            }
        }

        @Override
        public void onLoadComplete(BaseInnerContainer bannerContainer) {
        }

        // Parameter updates and readiness both lead to showBanner, whose shown check keeps the
        // second call from showing the banner twice.
        @Override
        public void onParamUpdate(BaseInnerContainer bannerContainer) {
            showBanner(bannerContainer);
        }

        @Override
        public void onReady(BaseInnerContainer bannerContainer) {
            showBanner(bannerContainer);
        }
    };

    public abstract void updateParamRotate(T innerContainer);

    protected abstract T attachInnerContainer(Context context);

    public abstract void updateParamInit(BaseInnerContainer bannerContainer);

    @Override
    protected void hide(boolean withAnimation) {
        // The flag is set before the animation starts, so showBanner tasks already queued see it
        // and skip.
        isClosing = true;
        viewAnimator.hide(withAnimation);
    }

    @Override
    protected void prepare(BaseInnerContainer bannerView) {
        // Undoes the GONE set by the base constructor.
        setVisibility(VISIBLE);

        Dimen screenSize = getScreenSize();
        // An Android view may have only one parent, so the banner is detached from any previous
        // one before addView.
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        addView(bannerView, screenSize.width, screenSize.height);
        // Puts the banner's top edge on the last pixel row, keeping it almost fully off screen
        // until show; with a 1920-pixel-high screen Y becomes 1919.
        bannerView.setY(screenSize.height - 1);
        // Only single-banner containers get a queued content validity report.
        if (bannerView instanceof SingleInnerContainer) {
            delayUpdateController.startUpdate(new Runnable() {
                @Override
                public void run() {
                    ((SingleInnerContainer) bannerView).reportIsContentValid();
                }
            });
        }
    }

    @Override
    protected void show(BaseInnerContainer bannerView, boolean withAnimation) {
        // Moves the banner back to the origin and then detaches it from this layout.
        bannerView.setX(0);
        bannerView.setY(0);
        removeView(bannerView);
    }


    public abstract void detachAndCleanUp();


    protected void showBanner(final BaseInnerContainer bannerView) {
        // Queued rather than run inline; the checks inside happen when the task runs, because the
        // container can be destroyed or closed between queuing and running.
        this.delayUpdateController.startUpdate(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                if (isClosing()) return;
                if (!viewAnimator.isShown()) {
                    show(bannerView, true);
                }
            }
        }, 0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((StatelessOrientationController) orientationController).onConfigurationChanged();
    }


    public boolean isClosing() {
        return isClosing;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null checks plus nulling let a second destroy call skip the controllers.
        if (delayUpdateController != null) {
            delayUpdateController.destroy();
        }
        delayUpdateController = null;
        if (delayVisibilityController != null) {
            delayVisibilityController.destroy();
        }
        delayVisibilityController = null;
    }


}
