/*
 * Models a TrackingEvents element as a list of Tracking entries, each with an event name, its own
 * text and an optional offset attribute. The offset can be a percentage or a time.
 * identifyOffsetType classifies it, and getOffsetAsPercent or getOffsetAsTime convert it, the
 * latter through TimeSplitObject.
 */
package com.ixridor.sdk.entities.vast;

import android.text.TextUtils;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "TrackingEvents")
public class VASTTrackingEvents implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Tracking", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTTracking.class)
    ArrayList<VASTTracking> events;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Creates the list lazily so callers never get null, even after setEvents(null).
     */
    public ArrayList<VASTTracking> getEvents() {
        if (events == null) {
            events = new ArrayList<VASTTracking>();
        }
        return events;
    }

    public void setEvents(ArrayList<VASTTracking> events) {
        this.events = events;
    }

    @XmlClass(tagName = "Tracking")
    public static class VASTTracking implements XmlParsable, Serializable {

        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "event", tagType = TagType.ATTRIBUTE, classType = String.class)
        String event;

        @XmlProperty(tagName = "offset", tagType = TagType.ATTRIBUTE, classType = String.class)
        String offset;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getEvent() {
            return event;
        }

        public String getOffset() {
            return offset;
        }

        /**
         * Returns offset value as percent
         */
        public long getOffsetAsPercent() {
            // A null or empty offset yields 0, the same value as a real "0%".
            if (TextUtils.isEmpty(offset)) {
                return 0L;
            }
            try {
                // Every percent sign is stripped before parsing, so "25%" gives 25; fractional
                // text such as "12.5%" fails and falls back to 0.
                return Long.parseLong(offset.replaceAll("%", ""));
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        /**
         * Returns offset in milliseconds
         */
        public long getOffsetAsTime() {
            // The offset goes to TimeSplitObject as it is, with no empty or percent check of its
            // own, unlike getOffsetAsPercent.
            return new TimeSplitObject(offset).calcMillis();
        }

        public String getText() {
            return text;
        }

        /**
         * Returns type of offset
         *
         * @return offset type
         */
        public OffsetType identifyOffsetType() {
            if (TextUtils.isEmpty(getOffset())) {
                return OffsetType.UNIDENTIFIED;
            }

            // Percent is checked first, so any offset containing "%" is PERCENT even if it is
            // malformed. Otherwise the offset is TIME only when TimeSplitObject computes more than
            // 0 ms, so a zero or negative result is UNIDENTIFIED.
            if (getOffset().contains("%")) {
                return OffsetType.PERCENT;
            } else if (new TimeSplitObject(offset).calcMillis() > 0) {
                return OffsetType.TIME;
            } else {
                return OffsetType.UNIDENTIFIED;
            }
        }

        /**
         * Each constant carries a fixed integer, -1, 0 or 1, which getValue returns.
         */
        public enum OffsetType {
            UNIDENTIFIED(-1),
            TIME(0),
            PERCENT(1);

            int value;

            OffsetType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

    }
}
