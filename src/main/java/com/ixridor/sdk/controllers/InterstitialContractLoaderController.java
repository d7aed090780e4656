/*
 * Loads an interstitial contract and hands it to a LoadListener as either an AdServingEntity or a
 * VASTRoot, fetching it through an AdLoadService normally or building it from the debug ad tag in
 * onDebugLoad. Targeting data (master tag, fallback tag, price, keywords, key-values, search
 * words, custom data) lives in fields and reaches the load service through a ParamListener built
 * here. That listener always reports an interstitial placement and a 1x1 size. restoreInstance,
 * run by the constructor, creates any missing listeners and a new AdLoadService and wires them
 * together, so onLoad needs it to have run first. A contract received once is cached and returned
 * by later loads until reset clears it.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Controller for loading interstitial banner contracts from Adform ad server
 * 
 */

public class InterstitialContractLoaderController extends StatefullLoaderController {

	/**
	 * Cached result; while it is non-null onLoad answers from it instead of calling the service,
	 * and reset, which also runs on every service failure, sets it back to null.
	 */
	private ContractEntity contractEntity;
	transient AdLoadService contractLoadService;
	/**
	 * Transient, so it is null after Java deserialization; restoreInstance recreates this and
	 * paramListener when they are null.
	 */
	transient AdLoadService.Listener serviceListener = createServiceListener();
	transient AbsLoaderController.ParamListener paramListener = createParamListener();
	transient LoadListener loadListener;

	/**
	 * -1 means unset; onDebugLoad refuses to load and calls reset while it is still -1.
	 */
	private int masterTagId = -1;
	private int fallbackMasterTag = -1;

	private double price;

	/**
	 * Set true when a request starts and false in both service callbacks; the cached path in
	 * onLoad leaves it unchanged.
	 */
	private boolean isLoading = false;

	private ArrayList<String> keywords = new ArrayList<String>();
	/**
	 * A MultiValueMap keeps every value put under a key, so a second put with the same key adds a
	 * value instead of replacing the first.
	 */
	private MultiValueMap keyValues = MultiValueMap
			.decorate(new HashMap<String, String>());
	private MultiValueMap searchWords = MultiValueMap
			.decorate(new HashMap<String, String>());

	private HashMap<String, String> customData;
	/**
	 * Kept only so onPause can cancel a debug VAST fetch that is still running.
	 */
	private RawNetworkTask vastTask;

	/**
	 * Each getter reads the current field, so changes to targeting made after restoreInstance
	 * reach the next load without rewiring.
	 */
	private AbsLoaderController.ParamListener createParamListener() {
		return new AbsLoaderController.ParamListener() {

			@Override
			public int getMasterTagId() {
				return masterTagId;
			}

			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public ArrayList<String> getKeywords() {
				return keywords;
			}

			@Override
			public AdformEnum.PlacementType getPlacementType() {
				return AdformEnum.PlacementType.INTERSTITIAL;
			}

			@Override
			public Location getLocation() {
				return LocationController.getInstance(getContext())
						.getLastLocation();
			}

			@Override
			public HashMap<String, String> getCustomData() {
				return customData;
			}

			@Override
			public double getPrice() {
				return price;
			}

			@Override
			public int getFallbackMasterTagId() {
				return fallbackMasterTag;
			}

			@Override
			public MultiValueMap getKeyValues() {
				return keyValues;
			}

			@Override
			public MultiValueMap getSearchWords() {
				return searchWords;
			}

			@Override
			public boolean isThisFallback() {
				return false;
			}

			@Override
			public AdSize[] getSupportedAdSizes() {
				return null;
			}

			@Override
			public boolean isEnableAdditionalDimensions() {
				return false;
			}

			@Override
			public AdSize getAdSize() {
				return new AdSize(1, 1);
			}

		};
	}

