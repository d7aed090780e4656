package com.ixridor.sdk.parsers.vast;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a parsed value in the field whose XmlProperty tagName matches the name, ignoring case.
 * ARRAY fields collect the values in a list. Null values, unknown names and values that are not of
 * the property's class (such as placeholders of text that did not convert) are ignored.
 */
public class XmlBinder {

    @SuppressWarnings("unchecked")
    public static void bind(Object target, String name, Object value) {
        if (target == null || name == null || value == null) return;

        for (Field field : target.getClass().getDeclaredFields()) {
            XmlProperty prop = field.getAnnotation(XmlProperty.class);
            if (prop == null || !prop.tagName().equalsIgnoreCase(name)) continue;
            if (!prop.classType().isInstance(value)) return;

            try {
                field.setAccessible(true);
                if (prop.objType() == ObjType.ARRAY) {
                    List<Object> list = (List<Object>) field.get(target);
                    if (list == null) {
                        list = new ArrayList<Object>();
                        field.set(target, list);
                    }
                    list.add(value);
                } else {
                    field.set(target, value);
                }
            } catch (IllegalAccessException e) {
                Log.debugError("Cannot bind " + name + ": " + e.getMessage());
            }
            return;
        }
    }
}
