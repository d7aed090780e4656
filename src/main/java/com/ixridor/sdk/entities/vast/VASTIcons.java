/*
 * Collects the Icon entries of a Linear creative, each holding its program name, pixel size and
 * static image URL. Values reach the fields only through defineObject, which hands each name and
 * value to XmlBinder. The Icon property is marked as an ARRAY of VASTIcon, so the icons list is
 * where the Icon entries are kept.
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
 * Wraps the Icon children of a Linear creative.
 */
@XmlClass(tagName = "Icons")
public class VASTIcons implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Icon", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTIcon.class)
    ArrayList<VASTIcon> icons;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Never returns null; an empty list is created and kept on first access.
     */
    public ArrayList<VASTIcon> getIcons() {
        // Lazy creation lets a caller loop over an ad with no Icons without a null check.
        if (icons == null) {
            icons = new ArrayList<VASTIcon>();
        }
        return icons;
    }

    /**
     * Binds one Icon: its program, size and the URL of its static image.
     */
    @XmlClass(tagName = "Icon")
    public static class VASTIcon implements XmlParsable, Serializable {

        @XmlProperty(tagName = "program", tagType = TagType.ATTRIBUTE, classType = String.class)
        String program;

        /**
         * Bound as Integer into a primitive, so width and height read 0 unless a value was bound.
         */
        @XmlProperty(tagName = "width", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int width;

        @XmlProperty(tagName = "height", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int height;

        /**
         * Marked TEXT under the StaticResource tag name, so only the text is kept as a string and
         * no object is made for that element.
         */
        @XmlProperty(tagName = "StaticResource", tagType = TagType.TEXT, classType = String.class)
        String staticResource;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getProgram() {
            return program;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getStaticResource() {
            return staticResource;
        }
    }
}
