/*
 * Reports orientation changes on pause: onPause notifies the listener when isOrientationChanging
 * says so, and onResume records the current orientation as lastOrientation.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

public class StatefullOrientationController extends AbsOrientationController implements Serializable
{

	public StatefullOrientationController(Listener listener)
	{
		this.listener = listener;
	}

	public void onPause()
	{
		if (listener != null && isOrientationChanging(listener.getContext())) {
			listener.onOrientationChange();
		}
	}

	public void onResume()
	{
		lastOrientation = getCurrentOrientation();
	}

}
