/*
 * Checks how parsed VAST fields are read. It covers skip and tracking offsets given as times or
 * percentages, which custom tracking events enable skipping on a media object, and how AdShowRule
 * objects sort into pre-, mid- and post-rolls and reject bad input. XML snippets go through
 * XmlParser into the entity classes, and the tests compare the values those entities compute.
 */
package com.ixridor.sdk.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents.VASTTracking.OffsetType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastRulesTest {

    /**
     * Parses an XML string into the given entity type by wrapping it as an input stream.
     */
    static <T extends XmlParsable> T parse(Class<T> type, String xml) throws Exception {
        return new XmlParser<T>(type).parse(XmlParser.wrapStringAsInputStream(xml));
    }

    static long skipSeconds(String skipOffset, String duration) throws Exception {
        // Builds a minimal Linear element with both the offset and the duration, because a
        // percentage offset needs the duration to become seconds.
        return parse(VASTLinear.class, "<Linear skipoffset=\"" + skipOffset + "\"><Duration>" + duration
                + "</Duration></Linear>").getSkipOffsetSeconds();
    }

    @Test
    public void skipAndTrackingOffsetsAreTimesOrPercentages() throws Exception {
        // A time offset is read as it stands: 7 s.
        assertEquals(7, skipSeconds("00:00:07", "00:00:30"));
        // A percentage is taken of the duration and truncated: 15% of 30 s.
        assertEquals(4, skipSeconds("15%", "00:00:30"));
        // An empty offset gives 0 rather than an error.
        assertEquals(0, skipSeconds("", "00:00:30"));
        // A percentage that is no whole number does not parse and gives 0 as well.
        assertEquals(0, skipSeconds("12.5%", "00:00:30"));

        List<VASTTrackingEvents.VASTTracking> events = parse(VASTTrackingEvents.class, "<TrackingEvents>"
                + "<Tracking event=\"progress\" offset=\"25%\">a</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:01:05.5\">b</Tracking>"
                + "<Tracking event=\"progress\" offset=\"soon\">c</Tracking></TrackingEvents>").getEvents();
        // 25% is recognised as a percentage and read as the number 25.
        assertEquals(OffsetType.PERCENT, events.get(0).identifyOffsetType());
        assertEquals(25, events.get(0).getOffsetAsPercent());
        assertEquals(OffsetType.TIME, events.get(1).identifyOffsetType());
        // 00:01:05.5 is 65 s plus 500 ms, read as 65500 ms.
        assertEquals(65500, events.get(1).getOffsetAsTime());
        // Text that is neither a percentage nor a time is UNIDENTIFIED.
        assertEquals(OffsetType.UNIDENTIFIED, events.get(2).identifyOffsetType());
    }

    @Test
    public void skipNeedsAnEventNamingSkipAndAUrl() throws Exception {
        List<VASTCustomTracking.VASTTracking> events = parse(VASTCustomTracking.class, "<CustomTracking>"
                + "<Tracking event=\"skip\">http://h/skip</Tracking><Tracking event=\"Skip\">http://h/s</Tracking>"
                + "<Tracking event=\"skipAd\"></Tracking></CustomTracking>").getEvents();
        VASTMediaObject media = new VASTMediaObject("http://h/v.mp4");
        // Before any skip event is set, skipping is off.
        assertFalse(media.isSkipEnabled());
        media.setSkipEvent(events.get(0));
        assertTrue(media.isSkipEnabled());
        assertEquals("http://h/skip", media.getSkipUrl());
        // Event names match by case, so "Skip" yields no skip URL.
        media.setSkipEvent(events.get(1));
        assertNull(media.getSkipUrl());
        // The "skipAd" event has no URL, and setting it turns skipping off again, so the last
        // event set decides.
        media.setSkipEvent(events.get(2));
        assertFalse(media.isSkipEnabled());
    }

    @Test
    public void showRulesOrderPreMidAndPostRolls() {
        // Start rules order by their first argument, mid rules by time, and the end rule comes
        // last. lateMid has the lower first argument (1 against 2) but sorts after earlyMid,
        // because 8000 is later than 5000.
        AdShowRule end = AdShowRule.createEndRule(0, "http://h/post");
        AdShowRule lateMid = AdShowRule.createMidRule(1, 8000, "http://h/mid8");
        // The empty URL is dropped from the rule's URL list.
        AdShowRule earlyMid = AdShowRule.createMidRule(2, 5000, "", "http://h/mid5");
        AdShowRule secondStart = AdShowRule.createStartRule(3, "http://h/pre2");
        AdShowRule firstStart = AdShowRule.createStartRule(1, "http://h/pre1");
        List<AdShowRule> rules = new ArrayList<AdShowRule>(Arrays.asList(end, lateMid, earlyMid, secondStart, firstStart));
        Collections.sort(rules);
        assertEquals(Arrays.asList(firstStart, secondStart, earlyMid, lateMid, end), rules);
        assertEquals(Collections.singletonList("http://h/mid5"), earlyMid.getRuleUrls());
        // MidRollType parses both from its name and from a number; 3 gives PERCENTAGE.
        assertEquals(MidRollType.EVERY_X_CUE_POINTS, MidRollType.parse("EveryXCuePoints"));
        assertEquals(MidRollType.PERCENTAGE, MidRollType.parse(3));

        try {
            // A mid roll at time 0 is refused.
            AdShowRule.createMidRule(0, 0, "http://h/mid");
            fail("a mid roll needs a time");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A start rule whose only URLs are empty or null is refused with the message
            // URL_ERROR.
            AdShowRule.createStartRule(0, "", null);
            fail("a rule needs a url");
        } catch (IllegalArgumentException expected) {
            assertEquals(AdShowRule.URL_ERROR, expected.getMessage());
        }
    }
}
