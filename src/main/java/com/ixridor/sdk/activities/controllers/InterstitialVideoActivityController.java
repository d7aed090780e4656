/*
 * Runs a video interstitial inside AdActivity with a VideoActivityContainer, reusing the
 * interstitial broadcast commands tagged with the activity's unique id. It reads no dim overlay
 * extra, so the overlay stays at the base default of true and fades with the container's
 * animations.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.VideoActivityContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

public class InterstitialVideoActivityController extends BaseActivityController
{

    private VideoActivityContainer videoActivityContainer;

    public InterstitialVideoActivityController(final Context context, final Bundle extras, final ControllerListener controllerListener)
    {
        super(context, extras, controllerListener);

        // The web bundle is read under ExpandActivityController.WEB_EXTRA, the same key the other
        // controllers use.
        videoActivityContainer = new VideoActivityContainer(context, new ActivityControllerListener()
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
                // The flag is never changed in this class, so this check sees the base default of
                // true.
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

                // The same start command as the plain interstitial, so a receiver cannot tell the
                // two apart by this command alone.
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
            }
        }, extras.getBundle(ExpandActivityController.WEB_EXTRA));
    }

    @Override
    public void destroy()
    {
        // Replaces the base destroy, which reaches the same container through getCoreContainer.
        videoActivityContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer()
    {
        return videoActivityContainer;
    }

    @Override
    public void resetView(final String error)
    {
        // The container is cleaned up before anything is broadcast.
        videoActivityContainer.detachAndCleanUp();

        // A null error means a normal close and sends a finish; any message is sent as an error
        // command instead.
        if (error == null)
        {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        }
        else
        {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(error)));
        }

        // Runs last, after cleanup and the single broadcast.
        controllerListener.finishActivity();
    }
}
