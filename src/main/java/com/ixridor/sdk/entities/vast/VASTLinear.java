/*
 * Models a Linear creative element with its duration, skip offset and child objects for tracking,
 * clicks, media files, ad parameters and icons. Besides plain getters, it turns the skipoffset
 * attribute into seconds. The offset is read either directly as an HH:mm:ss time or as a
 * percentage of the duration, through parseDuration, which reads both values as UTC times of day.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@XmlClass(tagName = "Linear")
public class VASTLinear implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Duration", tagType = TagType.TEXT, classType = String.class)
    String duration;

    @XmlProperty(tagName = "skipoffset", tagType = TagType.ATTRIBUTE, classType = String.class)
    String skipoffset;

    @XmlProperty(tagName = "TrackingEvents", tagType = TagType.TAG, classType = VASTTrackingEvents.class)
    VASTTrackingEvents trackingEvents;

    @XmlProperty(tagName = "VideoClicks", tagType = TagType.TAG, classType = VASTVideoClicks.class)
    VASTVideoClicks videoClicks;

    @XmlProperty(tagName = "MediaFiles", tagType = TagType.TAG, classType = VASTMediaFiles.class)
    VASTMediaFiles mediaFiles;

    @XmlProperty(tagName = "AdParameters", tagType = TagType.TAG, classType = VASTAdParameters.class)
    VASTAdParameters adParameters;

    @XmlProperty(tagName = "Icons", tagType = TagType.TAG, classType = VASTIcons.class)
    VASTIcons icons;

    public VASTLinear() {
    }

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTAdParameters getAdParameters() {
        return adParameters;
    }

    public String getDuration() {
        return duration;
    }

    public VASTIcons getIcons() {
        return icons;
    }

    public VASTMediaFiles getMediaFiles() {
        return mediaFiles;
    }

    /**
     * Returns offset defined for skip button in seconds. As skipoffset can be in %, uses durations for calculation
     *
     * @return Skip button appear offset in seconds
     */

    public long getSkipOffsetSeconds() {

        long seconds = 0;

        // A percentage is taken as the text before its last character, so "25%" gives 25. With
        // duration "00:00:40" that is 40000 ms, and 40000 / 1000 / 100f = 0.4, times 25 gives 10
        // seconds. A missing or unparseable duration leaves 0.
        if (skipoffset != null && skipoffset.contains("%")) {
            int percentValue = 0;
            try {
                percentValue = Integer.parseInt(skipoffset.substring(0, skipoffset.length() - 1));
            } catch (NumberFormatException e) {
                // Not a whole percentage, such as "12.5%" or "10% ": the offset stays 0.
            }
            Date date = parseDuration(duration);
            if (date != null) {
                // The integer division by 1000 drops milliseconds before the percentage is
                // applied, so "00:00:40.900" also counts as 40 seconds.
                seconds = (long) (date.getTime() / 1000 / 100f * percentValue);
            }
        } else {
            Date date = parseDuration(skipoffset);
            if (date != null) {
                // Without a percent sign the offset is read as a time, so "00:00:05" gives 5000 ms
                // and therefore 5; a null or empty skipoffset returns 0.
                seconds = date.getTime() / 1000;
            }
        }

        return seconds;
    }

    public String getSkipoffset() {
        return skipoffset;
    }

    /**
     * Creates an empty object instead of returning null when no TrackingEvents tag was bound.
     */
    public VASTTrackingEvents getTrackingEvents() {
        if (trackingEvents == null) {
            trackingEvents = new VASTTrackingEvents();
        }
        return trackingEvents;
    }

    public VASTVideoClicks getVideoClicks() {
        if (videoClicks == null) {
            videoClicks = new VASTVideoClicks();
        }
        return videoClicks;
    }

    /**
     * Returns null for null or empty input and when neither pattern parses. The pattern with
     * milliseconds is tried first, as the one without would take the prefix of such a duration.
     */
    public Date parseDuration(String data) {
        Date date = null;
        if (data != null && data.length() > 0) {
            date = parseDuration(data, new SimpleDateFormat("HH:mm:ss.SSS"));
            if (date == null) {
                date = parseDuration(data, new SimpleDateFormat("HH:mm:ss"));
            }
        }
        return date;
    }

    private Date parseDuration(String data, DateFormat sdf) {
        try {

            // UTC keeps the device time zone out of the result, so getTime is the time since
            // midnight; "00:01:30" gives 90000.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(data);
        } catch (ParseException e) {
            // A failure here is expected when the millisecond pattern meets a duration without
            // milliseconds; the caller then tries the plain pattern.
            e.printStackTrace();
            return null;
        }
    }
}