	/**
	 * On success the contract is cached and passed on by type: anything that is not an
	 * AdServingEntity is cast to VASTRoot.
	 */
	private AdLoadService.Listener createServiceListener() {
		return new AdLoadService.Listener() {
			@Override
			public void onLoadSuccess(ContractEntity contract) {
				isLoading = false;
				contractEntity = contract;
				if (loadListener != null) {
					// Contract decision
					if (contractEntity instanceof AdServingEntity) {
						loadListener
								.onLoadSuccess((AdServingEntity) contractEntity);
					} else {
						loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
					}
				}
			}

			@Override
			public void onLoadFail(String reason) {
				isLoading = false;
				Log.debugError("Error: " + reason);
				// Clears the cached contract and inLoad before the listener runs, so the next load
				// starts a fresh request.
				reset();
				if (loadListener != null) {
					loadListener.onLoadFail(reason);
				}
			}
		};
	}

	/**
	 * Listener used for loading contract from Adform ad server
	 *
	 */
	public interface LoadListener {
		void onLoadSuccess(AdServingEntity contract);

		void onVASTLoadSuccess(VASTRoot contract);

		/**
		 * Callback for handling errors during load
		 *
		 * @param reason
		 *            String object describing reason of error
		 */
		void onLoadFail(String reason);
	}

	public InterstitialContractLoaderController(Context context) {
		super(context);
		restoreInstance(context);
	}

	/**
	 * Add key to search by key-value
	 *
     */
	public void addKeyValue(String key, String value) {
		// A null or empty key is ignored, while a null or empty value is stored.
		if (TextUtils.isEmpty(key))
			return;

		keyValues.put(key, value);
	}

	/**
	 * Add keyword to search by keywords
	 */
	public void addKeyword(String keyword) {
		if (keywords == null) {
			keywords = new ArrayList<String>();
		}

		// The list is created first, so even an ignored empty keyword leaves a non-null list
		// behind.
		if (TextUtils.isEmpty(keyword))
			return;

		keywords.add(keyword);
	}

	/**
	 * Add search word to search by searchWord
	 */
	public void addSearchWords(String key, String searchWord) {
		if (TextUtils.isEmpty(key))
			return;

		searchWords.put(key, searchWord);
	}

	/**
	 * Clear all saved key-values
	 */
	public void clearKeyValues() {
		if (keyValues == null)
			return;

		keyValues.clear();
	}

	/**
	 * Clear all keywords
	 */
	public void clearKeywords() {
		if (keywords == null)
			return;

		keywords.clear();
	}

	/**
	 * Clear all search words
	 */
	public void clearSearchWords() {
		if (searchWords == null)
			return;

		searchWords.clear();
	}

	/**
	 * After load you can get {@link ContractEntity} using this method
	 * 
	 * @return {@link ContractEntity}
	 */

	public ContractEntity getContractEntity() {
		return contractEntity;
	}

	public HashMap<String, String> getCustomData() {
		return customData;
	}

	/**
	 * Return {@link LoadListener} specified in current LoaderController
	 * 
	 * @return {@link LoadListener}
	 */
	public LoadListener getListener() {
		return loadListener;
	}

	@Override
	protected void onDebugLoad() {
		if (masterTagId == -1) {
			Log.e("No masterTagId set!");
			reset();
		} else {
			isLoading = true;
			// Debug sources in order: no ad tag gives a contract built from the master tag; inline
			// VAST XML is parsed in place; any other non-URL text becomes tag content; a URL is
			// fetched as VAST. Results go through the service listener, as in the normal load path.
			if (TextUtils.isEmpty(adTag)) {
				// paramListener returns the masterTagId field, which the check above has already
				// found to be set.
				contractEntity = Utils.formDebugAdServing(paramListener
						.getMasterTagId());
				serviceListener.onLoadSuccess(contractEntity);
			} else {
				if (CoreUtils.isValidUrl(adTag) == false) {
					if (CoreUtils.isVast(adTag)) {
						XmlParser<VASTRoot> parser = new XmlParser<VASTRoot>(
								VASTRoot.class);
						try {
							VASTRoot root = parser.parse(XmlParser
									.wrapStringAsInputStream(adTag));
							contractEntity = root;
							serviceListener.onLoadSuccess(root);
						} catch (IOException e) {
							Log.debugError("Error parsing debug content!");
							serviceListener.onLoadFail("Error parsing debug content!");
						} catch (XmlPullParserException e) {
							Log.debugError("Error parsing debug content!");
							serviceListener.onLoadFail("Error parsing debug content!");
						}
					} else {
						// Any text that is neither a URL nor VAST becomes the tag content of an ad
						// entity, with null for the other constructor arguments.
						AdEntity adEntity = new AdEntity();
						adEntity.setTagDataEntity(new TagDataEntity(null,
								adTag));
						contractEntity = new AdServingEntity(null, adEntity);
						serviceListener.onLoadSuccess(contractEntity);
					}
				} else {
					// Asynchronous fetch whose success and error both go through serviceListener,
					// so isLoading and reset behave as in a normal load.
					vastTask = VastTaskHelper.loadVASTUsingUrl(adTag,
							new SuccessListener<VASTRoot>() {
								@Override
								public void onSuccess(NetworkTask task,
										NetworkResponse<VASTRoot> response) {
									contractEntity = response.getEntity();
									serviceListener.onLoadSuccess(response
											.getEntity());
								}
							}, new ErrorListener() {
								@Override
								public void onError(NetworkTask task,
										NetworkError error) {
									Log.debugError("Error getting VAST content by URL!");
									serviceListener.onLoadFail("Error getting VAST content by URL!");
								}
							});
				}
			}
		}
	}

