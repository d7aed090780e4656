/*
 * Runs an expand ad inside AdActivity. It reads the expand type and the dim overlay switch from
 * the extras, builds an ExpandContainer with the web bundle, and turns the container's callbacks
 * into broadcasts tagged with the activity's unique id. Start and finish broadcasts carry the
 * expand type, and any container finish goes through resetView.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.ExpandBCReceiver;

/**
 * Controller that is responsible to manage {@link ExpandContainer}.
 * As Expand ad consists of few different types, activity gets that value and provides container with it.
 */
public class ExpandActivityController extends BaseActivityController
{
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";
    public static final String EXPAND_TYPE = "EXPAND_TYPE";
    /**
     * Key of the web bundle; the interstitial and video controllers read their bundle under this
     * same key, and AdActivity reads the status bar flag from it.
     */
    public static final String WEB_EXTRA = "WEB_EXTRA";

    private AdformEnum.ExpandType expandType;
    private ExpandContainer expandContainer;

    public ExpandActivityController(final Context context, final Bundle extras, final ControllerListener controllerListener)
    {
        super(context, extras, controllerListener);
        // -1 is passed to parseType when the extra is absent.
        expandType = AdformEnum.ExpandType.parseType(extras.getInt(EXPAND_TYPE, -1));
        // Falls back to true, the base class default, when the extra is absent.
        dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        expandContainer = new ExpandContainer(context, expandType, new ActivityControllerListener()
        {
            @Override
            public void onAdClick()
            {
                // Tagged with uniqueId, which the base constructor read from
                // BUNDLE_ACTIVITY_UNIQUE_ID in the extras.
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandClick()));
            }

            @Override
            public void onAdLeftApplicationEvent()
            {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandLeft()));
            }

            @Override
            public void onEndAnim()
            {
                // When disabled, the overlay was never added to the layout by getInitializedView,
                // so it is left alone.
                if (dimOverlayEnabled)
                {
                    fadeAnimator.hide(true);
                }
            }

            @Override
            public void onFinish(final BaseInnerContainer source, final String error)
            {
                // The error text is only passed along; commandFinish carries the expand type, not
                // the message.
                resetView(error);
            }

            @Override
            public void onStartAnim()
            {
                // The overlay fades in first, and then the start is announced with the expand
                // type.
                if (dimOverlayEnabled)
                {
                    fadeAnimator.show(true);
                }

                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandStart(expandType)));
            }
        }, extras.getBundle(WEB_EXTRA));
    }

    @Override
    public void destroy()
    {
        // Replaces the base destroy, which reaches the same container through getCoreContainer.
        expandContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer()
    {
        // The base class uses this for lifecycle forwarding and to build the content view.
        return expandContainer;
    }

    @Override
    public void resetView(final String error)
    {
        // The container is cleaned up before the broadcast and finishActivity. A close and an
        // error both broadcast the finish, so the banner takes its creative back either way.
        expandContainer.detachAndCleanUp();

        controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandFinish(expandType)));

        // Runs last, after cleanup and the broadcast, so the activity closes only once the banner
        // has been told.
        controllerListener.finishActivity();
    }
}
