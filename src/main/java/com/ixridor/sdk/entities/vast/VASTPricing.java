/*
 * Holds the Pricing element as three raw strings: the price text plus its model and currency
 * attributes. Nothing here parses the price into a number, so a value such as 2.50 stays text and
 * any conversion falls to the reader.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Binds Pricing: the price as text with its pricing model and currency attributes.
 */
@XmlClass(tagName = "Pricing")
public class VASTPricing implements XmlParsable, Serializable {

    @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
    String text;

    @XmlProperty(tagName = "model", tagType = TagType.ATTRIBUTE, classType = String.class)
    String model;

    /**
     * Kept as given; no check is made that it is a known currency code.
     */
    @XmlProperty(tagName = "currency", tagType = TagType.ATTRIBUTE, classType = String.class)
    String currency;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public String getText() {
        return text;
    }

    public String getModel() {
        return model;
    }

    public String getCurrency() {
        return currency;
    }
}
