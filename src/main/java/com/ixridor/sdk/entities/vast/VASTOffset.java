/*
 * Wraps the text of an Offset element, set either by parsing through XmlBinder.bind or by the
 * one-argument constructor, and reads it back as an integer.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Offset")
public class VASTOffset implements XmlParsable, Serializable {

    public VASTOffset() {
    }


    public VASTOffset(String offset) {
        this.value = offset;
    }

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String value;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-integer text, so "15" gives 15
     * but "00:00:15" throws.
     */
    public Integer getValue() {
        return Integer.valueOf(value);
    }
}
