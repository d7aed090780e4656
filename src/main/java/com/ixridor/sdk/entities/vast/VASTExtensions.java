/*
 * Models an Extensions element from VAST XML as a list of Extension entries, each holding its type
 * attribute, its own text and optional CustomTracking and Schedule children. Each class hands
 * parsed values through defineObject to XmlBinder.bind, and the field annotations give the tag
 * name, its kind and the class each value becomes.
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

@XmlClass(tagName = "Extensions")
public class VASTExtensions implements XmlParsable, Serializable {

    /**
     * Marked as an array, so several Extension tags collect into this one list; it stays null
     * until it is bound or first read through the getter.
     */
    @XmlProperty(tagName = "Extension", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTExtension.class)
    ArrayList<VASTExtension> extensions;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Creates an empty list on first call when nothing was bound, so callers never get null and
     * any items they add stay in this object.
     */
    public ArrayList<VASTExtension> getExtensions() {
        if (extensions == null) {
            extensions = new ArrayList<VASTExtension>();
        }
        return extensions;
    }

    @XmlClass(tagName = "Extension")
    public static class VASTExtension implements XmlParsable, Serializable {

        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "type", tagType = TagType.ATTRIBUTE, classType = String.class)
        String type;

        @XmlProperty(tagName = "CustomTracking", tagType = TagType.TAG, classType = VASTCustomTracking.class)
        VASTCustomTracking customTracking;

        @XmlProperty(tagName = "Schedule", tagType = TagType.TAG, classType = VASTMidRollSchedule.class)
        VASTMidRollSchedule midRollSchedule;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public VASTCustomTracking getCustomTracking() {
            return customTracking;
        }

        public VASTMidRollSchedule getMidRollSchedule() {
            return midRollSchedule;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

    }
}
