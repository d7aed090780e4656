/*
 * Collects MRAID request properties in a LinkedHashMap keyed by each property's key, then renders
 * them with build() as a JSON-style string by default or as URL parameters for Type.GET. Adding a
 * key that is already present replaces the earlier value but keeps its first insertion position,
 * so the output order follows the first add of each key. The publisher-id step reads the global
 * publisher id and custom data from NetworkSettings and sets hasCustomData. The throwOnNull and
 * bracket defaults apply to add calls made after the setters, and failures surface as unchecked
 * IllegalArgumentException.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCreativeDimensionsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomDataProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPriceProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty2;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This class builds request properties according to different requirements.
 */
@SuppressWarnings("WeakerAccess")
public class RequestPropertyBuilder2 {

    public enum Type {JSON, GET}

    private boolean throwOnNull = false;
    private boolean defaultUseBrackets = false;
    private boolean hasCustomData = false;

    private Type type = Type.JSON;
    /**
     * Never null after construction, because the map constructor substitutes an empty map for
     * null.
     */
    private LinkedHashMap<String, MraidBaseProperty> properties;

    private RequestPropertyBuilder2(final Type type) {
        this.type = type;
        this.properties = new LinkedHashMap<>();
    }

    /**
     * A non-null map is kept as the caller's own object, so puts from either side show in the
     * other.
     */
    private RequestPropertyBuilder2(final Type type, final LinkedHashMap<String, MraidBaseProperty> properties) {
        this.type = type;
        this.properties = properties;

        if(properties == null) {
            this.properties = new LinkedHashMap<>();
        }
    }


    /**
     * A null result and an invalid property both become an IllegalArgumentException, so
     * addMasterTag either stores a tag or throws with the map unchanged.
     */
    private MraidMasterTagProperty buildMasterTag(final int id) {
        MraidMasterTagProperty masterTagProperty = MraidMasterTagProperty.createWithMasterTag(id);

        if(masterTagProperty == null) {
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }

        if (!masterTagProperty.isValid()) {
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }

        return masterTagProperty;
    }

    public static RequestPropertyBuilder2 init() {
        return new RequestPropertyBuilder2(Type.JSON);
    }

    public static RequestPropertyBuilder2 init(final Type type) {
        return new RequestPropertyBuilder2(type);
    }

    public static RequestPropertyBuilder2 init(final LinkedHashMap<String, MraidBaseProperty> properties) {
        return new RequestPropertyBuilder2(Type.JSON, properties);
    }

    /**
     * Adds custom data; null or empty data is skipped.
     *
     * @return Chain builder.
     */
    public RequestPropertyBuilder2 addCustomData(final HashMap<String, String> customData) {
        // Uses MraidCustomDataProperty, a different type from the one added by
        // addCustomParamsAndPublisherId, and does not set hasCustomData.
        if(customData != null && !customData.isEmpty()) {
            MraidCustomDataProperty customDataProperty = MraidCustomDataProperty.createWithCustomData(customData);

            properties.put(customDataProperty.getKey(), customDataProperty);
        }

        return this;
    }

    public RequestPropertyBuilder2 addCustomParamsAndPublisherId() {
        MraidPublisherIdProperty pubProperty = MraidPublisherIdProperty.createWithPublisherId(NetworkSettings
                .getPublisherId());

        if(pubProperty == null) {
            return this;
        }

        // Custom data from NetworkSettings is put only after a valid publisher id, and only while
        // it is non-empty and not marked as sent; nothing here marks it as sent, and
        // hasCustomData() reports that it was added.
        if (pubProperty.isValid()) {
            properties.put(pubProperty.getKey(), pubProperty);

            if(NetworkSettings.isCustomDataReadyForSending()) {
                MraidCustomProperty customProperty = MraidCustomProperty
                        .createWithCustomParams(NetworkSettings.getCustomData());
                properties
                        .put(customProperty.getKey(), customProperty);

                hasCustomData = true;
            }
        }

        return this;
    }

    public RequestPropertyBuilder2 addMasterTag(int mainTagId, int altTagId, boolean useAlt) {
        MraidMasterTagProperty masterTagProperty;

        // useAlt only picks which id is validated and stored; for example, useAlt true with an
        // invalid altTagId throws even when mainTagId is valid.
        if(!useAlt) {
            masterTagProperty = buildMasterTag(mainTagId);
        } else {
            masterTagProperty = buildMasterTag(altTagId);
        }

        properties.put(masterTagProperty.getKey(), masterTagProperty);

        return this;
    }

    /**
     * Will be ignored if price == 0
     * @return Chain builder.
     */
    public RequestPropertyBuilder2 addPrice(double price) {
        // Only an exact zero, -0.0 included, is skipped; negative prices are added like any other
        // value.
        if (price == 0) {
            return this;
        }

        MraidPriceProperty priceProperty = new MraidPriceProperty(price);
        properties.put(priceProperty.getKey(), priceProperty);

        return this;
    }


