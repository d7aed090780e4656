/*
 * Reports orientation changes on configuration change, notifying the listener when
 * isOrientationChanging says so and only then refreshing lastOrientation.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

public class StatelessOrientationController extends AbsOrientationController implements Serializable
{

	public StatelessOrientationController(Listener listener)
	{
		this.listener = listener;
	}

	public void onConfigurationChanged()
	{
		if (listener != null && isOrientationChanging(listener.getContext())) {

			listener.onOrientationChange();
		}

		lastOrientation = getCurrentOrientation();
	}

}
