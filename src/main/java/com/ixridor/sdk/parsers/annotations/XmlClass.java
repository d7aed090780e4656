package com.ixridor.sdk.parsers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that XmlParser creates for the element named tagName (case-insensitive). Text
 * placed directly inside the element is converted to textType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlClass {
    String tagName();

    Class textType() default String.class;
}
