/*
 * Holds the AdParameters element of a creative: its text content and the xmlEncoded flag, each
 * filled when the parser passes the value through defineObject to XmlBinder.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Binds AdParameters: the data handed to the creative as text, and whether it is XML-encoded.
 */
@XmlClass(tagName = "AdParameters")
public class VASTAdParameters implements XmlParsable, Serializable {

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    /**
     * A primitive, so it reads false, not null, unless the attribute was bound.
     */
    @XmlProperty(tagName = "xmlEncoded", tagType = TagType.ATTRIBUTE, classType = Boolean.class)
    boolean xmlEncoded;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public String getText() {
        return text;
    }

    public boolean isXmlEncoded() {
        return xmlEncoded;
    }
}
