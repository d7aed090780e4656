/*
 * Holds what the ad loaders share: the in-load and debug flags, the ad tag, the device id and the
 * parameter source. It also builds the contract request from them. reloadAdvertisingId reads the
 * device id in the background and, if a load was asked for meanwhile (inLoad), calls load again
 * once the id has been read. createContractParameterListener puts the GDPR values in the URL and
 * the placement, targeting and device data in the body. It reads paramListener and deviceId when
 * the request is built, not when the listener is created. The device id and both listeners are
 * transient fields, so they are null after deserialization.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;

import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapKeyValuesProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapSearchWordsProperty;
import com.ixridor.sdk.network.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Base of the ad loaders: holds the device id, the load request and the parameters an ad is
 * requested with, and turns them into the contract request.
 */
public abstract class AbsLoaderController implements Serializable {

    /**
     * What an ad is requested with.
     */
    public interface ParamListener {
        int getMasterTagId();

        Context getContext();

        ArrayList<String> getKeywords();

        AdformEnum.PlacementType getPlacementType();

        Location getLocation();

        HashMap<String, String> getCustomData();

        double getPrice();

        int getFallbackMasterTagId();

        MultiValueMap getKeyValues();

        MultiValueMap getSearchWords();

        /** True while the fallback master tag is asked for instead of the master tag. */
        boolean isThisFallback();

        AdSize[] getSupportedAdSizes();

        /** True lets the server choose the size (no dimensions are sent). */
        boolean isEnableAdditionalDimensions();

        AdSize getAdSize();
    }

    /**
     * Read when the device id arrives: if true, reloadAdvertisingId calls load again.
     */
    protected boolean inLoad = false;
    protected boolean debug = false;
    protected String adTag;
    protected transient MraidDeviceIdProperty deviceId;
    /**
     * Set once the id task finishes; a later reload does not reset it.
     */
    protected boolean isDeviceIdReady = false;
    protected transient ParamListener paramListener;
    protected transient ContractParameterListener contractParameterListener;

    /**
     * The context is not kept; reloadAdvertisingId takes its own.
     */
    protected AbsLoaderController(Context context) {
    }

    public abstract void load();

    protected abstract void onLoad();

    protected abstract void onDebugLoad();

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setParamListener(ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    /**
     * Reads the device id again; a load asked for meanwhile goes on once it is read.
     */
    protected void reloadAdvertisingId(Context context) {
        // Without a context no task runs, and deviceId and isDeviceIdReady keep their values.
        if (context == null) {
            return;
        }
        new AdvertisingIdTask(context, new AdvertisingIdTask.Listener() {
            @Override
            public void onFinish(MraidDeviceIdProperty deviceIdProperty) {
                // The id is stored before load is called again, so that load's request carries it.
                deviceId = deviceIdProperty;
                isDeviceIdReady = true;
                if (inLoad) {
                    load();
                }
            }
        }).execute();
    }

    /**
     * The url carries the GDPR settings; the body carries the placement, its targeting, the
     * publisher's data and the device's.
     */
    protected ContractParameterListener createContractParameterListener() {
        return new ContractParameterListener() {
            @Override
            public RequestPropertyBuilder2 getUrlProperties() {
                RequestPropertyBuilder2 builder = RequestPropertyBuilder2.init(RequestPropertyBuilder2.Type.GET);
                // gdpr is sent only when it is set, as 1 or 0; gdpr_consent is passed to the
                // builder either way.
                if (NetworkSettings.getGdpr() != null) {
                    builder.addProperty("gdpr", NetworkSettings.getGdpr() ? 1 : 0);
                }
                return builder.addProperty("gdpr_consent", NetworkSettings.getGdprConsent());
            }

            @Override
            public RequestPropertyBuilder2 getRequestProperties() {
                // Read at build time, so a paramListener set after this listener was created is
                // the one used.
                ParamListener params = paramListener;
                RequestPropertyBuilder2 builder = RequestPropertyBuilder2.init()
                        .addMasterTag(params.getMasterTagId(), params.getFallbackMasterTagId(), params.isThisFallback())
                        .addSizes(params.getPlacementType(), params.getAdSize(), params.getSupportedAdSizes(),
                                params.isEnableAdditionalDimensions())
                        .addCustomParamsAndPublisherId()
                        .addProperty(MraidKeywordsProperty.createWithKeywords(params.getKeywords()))
                        .addProperty(MraidMultiMapKeyValuesProperty.createWithKeyValues(params.getKeyValues()))
                        .addProperty(MraidMultiMapSearchWordsProperty.createWithSearchWords(params.getSearchWords()))
                        .addCustomData(params.getCustomData())
                        .addPrice(params.getPrice())
                        .addProperty(deviceId)
                        .addProperty(RTBCarrierProperty.createWithContext(params.getContext()));
                Location location = params.getLocation();
                // Coordinates are sent only when a location exists, narrowed to float.
                if (location != null) {
                    builder.addProperty("latitude", (float) location.getLatitude(), true)
                            .addProperty("longitude", (float) location.getLongitude(), true);
                }
                return builder;
            }
        };
    }
}
