package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

/**
 * Controller which used when you need load and show internal Adform banner
 *
 */
public class InterstitialBannerLoaderController {

	/**
	 * Key name for saving this controller's state in a Bundle.
	 */
	public static final String RETAIN_INSTANCE_STATE = "ADFORM_INTERSTITIAL_RETAIN_INSTANCE_STATE";
	
	transient InterstitialNativeLoaderController interstitialNativeLoaderController;
	transient InterstitialMediationLoader interstitialMediationLoader;
	private transient LoadListener loadListener;

	private transient Context context;
	private boolean isLoading = false;
	InnerStateListener innerStateListener = new InnerStateListener() {

		@Override
		public void onClose() {
			// Broadcasts are addressed by the native controller's unique id, so setUniqueId()
			// changes which receiver gets finish and start.
			context.sendBroadcast(AbstractBCReceiver.create(
					interstitialNativeLoaderController.getUniqueId(), InterstitialBCReceiver.commandFinish()));
		}

		@Override
		public void onOpen() {
			context.sendBroadcast(AbstractBCReceiver.create(
					interstitialNativeLoaderController.getUniqueId(), InterstitialBCReceiver.commandStart()));
		}
	};
	MediationLoadListener mediationLoadListener = new MediationLoadListener() {
		@Override
		public void onLoadComplete(Object mediatedObject) {
			// Cleared before notifying, so a listener that calls show() from this callback gets
			// through the isLoading check.
			isLoading = false;
			if (loadListener!=null){
				loadListener.onLoadSuccess();
			}
		}

		@Override
		public void onLoadFailed(String description) {
			isLoading = false;
			if (loadListener!=null){
				loadListener.onLoadFail(description);
			}
		}
	};

	public interface LoadListener {
		public void onLoadSuccess();

		public void onLoadFail(String reason);
	}

	InterstitialNativeLoaderController.Listener nativeLoaderListener = new InterstitialNativeLoaderController.Listener() {

		@Override
		public void onBannerLoadFinish(BaseInnerContainer container) {
			// Cleared before notifying so show() can be called from onLoadSuccess.
			isLoading = false;
			if (loadListener != null) {
				loadListener.onLoadSuccess();
			}
		}

		@Override
		public void onBannerLoadFail(String reason) {
			// Cleared before notifying so the listener can retry load() from onLoadFail.
			isLoading = false;
			if (loadListener != null) {
				loadListener.onLoadFail(reason);
			}
		}
	};

	public void onPause() {

	}

	public void onResume() {

	}

	public void onRestoreInstanceState(Bundle bundle){}

	public void onSaveInstanceState(Bundle bundle) {

	}

	public InterstitialBannerLoaderController(Context context, String uniqueId, LoadListener loadListener,
											  InterstitialNativeLoaderController.InterstitialSettingsListener parameterListener) {
		this.context = context;
		this.loadListener = loadListener;
		// Created once here. Every other method assumes this field is non-null.
		interstitialNativeLoaderController = new InterstitialNativeLoaderController(context, uniqueId, parameterListener);
		interstitialNativeLoaderController.setListener(nativeLoaderListener);
	}

	/**
	 *
	 * Check if current Controller is loaded
	 *
	 * @return true - if controller loaded and ready to showing, false if not
	 */
	public boolean isLoaded() {
		// Counts as loaded as soon as a mediation loader is assigned, even before it reports
		// completion, or once the native controller holds a banner or video container.
		return interstitialMediationLoader != null || interstitialNativeLoaderController.getInnerContainer() != null
				|| interstitialNativeLoaderController.getVideoInnerContainer() != null;
	}

	/**
	 *
	 * Load Adform banner using contract
	 *
	 * @param contractEntity
	 *            {@link ContractEntity}
	 */
	public void load(ContractEntity contractEntity) {
		// Further loads are ignored once something is loaded or while a load runs. Call reset()
		// before loading a different contract.
		if (isLoaded())
			return;
		if (isLoading)
			return;
		// Cleared only by the load callbacks below.
		isLoading = true;
		interstitialNativeLoaderController.load(contractEntity);
	}

	/**
	 *
	 * Destroy all loads.
	 *
	 */

	public void reset() {
		// Resets the native side, then drops the mediation loader, so isLoaded() depends only on
		// native state afterwards. isLoading is left as it is.
		interstitialNativeLoaderController.reset();

		if (interstitialMediationLoader!=null){
			interstitialMediationLoader.destroy();
		}
		interstitialMediationLoader = null;
	}

	/**
	 *
	 * Enable/Disable dim overlay for Interstitial ads
	 *
	 * @param dimOverlayEnabled
	 *            Enable/Disable dim overlay for Interstitial ads
	 */

	public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
		interstitialNativeLoaderController.setDimOverlayEnabled(dimOverlayEnabled);
	}

	/**
	 *
	 * Specifies custom View animation while showing InterstitialBanner
	 *
	 * @param animationType
	 *            {@link com.ixridor.sdk.network.entities.AdformEnum.AnimationType}
	 */

	public void setPresentationStyle(
			AdformEnum.AnimationType animationType) {
		interstitialNativeLoaderController.setPresentationStyle(animationType);
	}

	/**
	 *
	 * Set unique id ({@link AbstractBCReceiver#create AbstractBCReceiver.create}).
	 * Used for showing interstitial
	 *
	 * @param uniqueId
	 *            Unique ID
	 */

	public void setUniqueId(String uniqueId) {
		interstitialNativeLoaderController.setUniqueId(uniqueId);
	}

	/**
	 *
	 * Start Show Interstitial Banner allocated in current controller Invoke
	 * only after loading
	 *
	 * @see #load
	 * @see #isLoaded
	 * @see #isLoading
	 *
	 */

	public void show() {
		// Silently does nothing unless loaded and no load is in progress.
		if (isLoaded()==false)
			return;
		if (isLoading)
			return;
		interstitialNativeLoaderController.show();
	}

	/**
	 * Checks if loading is in progress to avoid multiple calling
     * @return true if Loading in progress
     */
	public boolean isLoading() {
		return isLoading;
	}
}
