/*
 * Turns a banner answer of the ad server into an AdServingEntity, holding the master tag id and
 * one AdEntity. The static parser builds the entity from JSON and wraps it in a ContractResponse.
 * The static helpers then reach into the nested parts through a chain of null checks, so callers
 * can ask for the markup or the impression url without checking each level.
 */
package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner answer of the ad server:
 * {"master_tag_id":1,"ad":{"refresh_interval":30,"banner_size":{"width":320,"height":50},
 * "tag_data":{"src":"&lt;markup&gt;","impression_url":"..."}}}.
 */
public class AdServingEntity implements ContractEntity {

    /**
     * Parses the JSON body into a {@link ContractResponse} holding an AdServingEntity.
     */
    public static final NetworkResponseParser<AdServingEntity> responseParser = new NetworkResponseParser<AdServingEntity>() {
        @Override
        public NetworkResponse parse(String response, Class<AdServingEntity> clazz) throws AdParseException {
            try {
                // A body that is not a JSON object throws JSONException here, which the catch
                // below turns into AdParseException.
                JSONObject json = new JSONObject(response);
                JSONObject ad = json.optJSONObject("ad");
                AdEntity adEntity = null;
                // With no "ad" object, adEntity stays null and isAdEntityValid later reports
                // false; the parse still succeeds.
                if (ad != null) {
                    adEntity = new AdEntity();
                    adEntity.setRefreshInterval(ad.optLong("refresh_interval", -1));
                    JSONObject size = ad.optJSONObject("banner_size");
                    if (size != null) {
                        // Width and height are both required once banner_size is present: a
                        // missing or non-numeric one throws and fails the whole parse. For
                        // {"width":320,"height":50} the size is 320 by 50.
                        adEntity.setBannerSizeEntity(new BannerSizeEntity(size.getInt("width"), size.getInt("height")));
                    }
                    JSONObject tag = ad.optJSONObject("tag_data");
                    if (tag != null) {
                        // optString with a null fallback leaves an absent impression_url or src as
                        // null rather than failing.
                        adEntity.setTagDataEntity(new TagDataEntity(tag.optString("impression_url", null), tag.optString("src", null)));
                    }
                }
                // An absent master_tag_id gives a null Integer instead of throwing; a present one
                // that is not a number throws.
                Integer masterTagId = json.has("master_tag_id") ? json.getInt("master_tag_id") : null;
                return new ContractResponse<>(new AdServingEntity(masterTagId, adEntity));
            } catch (JSONException e) {
                // Only the message is kept, so the JSONException's stack trace is dropped.
                throw new AdParseException(e.getMessage());
            }
        }
    };

    private final Integer masterTagId;
    private final AdEntity adEntity;

    public AdServingEntity(Integer masterTagId, AdEntity adEntity) {
        this.masterTagId = masterTagId;
        this.adEntity = adEntity;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    /**
     * Null-safe: false for a null entity as well as for an answer without an ad.
     */
    public static boolean isAdEntityValid(AdServingEntity entity) {
        return entity != null && entity.adEntity != null;
    }

    public static boolean isTagDataEntityValid(AdServingEntity entity) {
        return isAdEntityValid(entity) && entity.adEntity.getTagDataEntity() != null;
    }

    /** The creative markup, or null. */
    public static String getSource(AdServingEntity entity) {
        // Null when any level (entity, ad or tag data) is missing, or when the answer had no src.
        return isTagDataEntityValid(entity) ? entity.adEntity.getTagDataEntity().getSrc() : null;
    }

    public static String getImpressionUrl(AdServingEntity entity) {
        return isTagDataEntityValid(entity) ? entity.adEntity.getTagDataEntity().getImpressionUrl() : null;
    }
}
