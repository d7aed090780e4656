package com.ixridor.sdk.parsers.enums;

/**
 * Whether a property holds one value or a list of every occurrence.
 */
public enum ObjType {
    SINGLE,
    ARRAY
}
