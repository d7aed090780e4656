package com.ixridor.sdk.parsers.interfaces;

import com.ixridor.sdk.parsers.enums.TagType;

/**
 * Implemented by classes that XmlParser fills; each parsed child, attribute or text is handed in.
 */
public interface XmlParsable {
    void defineObject(TagType tagType, String name, Object value);
}
