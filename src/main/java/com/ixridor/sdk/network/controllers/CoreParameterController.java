/*
 * Holds the parameters of an ad request: price, tag ids, sizes, debug settings, custom data, and
 * three collections of targeting strings (keywords, key-value pairs and search words). Strings
 * entering those collections through the add and set methods pass through trimStringByLength,
 * which cuts each to 200 characters and logs a warning. Key-value pairs and search words live in
 * MultiValueMaps, so one key can hold several values. The getters hand back the live collections,
 * so changes made through them skip trimming.
 */
package com.ixridor.sdk.network.controllers;

import android.text.TextUtils;

import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class CoreParameterController implements Serializable {
	/**
	 * Upper bound in characters for each trimmed key, value and keyword.
	 */
	private static final int	MAX_VALUE_LENGTH = 200;

	protected double				price;
	protected String					debugContent;
	protected String					adTag;
	protected HashMap<String, String> customData;
	/**
	 * Both tag ids stay at -1 until a setter gives them a value.
	 */
	protected int						masterTagId = -1;
	protected int						fallbackMasterTagId = -1;

	protected boolean					debug = false;
	protected AdSize					contractAdSize = null;
	protected AdSize					adSize = null;
	protected AdSize[]				adSupportedSizes = null;
	protected ArrayList<String>	keywords = new ArrayList<>();
	/**
	 * A decorated map collects each put value into a per-key collection instead of replacing the
	 * earlier one, so addKeyValue("a","1") then addKeyValue("a","2") keeps both values under "a".
	 */
	protected MultiValueMap			keyValues = MultiValueMap.decorate(new HashMap());
	protected MultiValueMap			searchWords = MultiValueMap.decorate(new HashMap());
	protected boolean					enableAdditionalDimensions;

	private int						requestTimeOut;

	/**
	 * Builds a new list of trimmed items in the same order; null elements stay null, and the input
	 * list is not changed.
	 */
	private ArrayList<String> trimArrayList(ArrayList<String> list) {
		if (list == null) {
			return null;
		}

		ArrayList<String> newList = new ArrayList<>();

		for (String item : list) {
			newList.add(trimStringByLength(item));
		}

		return newList;
	}

	/**
	 * Copies into a LinkedHashMap so the trimmed entries keep the source map's iteration order; if
	 * two keys become equal after trimming, the later entry overwrites the earlier one.
	 */
	private HashMap<String, String> trimHashMap(HashMap<String, String> map) {
		if (map == null) {
			return null;
		}

		LinkedHashMap<String, String> newMap = new LinkedHashMap<>();

		Set<Map.Entry<String, String>> entries = map.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			newMap.put(trimStringByLength(entry.getKey()), trimStringByLength(entry.getValue()));
		}

		return newMap;
	}

	private String trimStringByLength(String str) {
		if (str == null) {
			return null;
		}

		// Example: a 250-character string becomes its first 200 characters, and the warning shows
		// the first 30 of those; strings of 200 characters or fewer are returned unchanged.
		if (str.length() > MAX_VALUE_LENGTH) {
			str = str.substring(0, Math.min(str.length(), MAX_VALUE_LENGTH));
			Log.w("String:" + str.substring(0, 30) + "... exceeds maximum length:" + MAX_VALUE_LENGTH +
					", trimmed to: " + str);
		}

		return str;
	}

	/**
	 * Null or empty keys are ignored; a null value passes through trimming as null and is stored.
	 */
	public void addKeyValue(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		keyValues.put(trimStringByLength(key), trimStringByLength(value));
	}

	public void addKeyword(String newKeyword) {
		if (TextUtils.isEmpty(newKeyword)) {
			return;
		}

		keywords.add(trimStringByLength(newKeyword));
	}

	public void addSearchWord(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		searchWords.put(trimStringByLength(key), trimStringByLength(value));
	}

	public void clearKeyValues() {
		keyValues.clear();
	}

	public void clearKeywords() {
		keywords.clear();
	}

	public void clearSearchWords() {
		searchWords.clear();
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public AdSize[] getAdSupportedSizes() {
		return adSupportedSizes;
	}

	public String getAdTag() {
		return adTag;
	}

	public AdSize getContractAdSize() {
		return contractAdSize;
	}

	public HashMap<String, String> getCustomData() {
		return customData;
	}

	public String getDebugContent() {
		return debugContent;
	}

	public int getFallbackMasterTagId() {
		return fallbackMasterTagId;
	}

	public MultiValueMap getKeyValues() {
		return keyValues;
	}

	public ArrayList<String> getKeywords() {
		return keywords;
	}

	public int getMasterTagId() {
		return masterTagId;
	}

	public double getPrice() {
		return price;
	}

	public int getRequestTimeOut() {
		return requestTimeOut;
	}

	public MultiValueMap getSearchWords() {
		return searchWords;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isEnableAdditionalDimensions() {
		return enableAdditionalDimensions;
	}

	/**
	 * The key is trimmed the same way as in addKeyValue so that a key longer than 200 characters
	 * still matches its stored form.
	 */
	public void removeKeyValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		keyValues.remove(trimStringByLength(key));
	}

	/**
	 * Set the adSize
	 *
	 * @param adSize
	 *          the new adSize
	 */
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public void setContractAdSize(AdSize contractAdSize) {
		this.contractAdSize = contractAdSize;
	}

	public void setCustomData(HashMap<String, String> customData) {
		this.customData = customData;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDebugContent(String debugContent) {
		this.debugContent = debugContent;
	}

	public void setEnableAdditionalDimensions(boolean enabled) {
		this.enableAdditionalDimensions = enabled;
	}

	/**
	 * Set fallback master tag id
	 *
	 * @param tagId master tag id
	 */
	public void setFallbackMasterTagId(int tagId) {
		this.fallbackMasterTagId = tagId;
	}

	@Deprecated
	public void setKeyValues(HashMap<String, String> keyValues) {
		if (keyValues == null) {
			return;
		}

		// Replaces all existing pairs; a null map leaves the current ones in place, and each
		// trimmed value is added under its trimmed key.
		this.keyValues.clear();
		this.keyValues.putAll(trimHashMap(keyValues));
	}

	public void setKeywords(ArrayList<String> keywords) {
		if (keywords == null) {
			return;
		}

		// Stores a trimmed copy rather than the caller's list; unlike addKeyword, empty strings
		// are kept, and a null list leaves the current keywords untouched.
		this.keywords = trimArrayList(keywords);
	}

	public void setMasterTagId(int tagId) {
		this.masterTagId = tagId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRequestTimeOut(int requestTimeOut) {
	}

	/** Set additional sizes that this banner supports */
	public void setSupportedAdSizes(AdSize... adSizes) {
		adSupportedSizes = adSizes;
	}

	/**
	 * Builds a fresh map with every value of every key trimmed, then swaps it in, so the caller's
	 * map is not kept. Keys that become equal after trimming end up sharing one value collection.
	 */
	public void setKeyValues(MultiValueMap keyValues) {
		MultiValueMap newKeyValues = MultiValueMap.decorate(new HashMap());

		//noinspection unchecked
		Set<String> keys = (Set<String>) keyValues.keySet();

		for (String key : keys) {
			//noinspection unchecked
			Collection<String> values = (Collection<String>) keyValues.getCollection(key);

			for (String value : values) {
				newKeyValues.put(trimStringByLength(key), trimStringByLength(value));
			}
		}

		this.keyValues = newKeyValues;
	}

	/**
	 * Same rebuild-and-swap as setKeyValues, applied to search words.
	 */
	public void setSearchWords(MultiValueMap searchWords) {
		MultiValueMap newSearchWords = MultiValueMap.decorate(new HashMap());

		//noinspection unchecked
		Set<String> keys = (Set<String>) searchWords.keySet();

		for (String key : keys) {
			//noinspection unchecked
			Collection<String> values = (Collection<String>) searchWords.getCollection(key);

			for (String value : values) {
				newSearchWords.put(trimStringByLength(key), trimStringByLength(value));
			}
		}

		this.searchWords = newSearchWords;
	}
}
