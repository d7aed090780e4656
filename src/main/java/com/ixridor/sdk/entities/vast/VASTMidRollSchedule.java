package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Binds the Schedule element of an Extension. Nothing reads a schedule's content yet, so it binds
 * no values.
 */
@XmlClass(tagName = "Schedule")
public class VASTMidRollSchedule implements XmlParsable, Serializable {

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }
}
