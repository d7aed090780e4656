/*
 * Collects MRAID request properties into an ordered list through chained add calls and renders
 * them with build(), either as a JSON-style property string or as URL parameters, depending on the
 * Type chosen by the factory method. The publisher-id step reads global state from NetworkSettings
 * and records in hasCustomData whether custom data was included. Two flags, ignoreNull and
 * throwOnNull, decide how null values and null properties are handled, and they are read at add
 * time. Every add, build and getPropertyList call except addNullessProperty with a null value
 * first checks that the list exists.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCreativeDimensionsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty2;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;

/**
 * This class builds request properties according to different requirements.
 */
@Deprecated
@SuppressWarnings("WeakerAccess")
public class RequestPropertyBuilder {

    public static final String ERROR_UNIINITIALIZED = "To start using builder invoke " +
            "start[Json|Get]Builder() method. ";

    /**
     * When true, null values and null properties are skipped instead of added; in
     * addProperty(MraidBaseProperty) throwOnNull is checked first and wins.
     */
    private boolean ignoreNull = false;
    private boolean throwOnNull = false;

    /**
     * Set only by addCustomParamsAndPublisherId when custom data goes in; this class never calls
     * NetworkSettings.setCustomDataAsSent, so hasCustomData() is the only sign that custom data
     * was added.
     */
    private boolean hasCustomData = false;
    private Type mType = Type.UNSPECIFIED;

    private ArrayList<MraidBaseProperty> properties;

    private RequestPropertyBuilder(final Type type) {
        this.mType = type;
        this.properties = new ArrayList<MraidBaseProperty>();
    }

    public static RequestPropertyBuilder startGetBuilder() {
        return new RequestPropertyBuilder(Type.GET);
    }

    public static RequestPropertyBuilder startJsonBuilder() {
        return new RequestPropertyBuilder(Type.JSON);
    }

    /**
     * Keeps the caller's list object rather than a copy, so later adds show up in that list; a
     * null list leaves the builder uninitialized, and the checked methods then throw
     * AdParameterException.
     */
    public static RequestPropertyBuilder startPropertyBuilder(final ArrayList<MraidBaseProperty> properties) {
        return new RequestPropertyBuilder(Type.JSON, properties);
    }

    public RequestPropertyBuilder addCustomParamsAndPublisherId() throws AdParameterException {

        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        MraidPublisherIdProperty pubProperty = MraidPublisherIdProperty
                .createWithPublisherId(NetworkSettings.getPublisherId());

        // Custom data is attached only together with a valid publisher id, and only while
        // NetworkSettings reports it as non-empty and not yet sent; an invalid publisher id adds
        // nothing and returns the builder without an error.
        if (pubProperty.isValid()) {
            properties.add(pubProperty);

            if (NetworkSettings.isCustomDataReadyForSending()) {
                properties.add(MraidCustomProperty
                        .createWithCustomParams(NetworkSettings.getCustomData()));

                hasCustomData = true;
            }

            return this;
        }

        return this;
    }

    public RequestPropertyBuilder addMasterTag(final int masterTagId) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        MraidMasterTagProperty masterTagProperty = MraidMasterTagProperty.createWithMasterTag(masterTagId);

        // Unlike the publisher id, an invalid master tag is an error: nothing is added and
        // AdParameterException is thrown.
        if (masterTagProperty.isValid()) {
            properties.add(masterTagProperty);
        } else {
            throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
        }

        return this;
    }

    public RequestPropertyBuilder addNullessProperty(final String key, final String propertyValue) throws AdParameterException {
        // The null check runs before the initialization check, so a null value returns quietly
        // even when the builder's list is null.
        if (propertyValue == null) {
            return this;
        }

        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        properties.add(SimpleMraidProperty2.createWithKeyAndValue(key, propertyValue));

        return this;
    }


    public RequestPropertyBuilder addProperty(final String key, final String propertyValue)  throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // With ignoreNull off, a null value throws IllegalArgumentException from SimpleMraidProperty2.
        if (propertyValue == null && ignoreNull) {
            return this;
        }

        properties.add(SimpleMraidProperty2.createWithKeyAndValue(key, propertyValue));
        return this;
    }

    //TODO If for this property was hard-coded to put 1x1 for interstitial. Need to check in more detail.
    public RequestPropertyBuilder addSize(final AdformEnum.PlacementType type, final AdSize creativeSize)
            throws AdParameterException {

        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // Interstitials always get a 1x1 dimension and creativeSize is ignored; for other
        // placements a null size adds no dimension property at all.
        if (type == AdformEnum.PlacementType.INTERSTITIAL) {
            MraidCreativeDimensionsProperty property = MraidCreativeDimensionsProperty.createWithSize(1, 1);
            properties.add(property);
        } else {
            if (creativeSize != null) {
                MraidCreativeDimensionsProperty property = MraidCreativeDimensionsProperty
                        .createWithDimension(new AdSize[]{creativeSize});

                properties.add(property);
            }
        }

        return this;
    }

    /**
     * Adds a property. A null property throws when throwOnNull is set, is skipped when
     * ignoreNull is set, and is added otherwise.
     */
    public RequestPropertyBuilder addProperty(final MraidBaseProperty property) throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // throw on null
        if (property == null && throwOnNull) throw new IllegalArgumentException("Trying to add null property");

        // With both flags off, the null property is added to the list as a null element.
        if (property == null && ignoreNull) return this;

        properties.add(property);

        return this;
    }

    public String build() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // UNSPECIFIED, which none of the factory methods here choose, falls through to null.
        if (mType == Type.JSON) {
            return MraidBaseProperty.getRequestPropertiesToString(properties);
        }

        if (mType == Type.GET) {
            return MraidBaseProperty.getUrlPropertiesToString(properties);
        }

        return null;
    }

    /**
     * Returns the live list, so changes the caller makes to it alter what build() renders.
     */
    public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
        if (properties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        
        return properties;
    }

    public boolean hasCustomData() {
        return hasCustomData;
    }

    /**
     * The flag affects only add calls made after it is set; properties already added stay as they
     * are.
     */
    public RequestPropertyBuilder setIgnoreNull(boolean onOff) {
        this.ignoreNull = onOff;
        return this;
    }

    public RequestPropertyBuilder setThrowOnNull(boolean onOff) {
        this.throwOnNull = onOff;
        return this;
    }

    private RequestPropertyBuilder(final Type type, final ArrayList<MraidBaseProperty> properties) {
        this.mType = type;
        this.properties = properties;
    }

    public enum Type {
        UNSPECIFIED, JSON, GET
    }

}
