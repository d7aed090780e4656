package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.FadeAnimator;
import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;

/**
 * Controller which purpose is to divide activity controlling logic from
 * activity itself.
 */
public abstract class BaseActivityController
{
    /**
     * Extras key for the id that each controller sends with its broadcasts and gives to its
     * GeneralActivityReceiver.
     */
    public static final String BUNDLE_ACTIVITY_UNIQUE_ID = "BUNDLE_ACTIVITY_UNIQUE_ID";

    /**
     * This describes what type of activity container should be initialized inside activity.
     */
    public enum Type
    {
        /**
         * The int values are passed through Intent extras, and parseType must map the same numbers
         * back. For example, 2 becomes INTERSTITIAL, and any unmapped value becomes UNKNOWN.
         */
        UNKNOWN(-1), EXPAND(0), RESIZE(1), INTERSTITIAL(2), VIDEO(3);

        private int value;

        Type(final int value) {this.value = value;}

        public static Type parseType(final int typeValue)
        {
            switch (typeValue)
            {
                case 0: return EXPAND;
                case 1: return RESIZE;
                case 2: return INTERSTITIAL;
                case 3: return VIDEO;
                default: return UNKNOWN;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * AdActivity uses this interface of controller to intercept banner actions.
     */
    public interface ControllerListener
    {
        void finishActivity();

        void sendControllerBroadcast(Intent intent);
    }

    public interface ActivityCreationInterface
    {
        /**
         * Fill the {@link Intent} of the AdActivity that will be launched with additional information.
         */
        Intent fillIntentData(Intent intent);

        /**
         * Get type of controller this interface provides {@link Intent}'s data for.
         */
        Type getControllerType();
    }

    private GeneralActivityReceiver generalActivityReceiver;

    /**
     * Banner will have all elements put inside of this container and one will be added to the activity.
     */
    protected RelativeLayout baseContainer;

    /**
     * Subclasses may change this in their constructors, before getInitializedView reads it.
     * Callbacks also read it each time they run.
     */
    protected boolean dimOverlayEnabled = true;
    protected Bundle extras;
    protected String uniqueId;
    protected ControllerListener controllerListener;
    protected Context context;
    protected FadeAnimator fadeAnimator;

    /**
     * extras must not be null. If the unique id is missing, uniqueId is left null.
     */
    protected BaseActivityController(final Context context, final Bundle extras, final ControllerListener controllerListener)
    {
        this.extras = extras;
        uniqueId = extras.getString(BaseActivityController.BUNDLE_ACTIVITY_UNIQUE_ID);
        this.controllerListener = controllerListener;
        this.context = context;
        fadeAnimator = new FadeAnimator(context);
    }

    /**
     * Release resources that were requested by controller.
     */
    public void destroy()
    {
        // Subclasses override this with their own container, which is the same object
        // getCoreContainer returns.
        getCoreContainer().destroy();
    }

    /**
     * Get full view that should be set as the content view of the activity.
     */
    public final View getInitializedView()
    {
        // Builds a new container on each call, so it should be called once per activity.
        baseContainer = new RelativeLayout(context);
        baseContainer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                // Prevent touches below this view (this will be whole fullscreen) to pass to caller views
                return true;
            }
        });

        // Dim overlay is placed beneath the core container
        if (dimOverlayEnabled)
        {
            baseContainer.addView(fadeAnimator, 0);
        }

        baseContainer.addView(getCoreContainer());
        return baseContainer;
    }

    /**
     * @return unique id of the activity.
     */
    public String getUniqueId()
    {
        return uniqueId;
    }

    /**
     * Should be called from calling activity to initiate changes when configuration has changed.
     */
    public void onConfigurationChanged(final Configuration configuration)
    {
        // The container is updated first, and only then does the shared fade overlay react to the
        // rotation.
        getCoreContainer().onConfigurationChanged(configuration);

        // Shared behaviour for all new activities, that happens on rotation
        fadeAnimator.onRotate();
    }

    /**
     * Should be called from calling activity to do necessary actions when it has gone through onPause() state.
     */
    public void onPause()
    {
        // Must pair with the registration in onResume. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(generalActivityReceiver);
        getCoreContainer().onPause();
    }

    /**
     * Should be called from calling activity do necessary actions when it has gone through onResume() state.
     */
    public void onResume()
    {
        // A new receiver is created on every resume, because onPause drops the previous one.
        generalActivityReceiver = new GeneralActivityReceiver(new GeneralActivityReceiver.GeneralActivityBCListener()
        {
            @Override
            public String getUniqueId()
            {
                return BaseActivityController.this.uniqueId;
            }
        });
        // This action string must match the one senders use to reach the receiver.
        final IntentFilter intentFilter = new IntentFilter("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER");
        context.registerReceiver(generalActivityReceiver, intentFilter);

        getCoreContainer().onResume();
    }

    /**
     * @return Main container, that will be shown in the activity.
     */
    public abstract ActivityContainer getCoreContainer();

    /**
     * Finish activity, clean all resources and inform.
     *
     * @param error - description if this was an error.
     */
    public abstract void resetView(String error);
}