	@Override
	protected void onLoad() {
		// A service request is made only when nothing is cached; otherwise the cached contract is
		// delivered at once, within this call.
		if (contractEntity == null) {
			isLoading = true;
			contractLoadService.load();
		} else {
			if (loadListener != null) {
				// Contract decision
				if (contractEntity instanceof AdServingEntity) {
					loadListener.onLoadSuccess((AdServingEntity) contractEntity);
				} else {
					loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (vastTask != null) {
			// vastTask is not cleared after cancelling, so every later pause cancels the same task
			// again.
			vastTask.cancel(true);
		}
	}

	/**
	 * Reset and clear controller from all data
	 * 
	 */
	public void reset() {
		// Targeting data and the listener are kept; only the cached contract and the superclass
		// flag are cleared.
		inLoad = false;
		contractEntity = null;
	}

	public void restoreInstance(Context context) {
		inLoad = false;
		this.context = context;
		if (paramListener == null) {
			paramListener = createParamListener();
		}
		if (contractParameterListener == null) {
			contractParameterListener = createContractParameterListener();
		}
		if (serviceListener == null) {
			serviceListener = createServiceListener();
		}

		// The listeners are created before this point because the new service is wired with them.
		// Each call makes a new service and drops the previous one.
		contractLoadService = new AdLoadService();
		contractLoadService.setContractParameterListener(contractParameterListener);
		contractLoadService.setListener(serviceListener);
		contractLoadService.setParamListener(paramListener);
		// The same paramListener is also given to the superclass, so both use one view of the
		// targeting fields.
		this.setParamListener(paramListener);
	}

	/**
	 * Set for controller additional custom data
	 * 
	 * 
	 */
	public void setCustomData(HashMap<String, String> customData) {
		// Stored by reference and may be null; it is returned as is by getCustomData and by
		// paramListener.
		this.customData = customData;
	}

	/**
	 * Set key-values for controller
	 * 
	 * 
	 */
	@Deprecated
	public void setKeyValues(HashMap<String, String> keyValues) {
		// A null map is ignored; otherwise all existing key-values are removed and each entry adds
		// one value.
		if (keyValues == null)
			return;
		this.keyValues.clear();
		this.keyValues.putAll(keyValues);
	}

	/**
	 * Set keywords for controller
	 * 
	 * 
	 */
	public void setKeywords(ArrayList<String> keywords) {
		if (keywords == null)
			return;
		// Keeps the caller's list itself, so later addKeyword calls also change that list.
		this.keywords = keywords;
	}

	/**
	 * Set listener for controller after loading content.
	 * 
	 * 
	 */
	public void setListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Set master tag id for controller.
	 * 
	 * 
	 */
	public void setMasterTagId(int masterTagId) {
		this.masterTagId = masterTagId;
	}

	/**
	 * Set price for controller.
	 * 
	 * 
	 */
	public void setPrice(double price) {
		this.price = price;
	}
}
