/*
 * Runs an interstitial ad inside AdActivity. It builds an InterstitialContainer from the web
 * bundle stored under ExpandActivityController.WEB_EXTRA and reports its click, leave, start,
 * finish and error events as broadcasts tagged with the activity's unique id. The dim overlay
 * follows the container's animations when it is enabled.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

/**
 * Controller that is responsible to manage {@link InterstitialContainer}.
 */
public class InterstitialActivityController extends BaseActivityController
{
    /**
     * Has the same key text as the expand controller's constant, so both constants read the same
     * extra.
     */
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";

    private InterstitialContainer interstitialContainer;

    public InterstitialActivityController(final Context context, final Bundle extras, final ControllerListener controllerListener)
    {
        super(context, extras, controllerListener);
        // Falls back to true, the base class default, when the extra is absent.
        dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        // The web bundle is read under the expand controller's key, so launchers must store it
        // under that key.
        interstitialContainer = new InterstitialContainer(context, new ActivityControllerListener()
        {
            @Override
            public void onAdClick()
            {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandClick()));
            }

            @Override
            public void onAdLeftApplicationEvent()
            {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandLeft()));
            }

            @Override
            public void onEndAnim()
            {
                // When disabled, the overlay was never added to the layout, so it is not touched.
                if (dimOverlayEnabled)
                {
                    fadeAnimator.hide(true);
                }
            }

            @Override
            public void onFinish(final BaseInnerContainer source, final String error)
            {
                // Closes and failures both go through resetView, which picks the command from
                // whether error is null.
                resetView(error);
            }

            @Override
            public void onStartAnim()
            {
                if (dimOverlayEnabled)
                {
                    fadeAnimator.show(true);
                }

                // Unlike the expand start, this command carries no type.
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
            }
        }, extras.getBundle(ExpandActivityController.WEB_EXTRA));
    }

    @Override
    public void destroy()
    {
        // Replaces the base destroy, which reaches the same container through getCoreContainer.
        interstitialContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer()
    {
        return interstitialContainer;
    }

    @Override
    public void resetView(final String error)
    {
        // An error is broadcast with its message, so every close sends exactly one finish or
        // error command.
        interstitialContainer.detachAndCleanUp();

        // For example, a back press passes null and sends commandFinish. A view creation failure
        // in AdActivity passes its message text and sends commandError with it.
        if (error == null)
        {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        }
        else
        {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(error)));
        }

        // Runs last, after cleanup and the broadcast.
        controllerListener.finishActivity();
    }
}
