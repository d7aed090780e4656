/*
 * Tracks the device's last known location through one shared controller built around the system
 * LocationManager. setEnabled switches tracking; onResume, which does nothing until enabled is
 * true, picks the best enabled provider for fine, low-power fixes and registers the listener,
 * which stores each new fix in lastLocation. onPause unregisters the listener and clears the
 * stored fix.
 */
package com.ixridor.sdk.network.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixridor.sdk.network.utils.Log;

public class LocationController {

	/**
	 * getInstance creates this on first call; destroyInstance stops its updates and drops it.
	 */
	private static LocationController instance;

	public static void destroyInstance() {
		if (instance != null) {
			instance.onPause();
		}
		instance = null;
	}

	public static LocationController getInstance(Context context) {
		if (instance == null) {
			instance = new LocationController(context);
		}

		return instance;
	}

	/**
	 * Never creates an instance, unlike getInstance, so callers without a Context must handle the
	 * exception.
	 */
	public static LocationController getInstanceOrThrow() throws IllegalAccessException {
		if (instance == null) {
			throw new IllegalAccessException("Location Controller is not initialized");
		}

		return instance;
	}

	public static LocationController newInstance(Context context) {
		// Stopping the old instance first removes its listener from the LocationManager before it
		// is replaced.
		destroyInstance();
		instance = new LocationController(context);
		return instance;
	}

	boolean enabled = false;
	boolean isUpdating = false;

	private Location lastLocation;

	private final LocationManager locationManager;

	/**
	 * Keeps only the newest fix; the provider callbacks do nothing.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.debugError(location.toString());
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	LocationController(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	LocationController(LocationManager manager) {
		this.locationManager = manager;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * lastLocation is cleared only when updates were running.
	 */
	public void onPause() {
		if (isUpdating) {
			isUpdating = false;
			locationManager.removeUpdates(locationListener);
			lastLocation = null;
		}
	}

	public void onResume() {
		if (!enabled) {
			return;
		}

		if (!isUpdating) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// Passing true limits the choice to enabled providers; on null, isUpdating stays false
			// so a later onResume tries again.
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				// Minimum interval 30 * 60 * 1000 = 1,800,000 ms (30 minutes), with no minimum
				// distance.
				locationManager.requestLocationUpdates(provider, 30 * 60 * 1000L, 0.0F, locationListener);
				isUpdating = true;
			} else {
				Log.e("Error initializing LocationManager provider. Have you added required permissions?");
			}
		}
	}

	/**
	 * The flag is set before onResume runs because onResume returns early while enabled is false.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;

		if (enable) {
			onResume();
		} else {
			onPause();
		}
	}
}
