/*
 * Holds one parsed Ad of a VAST response: its id and sequence attributes and an InLine or a
 * Wrapper child. The parser hands every value to defineObject, which passes it by name to
 * XmlBinder, so the annotated fields are filled only through that path.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Binds one Ad: either an InLine ad or a Wrapper that points at another VAST document.
 */
@XmlClass(tagName = "Ad")
public class VASTAd implements XmlParsable, Serializable {

    @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
    String id;

    @XmlProperty(tagName = "sequence", tagType = TagType.ATTRIBUTE, classType = Integer.class)
    Integer sequence;

    @XmlProperty(tagName = "InLine", tagType = TagType.TAG, classType = VASTInLine.class)
    VASTInLine inLine;

    /**
     * Nothing here forces exactly one of inLine and wrapper to be set, so either getter can return
     * null.
     */
    @XmlProperty(tagName = "Wrapper", tagType = TagType.TAG, classType = VASTWrapper.class)
    VASTWrapper wrapper;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public String getId() {
        return id;
    }

    /**
     * Null when the attribute is absent.
     */
    public Integer getSequence() {
        return sequence;
    }

    public VASTInLine getInLine() {
        return inLine;
    }

    public VASTWrapper getWrapper() {
        return wrapper;
    }
}
