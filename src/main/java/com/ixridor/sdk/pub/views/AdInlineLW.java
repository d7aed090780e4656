/*
 * An AdInline variant that must carry a view id. It loads its ad on construction unless an expand
 * state is stored, and drives pause and resume from window events rather than only from explicit
 * calls. Attach, detach, window visibility and the screen-off and user-present broadcasts all
 * route into onPause and onResume, and the state field deduplicates those calls. When an expand
 * finishes, onExpandFinish takes the inner container handed over by the application's ad service.
 * It either puts the container back into this view or destroys it, then loads a new ad. If the
 * size is zero at that moment, the size update is deferred to onSizeChanged.
 */
package com.ixridor.sdk.pub.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.EmptyRetainController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.util.Observable;

public class AdInlineLW extends AdInline {

    /**
     * Last lifecycle call that passed through. Starting at UNDEFINED lets the first onPause or
     * onResume run.
     */
    private WorldState state = WorldState.UNDEFINED;
    /**
     * False only after a one-part expand finished while the width or height was 0. The next
     * onSizeChanged then sends the size parameters and sets this back to true.
     */
    private boolean updatedAfterExpand = true;


    public AdInlineLW(Context context, int id) {
        super(context);
        // Set before init so that its id check passes.
        setId(id);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Constructors without an id argument depend on an id set through the xml attributes.
        if (getId() == NO_ID) {
            throw new IllegalArgumentException("For the AdView to be used in ListView, you must provide its unique ID!");
        }

        retainController = new EmptyRetainController();
        initListeners();

        // When AdActivity is not visible, a stored expand state is cleaned up before the check
        // below decides whether to load.
        if (!AdActivity.isVisible()) {
            if (Utils.isExpandState(getContext())) {
                Utils.cleanUpExpandState(getContext());
            }
        }


        if (!Utils.isExpandState(getContext())) {
            loadAd();
        }
    }

    private void initListeners() {
        refreshListener = new RefreshController.Listener() {
            @Override
            public void onUpdate(Observable observable, Object data) {
                onContractLoaded(data);
            }

            @Override
            public boolean isDebugContentShown() {
                return viewAnimator.getShown() != null;
            }

            @Override
            public void onVideoFallback() {
                isThisFallback = true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and unregistered in onDetachedFromWindow, so registrations
        // stay paired. The resume call runs only if the state is not already ON_RESUME.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenStateReceiver, filter);
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(screenStateReceiver);
        onPause();
    }

    public enum WorldState {

        UNDEFINED(-1),
        ON_RESUME(0),
        ON_PAUSE(1);

        private int value;

        WorldState(int value) {
            this.value = value;
        }

        /**
         * Maps 0 and 1 to their constants; any other code, including -1, yields UNDEFINED.
         * Example: parseType(1) is ON_PAUSE, and parseType(7) is UNDEFINED.
         */
        public static
        WorldState parseType(int value) {
            switch (value) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;
                default:
                    return UNDEFINED;
            }
        }

        public int getValue() {
            return value;
        }
    }


    @Override
    protected void onExpandFinish(AdformEnum.ExpandType type) {
        // The application object must implement AdApplicationService.ServiceListener, or this cast
        // throws ClassCastException.
        AdApplicationService.ServiceListener applicationContext = ((AdApplicationService.ServiceListener) getContext().getApplicationContext());
        SingleInnerContainer innerContainer = (SingleInnerContainer) applicationContext.getAdService().getInnerContainer();
        // The service's reference is cleared before the null check, so a container is handed over
        // at most once. With no container, the method returns without loading a new ad.
        applicationContext.getAdService().setInnerContainer(null);
        if (innerContainer == null) {
            return;
        }

        if (type == AdformEnum.ExpandType.ONE_PART) {
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);
            innerContainer.setLoaderListener(singleInnerLoaderListener);
            innerContainer.setParamListener(AdInlineLW.this);
            innerContainer.setMraidListener(mraidController);
            innerContainer.setWeakRefBaseContainer(AdInlineLW.this);
            // Inserted at index getChildCount() - 1, just below the current last child, and sized
            // to fill this view.
            addView(innerContainer, getChildCount() - 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            positionController.positionUpdate();
            innerContainer.setCurrentPosition(positionController.getCurrentPosition());
            innerContainer.setSize(new Dimen(getWidth(), getHeight()));
            innerContainer.renewDefaultByCurrentPosition();
            if (getWidth() != 0 && getHeight() != 0) {
                innerContainer.updateParams(MraidBridge2.getDefaultSettingsWithAppend(MraidBridge2.SIZE));
            } else {
                // Parameters are sent once the view gets its size
                updatedAfterExpand = false;
            }
            show(innerContainer, false);
        } else if (type == AdformEnum.ExpandType.TWO_PART) {
            // For a two-part expand the returned container is discarded. The banner still shown
            // has its state reset to UNDEFINED and its size parameters sent again.
            innerContainer.destroy();
            if (viewAnimator.getShown() != null) {
                SingleInnerContainer bannerContainer = (SingleInnerContainer) viewAnimator.getShown();
                bannerContainer.setForcedState(AdformEnum.State.UNDEFINED);
                bannerContainer.updateParams(MraidBridge2.getDefaultSettingsWithAppend(MraidBridge2.SIZE));
            }
        }

        // Both expand types end by loading a new ad, but the null-container case does not.
        loadAd();

    }

    @Override
    public void onPause() {
        // Reached from detach, window visibility and the screen-off broadcast. The state check
        // keeps repeated calls from reaching AdInline twice in a row; onResume works the same way.
        if (state == WorldState.ON_PAUSE) {
            return;
        }
        state = WorldState.ON_PAUSE;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (state == WorldState.ON_RESUME) {
            return;
        }
        this.state = WorldState.ON_RESUME;
        super.onResume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skipped entirely in layout-editor previews.
        if (isInEditMode()) return;

        // Completes a deferred one-part expand with the new size in place of the inherited
        // handling. The cast expects viewAnimator to be showing a SingleInnerContainer. Example:
        // an expand that finished at 0x0 gets Dimen(320, 50) when a 320x50 size arrives.
        if (!updatedAfterExpand) {
            updatedAfterExpand = true;
            positionController.positionUpdate();
            SingleInnerContainer container = (SingleInnerContainer) viewAnimator.getShown();
            container.setCurrentPosition(positionController.getCurrentPosition());
            container.setSize(new Dimen(w, h));
            container.renewDefaultByCurrentPosition();
            container.updateParams(MraidBridge2.getDefaultSettingsWithAppend(MraidBridge2.SIZE));
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Both INVISIBLE and GONE count as not visible and pause the ad.
        if (visibility != VISIBLE) {
            onPause();
        } else {
            onResume();
        }
    }

    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses the ad. Only ACTION_USER_PRESENT, sent after the device is
            // unlocked, resumes it, so the ad stays paused on the lock screen.
            if (intent != null
                && intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                onPause();
            } else if (intent != null
                       && intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            {
                onResume();
            }
        }
    };

}