    public RequestPropertyBuilder2 addProperty(final String key, final String value) {
        return addProperty(key, value, defaultUseBrackets);
    }

    public RequestPropertyBuilder2 addProperty(final String key, final String value, boolean brackets) {
        // Any IllegalArgumentException from the factory is swallowed unless throwOnNull is on, in
        // which case it is rethrown with a prefixed message; after a failure the map keeps any
        // earlier value for this key.
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, brackets));
        } catch (IllegalArgumentException e) {
            if(throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }

        return this;
    }

    public RequestPropertyBuilder2 addProperty(final String key, final int value) {
        return addProperty(key, value, defaultUseBrackets);
    }

    public RequestPropertyBuilder2 addProperty(final String key, final int value, boolean brackets) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, brackets));
        } catch (IllegalArgumentException e) {
            if(throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }

        return this;
    }

    public RequestPropertyBuilder2 addProperty(final String key, final float value) {
        return addProperty(key, value, defaultUseBrackets);
    }

    public RequestPropertyBuilder2 addProperty(final String key, final float value, boolean brackets) {
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, brackets));
        } catch (IllegalArgumentException e) {
            if(throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. " + e.getMessage());
            }
        }

        return this;
    }

    /**
     * Used for banner sizes.
     */
    public RequestPropertyBuilder2 addSizes(AdformEnum.PlacementType type, AdSize adSize,
                                AdSize[] supportedSizes, boolean enabledSmartCreative) {

        MraidCreativeDimensionsProperty property;

        // Interstitial placements always send 1x1 and ignore every size given; smart creatives or
        // a SmartAdSize send an empty dimension list; only the remaining case merges adSize with
        // supportedSizes.
        if(type == AdformEnum.PlacementType.INTERSTITIAL) {
            property = MraidCreativeDimensionsProperty.createWithSize(1,1);
        } else {
            if(!enabledSmartCreative && !(adSize instanceof SmartAdSize)) {

                // The array holds adSize first, then the supported sizes in order. For example, a
                // non-null size plus 3 supported sizes gives 4 entries. Null entries inside
                // supportedSizes are copied as they are.
                int sizeCount = 0;

                if(adSize != null) {
                    sizeCount = 1;
                }

                if(supportedSizes != null) {
                    sizeCount += supportedSizes.length;
                }

                // When adSize and supportedSizes are both null, sizeCount stays 0 and an empty
                // array is passed, the same input the smart case uses.
                AdSize[] sizes = new AdSize[sizeCount];

                int counter = 0;

                if(adSize != null) {
                    sizes[counter] = adSize;
                    counter++;
                }

                if(supportedSizes != null) {
                    for (AdSize s : supportedSizes) {
                        sizes[counter] = s;
                        counter++;
                    }
                }

                property = MraidCreativeDimensionsProperty.createWithDimension(sizes);
            } else {
                property = MraidCreativeDimensionsProperty.createWithDimension(new AdSize[] {});
            }
        }

        // A null result from the factory leaves any earlier dimension property in place.
        if(property == null) {
            return this;
        }

        properties.put(property.getKey(), property);

        return this;
    }

    public RequestPropertyBuilder2 addProperty(final MraidBaseProperty property) {
        // throw on null
        if (property == null && throwOnNull) throw new IllegalArgumentException("Trying to add null property");

        // Unlike RequestPropertyBuilder, a null property is never stored here; with throwOnNull
        // off it is simply dropped.
        if (property == null) return this;

        properties.put(property.getKey(), property);

        return this;
    }

    public String build() {
        // Copies the values in insertion order; init(Type) accepts null, and a null type makes
        // this return null.
        ArrayList<MraidBaseProperty> propertyList = new ArrayList<>(properties.values());

        if (type == Type.JSON) {
            return MraidBaseProperty.getRequestPropertiesToString(propertyList);
        } else if (type == Type.GET) {
            return MraidBaseProperty.getUrlPropertiesToString(propertyList);
        }

        return null;
    }

    /**
     * Returns the live map, so changes the caller makes to it alter later builds.
     */
    public LinkedHashMap<String, MraidBaseProperty> getProperties() {
        return properties;
    }

    /**
     * Returns a fresh list on each call, so edits to it do not reach the builder.
     */
    public ArrayList<MraidBaseProperty> getPropertyAsArrayList() {
        return new ArrayList<>(properties.values());
    }

    public boolean hasCustomData() {
        return hasCustomData;
    }

    public RequestPropertyBuilder2 setThrowOnNull(boolean onOff) {
        this.throwOnNull = onOff;

        return this;
    }

    /**
     * Sets the bracket default used by the addProperty overloads that take no brackets argument;
     * properties already added keep the setting they were built with.
     */
    public RequestPropertyBuilder2 setUseQuotesOnKey(boolean onOff) {
        this.defaultUseBrackets = onOff;

        return this;
    }
}
