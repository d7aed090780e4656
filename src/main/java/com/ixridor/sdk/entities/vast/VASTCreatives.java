/*
 * Binds a Creatives element to a list of creatives, each keeping its id and sequence attributes
 * and its Linear child; VastWrapperController walks these lists to find the linear parts whose
 * tracking it merges. Both classes pass every parsed value to XmlBinder.bind, and the field
 * annotations name the tag, attribute or array each field receives.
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
 * Wraps the Creative children of an ad.
 */
@XmlClass(tagName = "Creatives")
public class VASTCreatives implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Creative", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTCreative.class)
    ArrayList<VASTCreative> creatives;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Creates and stores the list on the first call, so callers get an empty list rather than
     * null, and anything they add stays with this object.
     */
    public ArrayList<VASTCreative> getCreatives() {
        if (creatives == null) {
            creatives = new ArrayList<VASTCreative>();
        }
        return creatives;
    }

    /**
     * Binds one Creative; only its Linear part is read.
     */
    @XmlClass(tagName = "Creative")
    public static class VASTCreative implements XmlParsable, Serializable {

        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        /**
         * Boxed, so it stays null when the document binds no sequence.
         */
        @XmlProperty(tagName = "sequence", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        Integer sequence;

        @XmlProperty(tagName = "Linear", tagType = TagType.TAG, classType = VASTLinear.class)
        VASTLinear linear;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getId() {
            return id;
        }

        public Integer getSequence() {
            return sequence;
        }

        /**
         * Null for a creative without a Linear element (companion or non-linear creatives).
         */
        public VASTLinear getLinear() {
            return linear;
        }
    }
}
