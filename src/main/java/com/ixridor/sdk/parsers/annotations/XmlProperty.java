package com.ixridor.sdk.parsers.annotations;

import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that takes the value of a child tag, an attribute or a child's text, named
 * tagName (case-insensitive) and converted to classType. An ARRAY field is a list that collects
 * every occurrence.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlProperty {
    String tagName();

    TagType tagType();

    Class classType();

    ObjType objType() default ObjType.SINGLE;
}
