/*
 * Builds an object tree from an XML stream by reflection, guided by @XmlClass and @XmlProperty
 * annotations. parse pulls events one at a time and hands each to dig, which keeps one array slot
 * per element depth: a start tag fills its slot with a new object or an XmlEntity placeholder,
 * text is converted and delivered, and an end tag clears the slot. Objects are built through
 * public no-arg constructors and receive children, attributes and text through
 * XmlParsable.defineObject.
 */
package com.ixridor.sdk.parsers.vast;

import android.util.Xml;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.entities.XmlEntity;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser<RootClass extends XmlParsable> {
    public static final String SELF_TEXT = "__self-text";

    private final Class classType;

    public XmlParser(Class classType) {
        super();
        this.classType = classType;
    }

    public static InputStream wrapStringAsInputStream(String data) {
        if (data == null) return null;

        try {
            return new ByteArrayInputStream(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Any reflection failure is printed and gives null, which dig replaces with an XmlEntity
     * placeholder.
     */
    Object createObject(Class aClass) {
        try {
            return aClass.getConstructor().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    Object createObjectFromXmlClass(Class aClass, String name) {
        if (name == null) return null;
        if (aClass == null) return null;

        try {
            XmlClass annotation = (XmlClass) aClass.getAnnotation(XmlClass.class);
            if (annotation == null) return null;
            // Only a class whose @XmlClass tagName equals the element name, ignoring case, is
            // instantiated.
            if (!annotation.tagName().equalsIgnoreCase(name)) return null;

            return aClass.getConstructor().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    Object createObjectFromXmlProperty(Class aClass, TagType tagType, String tagName, String textValue) {
        if (tagType == null) return null;

        // Only fields declared on this class are seen, not inherited ones, and the first field
        // matching both tag type and name wins.
        Field[] fields = aClass.getDeclaredFields();
        for (Field field : fields) {
            XmlProperty prop = field.getAnnotation(XmlProperty.class);
            if (prop == null) continue;

            if (prop.tagType() == tagType && prop.tagName().equalsIgnoreCase(tagName)) {

                // An @XmlClass element type must also match by its own tagName; any other type is
                // simply constructed.
                if (tagType == TagType.TAG) {
                    XmlClass annotation = (XmlClass) prop.classType().getAnnotation(XmlClass.class);

                    if (annotation != null) {
                        return createObjectFromXmlClass(prop.classType(), tagName);
                    } else {
                        return createObject(prop.classType());
                    }

                } else {
                    if (textValue == null) return null;

                    return createPrimitiveObject(prop.classType(), textValue);
                }
            }
        }
        return null;
    }

    /**
     * Supports String, Integer, Long, Float, Boolean and Short; other types, or text a number
     * parser rejects, give null. Trimmed whitespace-only text is an empty string, which fails for
     * the numeric types.
     */
    Object createPrimitiveObject(Class aClass, String textValue) {
        if (textValue == null) return null;

        if (aClass == null) return null;

        try {
            if (aClass == String.class) {
                return textValue;
            } else if (aClass == Integer.class) {
                return Integer.parseInt(textValue);
            } else if (aClass == Long.class) {
                return Long.parseLong(textValue);
            } else if (aClass == Float.class) {
                return Float.parseFloat(textValue);
            } else if (aClass == Boolean.class) {
                return Boolean.parseBoolean(textValue);
            } else if (aClass == Short.class) {
                return Short.parseShort(textValue);
            }
        } catch (NumberFormatException ex) {
            Log.debugError("Error parsing format of the variable " + textValue + ". Trying to parse into " + aClass.getName() + ".");
        }

        return null;
    }

    /**
     * Slot n holds the object for the open element at depth n; the root element has depth 1, so
     * slot 0 stays empty.
     */
    Object[] dig(Class aClass, Object[] stack, XmlPullParser parser) throws XmlPullParserException {

        int event = parser.getEventType();
        int depth = parser.getDepth();

        if (depth >= stack.length) {
            // Grows to at least depth + 1, usually doubling: 100 slots at depth 100 become 200.
            stack = Arrays.copyOf(stack, Math.max(depth + 1, stack.length * 2));
        }

        switch (event) {
            case XmlPullParser.START_TAG:
                // Placeholders and converted values don't count as parents, so the element is then
                // tried as the root class.
                boolean hasParent = stack[depth - 1] != null;

                if (hasParent) {
                    if (!isCustomXmlClass(stack[depth - 1].getClass())) {
                        hasParent = false;
                    }
                }

                String tagName = parser.getName().toLowerCase();

                if (stack[depth] == null) {
                    if (!hasParent) {
                        stack[depth] = createObjectFromXmlClass(aClass, tagName);
                    } else {
                        stack[depth] = createObjectFromXmlProperty(stack[depth - 1].getClass(), TagType.TAG, tagName, null);
                    }

                    // The placeholder keeps the tag name so a later text event can match a TEXT
                    // property of the parent.
                    if (stack[depth] == null) {
                        stack[depth] = new XmlEntity(tagName);
                    }
                }

                // Placeholders reach the parent only through a text event.
                if (hasParent && (stack[depth - 1] instanceof XmlParsable) && !(stack[depth] instanceof XmlEntity)) {
                    ((XmlParsable) stack[depth - 1]).defineObject(TagType.TAG, tagName, stack[depth]);
                }

                // The converted value is passed on even when it is null because no property
                // matched or conversion failed.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    Object obj = createObjectFromXmlProperty(stack[depth].getClass(), TagType.ATTRIBUTE, parser.getAttributeName(i), parser.getAttributeValue(i));

                    if (stack[depth] instanceof XmlParsable) {
                        if (!(obj instanceof XmlEntity)) {
                            ((XmlParsable) stack[depth]).defineObject(TagType.ATTRIBUTE, parser.getAttributeName(i), obj);
                        }
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                // Clearing the slot gives the next sibling at this depth a fresh object.
                stack[depth] = null;
                break;
            case XmlPullParser.TEXT:

                // Text in an unmapped element is the value of the parent's TEXT property named
                // after it: text 10 in a duration element becomes Integer 10 if that property's
                // classType is Integer.
                if (stack[depth] instanceof XmlEntity) {
                    if (stack[depth] != null) {
                        if (stack[depth - 1] != null) {
                            String elementName = ((XmlEntity) stack[depth]).getName();
                            String text = parser.getText();
                            if (text != null) {
                                text = text.trim();
                            }
                            Object obj = createObjectFromXmlProperty(stack[depth - 1].getClass(), TagType.TEXT, elementName, text);
                            if (obj != null) {
                                // The value replaces the placeholder in the slot; if conversion
                                // failed, the placeholder itself is passed to the parent.
                                stack[depth] = obj;
                            }

                            if (stack[depth - 1] instanceof XmlParsable) {
                                ((XmlParsable) stack[depth - 1]).defineObject(TagType.TEXT, elementName, stack[depth]);
                            }
                        }
                    }
                } else {
                    // Whitespace between child tags also lands here and trims to an empty string
                    // before conversion to textType.
                    if (isCustomXmlClass(stack[depth].getClass())) {
                        XmlClass annotation = stack[depth].getClass().getAnnotation(XmlClass.class);

                        Class type = annotation.textType();
                        String text = parser.getText();
                        if (text != null) {
                            text = text.trim();
                        }
                        Object obj = createPrimitiveObject(type, text);
                        if (obj != null) {
                            if (stack[depth] instanceof XmlParsable) {
                                ((XmlParsable) stack[depth]).defineObject(TagType.TEXT_SELF, SELF_TEXT, obj);
                            }
                        }
                    }
                }

                break;
        }
        return stack;
    }

    boolean isCustomXmlClass(Class aClass) {
        return aClass.getAnnotation(XmlClass.class) != null;
    }

    Object lastNonXmlEntityObject(Object[] stack) {
        if (stack == null) return null;

        // Walks from the deepest slot down to slot 1 and returns the first entry that is neither
        // null nor a placeholder.
        for (int i = stack.length - 1; i > 0; i--) {
            if (stack[i] == null) continue;

            if (!(stack[i] instanceof XmlEntity)) {
                return stack[i];
            }
        }
        return null;
    }

    /**
     * The stream is closed even when parsing throws; null is returned if no object was created.
     */
    public RootClass parse(InputStream inputStream) throws IOException, XmlPullParserException {

        RootClass obj = null;

        try {

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);

            int event = parser.getEventType();

            Object[] stack = new Object[100];

            while (event != XmlPullParser.END_DOCUMENT) {

                event = parser.getEventType();

                switch (event) {
                    // Falls through to the START_DOCUMENT case, so every event except the start of
                    // the document goes through dig, and each one advances the parser once.
                    default:
                        stack = dig(classType, stack, parser);
                        if (obj == null) {
                            // Set once, at the first event after which the stack holds a
                            // non-placeholder object.
                            obj = (RootClass) lastNonXmlEntityObject(stack);

                        }
                    case XmlPullParser.START_DOCUMENT:
                        parser.next();
                }
            }
        } finally {
            inputStream.close();
        }

        return obj;
    }
}
