/*
 * Gates ad loading on a lifecycle state: load only does work while the state is RESUMED, sending
 * debug or tag-based requests to onDebugLoad and other requests to onLoad once a device id is
 * available. onResume refreshes the advertising id before marking the state RESUMED.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

public abstract class StatefullLoaderController extends AbsLoaderController implements Serializable
{
	/**
	 * Transient, so setContext must be called after deserialization before onResume uses it.
	 */
	protected transient Context context;

	WorldState worldState = WorldState.UNINITIALIZED;

	protected StatefullLoaderController(Context context)
	{
		super(context);
		this.context = context;
	}

	public WorldState getWorldState()
	{
		return worldState;
	}

	@Override
	public void load()
	{
		// inLoad is set even when nothing is loaded, e.g. while paused or while the device id is
		// still missing.
		inLoad = true;
		if (worldState == WorldState.RESUMED) {
			if (debug || !TextUtils.isEmpty(adTag)) {
				onDebugLoad();
			}
			else if (deviceId != null || isDeviceIdReady) {
				onLoad();
			}
		}
	}

	public void onPause()
	{
		worldState = WorldState.PAUSED;
	}

	public void onResume()
	{
		reloadAdvertisingId(context);
		worldState = WorldState.RESUMED;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public static enum WorldState
	{
		UNINITIALIZED(-1),
		RESUMED(0),
		PAUSED(1);

		private int value;

		WorldState(int value)
		{
			this.value = value;
		}

		/**
		 * Any value other than 0 or 1, including -1, maps to UNINITIALIZED.
		 */
		public static WorldState parseType(int value)
		{
			switch (value) {
				case 0:
					return RESUMED;

				case 1:
					return PAUSED;

				default:
					return UNINITIALIZED;
			}
		}

		public int getValue()
		{
			return value;
		}
	}
}
