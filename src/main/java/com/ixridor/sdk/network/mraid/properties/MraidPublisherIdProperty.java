/*
 * Writes the publisher id under the key publisher_id, e.g. publisher_id=42 or "publisher_id":42;
 * isValid holds only for ids above 0.
 */
package com.ixridor.sdk.network.mraid.properties;

/**
 * The publisher id set in NetworkSettings.
 */
public class MraidPublisherIdProperty extends MraidIdProperty {

    private MraidPublisherIdProperty(int publisherId) {
        super("publisher_id", publisherId);
    }

    public static MraidPublisherIdProperty createWithPublisherId(int publisherId) {
        return new MraidPublisherIdProperty(publisherId);
    }
}
