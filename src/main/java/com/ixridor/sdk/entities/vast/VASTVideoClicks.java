/*
 * Models a VideoClicks element: one ClickThrough plus lists of ClickTracking and CustomClick
 * entries. The three entry classes hold the same id attribute and element text and implement
 * BaseClickEventTracking, so code can handle them through that one interface. Each class hands
 * parsed values through defineObject to XmlBinder.bind.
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

@XmlClass(tagName = "VideoClicks")
public class VASTVideoClicks implements XmlParsable, Serializable {

    /**
     * This is a single object, not a list, so getClickThrough returns null when the tag is absent.
     */
    @XmlProperty(tagName = "ClickThrough", tagType = TagType.TAG, classType = VASTClickThrough.class)
    VASTClickThrough clickThrough;

    /**
     * Marked as an array, so each ClickTracking tag adds one entry.
     */
    @XmlProperty(tagName = "ClickTracking", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTClickTracking.class)
    ArrayList<VASTClickTracking> clickTracking;

    @XmlProperty(tagName = "CustomClick", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTCustomClick.class)
    ArrayList<VASTCustomClick> customClick;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTClickThrough getClickThrough() {
        return clickThrough;
    }

    /**
     * Creates the list on first call when nothing was bound, so callers get an empty list rather
     * than null and any additions persist here.
     */
    public ArrayList<VASTClickTracking> getClickTracking() {
        if (clickTracking == null) {
            clickTracking = new ArrayList<VASTClickTracking>();
        }
        return clickTracking;
    }

    /**
     * Uses the same lazy creation as getClickTracking.
     */
    public ArrayList<VASTCustomClick> getCustomClick() {
        if (customClick == null) {
            customClick = new ArrayList<VASTCustomClick>();
        }
        return customClick;
    }

    /**
     * Gives a common view of the three click entries: getId returns the id attribute and getText
     * the element's text, and either stays null if it was never bound.
     */
    public interface BaseClickEventTracking {
        String getId();

        String getText();
    }

    @XmlClass(tagName = "ClickThrough")
    public static class VASTClickThrough implements XmlParsable, Serializable, VASTVideoClicks.BaseClickEventTracking {


        /**
         * Holds the element's own text, marked with the "__self-text" name rather than an
         * attribute name.
         */
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Has the same fields and binding as VASTClickThrough, but is mapped to ClickTracking tags and
     * collected into a list by the parent.
     */
    @XmlClass(tagName = "ClickTracking")
    public static class VASTClickTracking implements XmlParsable, Serializable, VASTVideoClicks.BaseClickEventTracking {

        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Has the same shape again for CustomClick tags; only the annotated tag name differs.
     */
    @XmlClass(tagName = "CustomClick")
    public static class VASTCustomClick implements XmlParsable, Serializable, VASTVideoClicks.BaseClickEventTracking {

        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

    }
}
