/*
 * Drives one interstitial overlay ad through three steps: fetch an ad contract, load the banner
 * creative for it, then show it. A contract controller and a banner controller do the work, and
 * each success callback calls loadAd again so the next step runs. The show step waits until the
 * contract controller's state is RESUMED and the show flag is set. Broadcasts about the shown ad
 * reach this class through a receiver registered in the constructor. Finish and error broadcasts
 * reset the contract and clear the flag. The host must forward onPause, onResume,
 * onSaveInstanceState and onRestoreInstanceState, and must call destroy to unregister the
 * receiver.
 */
package com.ixridor.sdk.pub;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.StatefullLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdOverlay implements Serializable {

	/**
	 * Bundle key for the serialized contract controller, written in onSaveInstanceState and read
	 * in onRestoreInstanceState.
	 */
	public static final String LOADER_INSTANCE_STATE = "ADFORM_INTERSTITIAL_LOADER_INSTANCE_STATE";
	/**
	 * Bundle key for uniqueId. It is written with putSerializable and read back with getString.
	 */
	public static final String RETAIN_UNIQUE_ID = "ADFORM_RETAIN_UNIQUE_ID";
	/**
	 * Marked transient, so Java serialization skips the context.
	 */
	private transient Context context;
	InterstitialContractLoaderController interstitialContractLoaderController;
	InterstitialBannerLoaderController interstitialBannerLoaderController;
	/**
	 * Made from Utils.generateViewId in the constructor and passed to the banner controller. The
	 * receiver listener hands it out through getUniqueId, and a restore replaces it.
	 */
	String uniqueId;
	private OverlayLoaderListener outerListener;
	private OverlayStateListener outerStateListener;
	private AdOverlayClickListener outerAdClickListener;
	/**
	 * Set when a new contract is requested and cleared on finish or error. The final branch of
	 * loadAd shows the ad only while it is true.
	 */
	boolean show = false;
	private InterstitialBCReceiver interstitialBCReceiver;
	private VideoSettings videoSettings;
	/**
	 * Contract and VAST success both call loadAd again, so the flow moves on from the step that
	 * just finished.
	 */
	InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {

		@Override
		public void onLoadSuccess(AdServingEntity contract) {
			loadAd();
		}

		@Override
		public void onVASTLoadSuccess(VASTRoot vast) {
			loadAd();
		}

		@Override
		public void onLoadFail(String errorMessage) {
			if (outerListener != null) {
				outerListener.onLoadError(errorMessage);
			}
		}

	};
	InterstitialBannerLoaderController.LoadListener loaderBannerListener = new InterstitialBannerLoaderController.LoadListener() {

		@Override
		public void onLoadSuccess() {
			// loadAd runs before the outer listener hears of success. If the state is already
			// RESUMED and show is set, the ad is shown before onLoadSuccess fires.
			loadAd();
            if (outerListener != null) {
			    outerListener.onLoadSuccess();
            }
		}

		@Override
		public void onLoadFail(String errorMessage) {
			if (outerListener != null) {
				outerListener.onLoadError(errorMessage);
			}
		}

	};
	AdOverlayClickListener adClickListener = new AdOverlayClickListener() {
		@Override
		public void onAdClick(AdOverlay ad) {
			if (outerAdClickListener != null) {
				outerAdClickListener.onAdClick(ad);
			}
		}

		@Override
		public void onAdLeftApplication(AdOverlay ad) {
			if (outerAdClickListener != null) {
				outerAdClickListener.onAdLeftApplication(ad);
			}
		}

	};

	public static AdOverlay createInstance(Context context) {
		return new AdOverlay(context);
	}

	private void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Field initializers, including the listeners declared further down, run before this body, so
	 * every listener passed here is already non-null.
	 */
	public AdOverlay(Context c) {
		context = c;
		videoSettings = new VideoSettings();
		uniqueId = String.valueOf(Utils.generateViewId());
		interstitialContractLoaderController = new InterstitialContractLoaderController(c);
		interstitialContractLoaderController.setListener(loaderContractListener);
		interstitialBannerLoaderController = new InterstitialBannerLoaderController(context,
				uniqueId, loaderBannerListener, interstitialSettingsListener);
		interstitialBCReceiver = new InterstitialBCReceiver(interstitialBCReceiverListener);
		// Registered on the caller's context; destroy unregisters it from the same context.
		c.registerReceiver(interstitialBCReceiver, new IntentFilter(
				InterstitialBCReceiver.IDENTIFIER));
	}

	public void setMasterTagId(int masterTagId) {
		interstitialContractLoaderController.setMasterTagId(masterTagId);
	}

	public void setAdClickListener(AdOverlayClickListener listener) {
		outerAdClickListener = listener;
	}

	public void destroy() {
		// A second unregister throws IllegalArgumentException, which is ignored, so destroy may be
		// called more than once.
		try {
			context.unregisterReceiver(interstitialBCReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was already unregistered
		}
	}

	public void setListener(OverlayLoaderListener listener) {
		outerListener = listener;
	}

	public void setStateListener(OverlayStateListener listener) {
		outerStateListener = listener;
	}

	public void loadAd() {
		Log.e("AdOverlay", "loadAd");
		// With no contract yet, this call starts a fresh cycle instead of loading or showing.
		if (interstitialContractLoaderController.getContractEntity() == null) {
			/*
			 * If contract = null - interstitial should not be loaded(it should
			 * be clean)
			 */
			// A new load is shown once it is ready; a close or an error clears the flag again.
			setShow(true);
			// Resetting the banner first makes the next pass load a banner for the new contract
			// rather than find the previous one loaded.
			interstitialBannerLoaderController.reset();
			interstitialContractLoaderController.load();
		} else if (!interstitialBannerLoaderController.isLoaded()) {
			/* banner loading */
			interstitialBannerLoaderController.load(interstitialContractLoaderController.getContractEntity());
		} else {

			// If the host is paused, this returns and the ad stays loaded with show still true.
			// onResume does not call loadAd, so the host must call it again to show the ad.
			StatefullLoaderController.WorldState state = interstitialContractLoaderController.getWorldState();
			if (state != StatefullLoaderController.WorldState.RESUMED) {
				return;
			}
			if (!show) {
				return;
			}

			interstitialBannerLoaderController.show();
		}

	}

	/**
	 * Both controllers get the lifecycle event, the contract one first.
	 */
	public void onPause() {
		interstitialContractLoaderController.onPause();
		interstitialBannerLoaderController.onPause();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(LOADER_INSTANCE_STATE)) {
				// Replaces the controller built in the constructor. The saved one gets the context
				// again and has loaderContractListener set on it, so callbacks reach this
				// instance.
				interstitialContractLoaderController = (InterstitialContractLoaderController) savedInstanceState
						.getSerializable(LOADER_INSTANCE_STATE);
				interstitialContractLoaderController.restoreInstance(context);
				interstitialContractLoaderController.setListener(loaderContractListener);
			}
			interstitialBannerLoaderController.onRestoreInstanceState(savedInstanceState);
			// The restored id is passed to the banner controller, so the banner and getUniqueId
			// use the id saved before.
			if (savedInstanceState.containsKey(RETAIN_UNIQUE_ID)) {
				this.uniqueId = savedInstanceState.getString(RETAIN_UNIQUE_ID, null);
				interstitialBannerLoaderController.setUniqueId(uniqueId);
			}
		}
	}

	public void onResume() {
		interstitialContractLoaderController.onResume();
		interstitialBannerLoaderController.onResume();

	}

	/**
	 * With a null bundle nothing is written here, but the banner controller is still called with
	 * null.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putSerializable(LOADER_INSTANCE_STATE, interstitialContractLoaderController);
			outState.putSerializable(RETAIN_UNIQUE_ID, uniqueId);

		}
		interstitialBannerLoaderController.onSaveInstanceState(outState);
	}

	/**
	 *
	 * @param type
	 *            Unity animation type id, converted with
	 *            {@link AdformEnum.AnimationType#parseUnityType(int)}
	 */
	public void setPresentationStyle(int type) {
		// Converts a Unity animation id to an AnimationType before passing it on.
		this.interstitialBannerLoaderController.setPresentationStyle(AdformEnum.AnimationType
				.parseUnityType(type));
	}

	public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
		// A null style is ignored, so the previous style stays.
		if (presentationStyle != null) {
			this.interstitialBannerLoaderController.setPresentationStyle(presentationStyle);
		}
	}

    /**
     * Enables or disables dimming of the background behind the overlay.
     *
     * @param enabled boolean to determine if background should be dimmed.
     */

    public void setDimOverlayEnabled(boolean enabled) {
        interstitialBannerLoaderController.setDimOverlayEnabled(enabled);
    }

	public void addKeyword(String keyword) {
		interstitialContractLoaderController.addKeyword(keyword);
	}

	/**
	 *
	 * @param keywords
	 *            list of keywords
	 */
	public void setKeywords(ArrayList<String> keywords) {
		interstitialContractLoaderController.setKeywords(keywords);
	}

	/**
	 * clear all keywords
	 */

	public void clearKeywords() {
		interstitialContractLoaderController.clearKeywords();
	}

	/**
	 *
	 * @param values
	 *            list of values
	 */
	public void setKeyValues(HashMap<String, String> values) {
		interstitialContractLoaderController.setKeyValues(values);
	}

	public void addKeyValue(String key, String value) {
		interstitialContractLoaderController.addKeyValue(key, value);
	}

	/**
	 * clear all values
	 */

	public void clearKeyValues() {
		interstitialContractLoaderController.clearKeyValues();
	}

	/**
	 *
	 * @param key
	 *            searchword key
	 * @param value
	 *            searchword value
	 */

	public void addSearchWord(String key, String value) {
		interstitialContractLoaderController.addSearchWords(key, value);
	}

	/**
	 * clear searchwords
	 */
	public void clearSearchWords() {
		interstitialContractLoaderController.clearSearchWords();
	}

	/**
	 *
	 * @param ad_tag
	 *            id of ad
	 */

	public void setAdTag(String ad_tag) {
		interstitialContractLoaderController.setAdTag(ad_tag);
	}

	/**
	 *
	 * @param isMuteOnInit
	 *            if true the video ad will be played in mute mode
	 */
	public void setMuteOnInit(boolean isMuteOnInit) {
		// Kept in videoSettings, which the banner controller reads through
		// interstitialSettingsListener.
		videoSettings.setMuteOnInit(isMuteOnInit);
	}

	/**
	 *
	 * @param isCloseOnComplete
	 *            if true the video ad will be closed when it is completely
	 *            played
	 */
	public void setCloseOnComplete(boolean isCloseOnComplete) {
		// Kept in the same videoSettings object as the mute option.
		videoSettings.setCloseOnComplete(isCloseOnComplete);
	}

	/**
	 *
	 * @param isDebug
	 *            if true debug mode is enabled
	 */

	public void setDebugMode(boolean isDebug) {
		interstitialContractLoaderController.setDebug(isDebug);
	}

	/**
	 *
	 * @param price
	 *            price passed with the ad request
	 */
	public void setPrice(Double price) {
		// A null price clears it to 0, as the ad views do.
		interstitialContractLoaderController.setPrice(price == null ? 0 : price);
	}

	public void setCustomData(HashMap<String, String> customData) {
		interstitialContractLoaderController.setCustomData(customData);
	}
	

	public HashMap<String, String> getCustomData() {
		return interstitialContractLoaderController.getCustomData();
	}

	/**
	 * Receives the show lifecycle for the ad identified by getUniqueId.
	 */
	InterstitialBCReceiver.Listener interstitialBCReceiverListener = new InterstitialBCReceiver.Listener() {

		@Override
		public void onInterstitialStart() {
			if (outerStateListener != null) {
				outerStateListener.onAdShown();
			}
		}

		// The application context must implement AdApplicationService.ServiceListener, or the cast
		// throws ClassCastException.
		@Override
		public void onInterstitialError(String errorMessage) {
			((AdApplicationService.ServiceListener) context.getApplicationContext())
					.getAdService().setInnerContainer(null);
			// After the reset, the next loadAd takes the first branch and requests a new contract.
			interstitialContractLoaderController.reset();
			setShow(false);
			if (outerListener != null) {
				outerListener.onShowError(errorMessage);
			}
		}

		@Override
		public void onInterstitialFinish() {
			((AdApplicationService.ServiceListener) context.getApplicationContext())
					.getAdService().setInnerContainer(null);
			// Same cleanup as the error path, but the state listener is told the ad closed.
			interstitialContractLoaderController.reset();
			setShow(false);
			if (outerStateListener != null) {
				outerStateListener.onAdClose();
			}

		}

		@Override
		public void onInterstitialClick() {
			// Clicks go through adClickListener, which passes them to the outer click listener
			// only when one is set.
			if (adClickListener != null) {
				adClickListener.onAdClick(AdOverlay.this);
			}
		}

		@Override
		public void onInterstitialLeft() {
			if (adClickListener != null) {
				adClickListener.onAdLeftApplication(AdOverlay.this);
			}

		}

		@Override
		public String getUniqueId() {
			return AdOverlay.this.uniqueId;
		}

	};

	public interface OverlayLoaderListener {
		void onLoadSuccess();

		void onLoadError(String errorMessage);

		void onShowError(String errorMessage);
	}

	public interface OverlayStateListener {
		void onAdShown();

		void onAdClose();
	}

	public interface AdOverlayClickListener {
		void onAdClick(AdOverlay ad);

		void onAdLeftApplication(AdOverlay ad);
	}

	/**
	 * Returns the live videoSettings object, so mute and close-on-complete values set later still
	 * reach the banner controller.
	 */
	private final InterstitialNativeLoaderController.InterstitialSettingsListener interstitialSettingsListener = new InterstitialNativeLoaderController.InterstitialSettingsListener() {
		@Override
		public VideoSettings getVideoSettings(){
			return AdOverlay.this.videoSettings;
		}
	};
}
