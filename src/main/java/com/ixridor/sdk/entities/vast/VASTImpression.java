/*
 * Holds one Impression of an ad: the tracking URL text and an optional id attribute, each set only
 * when the parser routes the value through defineObject to XmlBinder.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Binds one Impression: the tracking URL as text and its optional id attribute.
 */
@XmlClass(tagName = "Impression")
public class VASTImpression implements XmlParsable, Serializable {

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    /**
     * Stays null unless an id was bound.
     */
    @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
    String id;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }
}
