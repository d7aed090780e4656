/*
 * Binds a CustomTracking element to a list of Tracking entries, each holding an event attribute
 * and the element's own text; each class hands parsed values to XmlBinder.bind, guided by the
 * field annotations.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Binds the CustomTracking element of an Extension: tracking URLs for events the standard
 * TrackingEvents do not name, such as a skip.
 */
@XmlClass(tagName = "CustomTracking")
public class VASTCustomTracking implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Tracking", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTTracking.class)
    ArrayList<VASTTracking> events;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Creates and keeps the list on the first call, so an element without Tracking children yields
     * an empty list, not null, and additions persist in this object.
     */
    public ArrayList<VASTTracking> getEvents() {
        if (events == null) {
            events = new ArrayList<VASTTracking>();
        }
        return events;
    }

    @XmlClass(tagName = "Tracking")
    public static class VASTTracking implements XmlParsable, Serializable {

        /**
         * The name __self-text with TagType.TEXT takes the element's text content rather than a
         * child tag or attribute.
         */
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "event", tagType = TagType.ATTRIBUTE, classType = String.class)
        String event;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getEvent() {
            return event;
        }

        public String getText() {
            return text;
        }
    }
}
