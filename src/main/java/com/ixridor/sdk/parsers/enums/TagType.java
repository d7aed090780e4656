package com.ixridor.sdk.parsers.enums;

/**
 * Where a parsed value comes from: a child element, an attribute, a child element's text, or the
 * element's own text.
 */
public enum TagType {
    TAG,
    ATTRIBUTE,
    TEXT,
    TEXT_SELF
}
