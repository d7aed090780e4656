/*
 * Parses one VAST 3.0 document, holding a wrapper ad and an inline ad, through an XmlParser bound
 * to VASTRoot, then checks each field the entity classes expose. DOC is built to hit the parser's
 * edge cases: CDATA with surrounding whitespace, an unknown element, repeated elements that become
 * lists, and attributes that must be converted to numbers or booleans. It also covers a skip
 * offset derived from a percentage and a media file with a width that is not a number.
 */
package com.ixridor.sdk.parsers.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTWrapper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserTest {

    /**
     * The root element is a lowercase vast, and the inline ad carries the optional children the
     * entities map, so a field that stops binding shows up as a failed assertion below.
     */
    static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<vast version=\"3.0\">\n"
            + " <Ad id=\"w1\"><Wrapper>\n"
            + "  <AdSystem version=\"1\">Outer</AdSystem>\n"
            + "  <VASTAdTagURI>\n  <![CDATA[http://h/next?a=1&b=2]]>\n  </VASTAdTagURI>\n"
            + "  <Impression>http://h/wimp</Impression><Unknown foo=\"x\">skipped</Unknown>\n"
            + "  <Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"complete\">http://h/wcomplete</Tracking></TrackingEvents></Linear></Creative></Creatives>\n"
            + " </Wrapper></Ad>\n"
            + " <Ad id=\"a1\" sequence=\"2\"><InLine>\n"
            + "  <AdSystem>Stand-in</AdSystem><AdTitle> Clip </AdTitle><Description>D</Description>\n"
            + "  <Error>http://h/e1</Error><Error>http://h/e2</Error>\n"
            + "  <Impression id=\"i\"><![CDATA[http://h/imp]]></Impression>\n"
            + "  <Pricing model=\"CPM\" currency=\"EUR\">1.5</Pricing>\n"
            + "  <Creatives><Creative id=\"c1\" sequence=\"1\"><Linear skipoffset=\"25%\">\n"
            + "   <Duration>00:00:20</Duration>\n"
            + "   <AdParameters xmlEncoded=\"true\">p=1</AdParameters>\n"
            + "   <TrackingEvents><Tracking event=\"start\">http://h/start</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:05.500\">http://h/p</Tracking></TrackingEvents>\n"
            + "   <VideoClicks><ClickThrough id=\"ct\">http://h/land</ClickThrough>"
            + "<ClickTracking>http://h/c1</ClickTracking><ClickTracking>http://h/c2</ClickTracking></VideoClicks>\n"
            + "   <MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\""
            + " bitrate=\"500.5\" scalable=\"true\" id=\"m1\" codec=\"h264\">\n   http://h/v.mp4\n   </MediaFile>"
            + "<MediaFile width=\"x\" type=\"video/webm\">http://h/v.webm</MediaFile></MediaFiles>\n"
            + "  </Linear></Creative></Creatives>\n"
            + "  <Extensions><Extension type=\"skip\"><CustomTracking>"
            + "<Tracking event=\"onSkip\">http://h/skip</Tracking></CustomTracking></Extension></Extensions>\n"
            + " </InLine></Ad>\n"
            + "</vast>\n";

    @Test
    public void parsesWrapperAndInlineAdWithEveryValue() throws Exception {
        // wrapStringAsInputStream feeds the string to the parser as a stream, and the parser is
        // typed by the root class it fills.
        VASTRoot root = new XmlParser<VASTRoot>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(DOC));

        assertEquals("3.0", root.getVersion());
        assertEquals(2, root.getAds().size());

        VASTAd wrapperAd = root.getAds().get(0);
        assertEquals("w1", wrapperAd.getId());
        // Absent attributes and elements stay null rather than getting defaults.
        assertNull(wrapperAd.getSequence());
        assertNull(wrapperAd.getInLine());
        VASTWrapper wrapper = wrapperAd.getWrapper();
        assertEquals("Outer", wrapper.getAdSystem().getText());
        assertEquals("1", wrapper.getAdSystem().getVersion());
        // The CDATA text comes back without its surrounding newlines and spaces, and the ampersand
        // stays as written because CDATA is not entity-decoded.
        assertEquals("http://h/next?a=1&b=2", wrapper.getVastAdTagUri());
        assertEquals("http://h/wimp", wrapper.getImpression().get(0).getText());
        // The Unknown element next to the impression is skipped and adds nothing to the list.
        assertEquals(1, wrapper.getImpression().size());
        // Wrapper creatives use the same classes as inline ones, down to the tracking events.
        VASTTrackingEvents.VASTTracking wrapperTracking = wrapper.getCreatives().getCreatives().get(0)
                .getLinear().getTrackingEvents().getEvents().get(0);
        assertEquals("complete", wrapperTracking.getEvent());
        assertEquals("http://h/wcomplete", wrapperTracking.getText());

        VASTAd ad = root.getAds().get(1);
        assertEquals("a1", ad.getId());
        // The sequence attribute is converted to an Integer.
        assertEquals(Integer.valueOf(2), ad.getSequence());
        VASTInLine inLine = ad.getInLine();
        assertEquals("Stand-in", inLine.getAdSystem().getText());
        // Element text is trimmed, so " Clip " becomes "Clip".
        assertEquals("Clip", inLine.getAdTitle());
        assertEquals("D", inLine.getDescription());
        // Each repeated Error element adds one string to a list, in document order.
        assertEquals("[http://h/e1, http://h/e2]", inLine.getError().toString());
        assertEquals("i", inLine.getImpression().get(0).getId());
        assertEquals("http://h/imp", inLine.getImpression().get(0).getText());
        assertEquals("CPM", inLine.getPricing().getModel());
        assertEquals("EUR", inLine.getPricing().getCurrency());
        // The price is kept as its text, not parsed.
        assertEquals("1.5", inLine.getPricing().getText());

        VASTCreatives.VASTCreative creative = inLine.getCreatives().getCreatives().get(0);
        assertEquals("c1", creative.getId());
        assertEquals(Integer.valueOf(1), creative.getSequence());
        VASTLinear linear = creative.getLinear();
        assertEquals("25%", linear.getSkipoffset());
        assertEquals("00:00:20", linear.getDuration());
        // This value is derived from the percentage and the duration: 25% of 00:00:20 is 0.25 × 20
        // s = 5 s.
        assertEquals(5, linear.getSkipOffsetSeconds());
        // The xmlEncoded attribute string "true" becomes a boolean.
        assertTrue(linear.getAdParameters().isXmlEncoded());
        assertEquals("p=1", linear.getAdParameters().getText());

        VASTTrackingEvents.VASTTracking start = linear.getTrackingEvents().getEvents().get(0);
        VASTTrackingEvents.VASTTracking progress = linear.getTrackingEvents().getEvents().get(1);
        assertEquals("start", start.getEvent());
        assertEquals("http://h/start", start.getText());
        assertEquals("progress", progress.getEvent());
        // The progress offset is kept as the raw time string, milliseconds included.
        assertEquals("00:00:05.500", progress.getOffset());
        assertEquals("http://h/p", progress.getText());

        assertEquals("ct", linear.getVideoClicks().getClickThrough().getId());
        assertEquals("http://h/land", linear.getVideoClicks().getClickThrough().getText());
        // Both ClickTracking elements are kept, in order.
        assertEquals(2, linear.getVideoClicks().getClickTracking().size());
        assertEquals("http://h/c2", linear.getVideoClicks().getClickTracking().get(1).getText());

        VASTMediaFiles.VASTMediaFile mp4 = linear.getMediaFiles().getMediaFiles().get(0);
        assertEquals("progressive", mp4.getDelivery());
        assertEquals("video/mp4", mp4.getType());
        assertEquals("h264", mp4.getCodec());
        assertEquals("m1", mp4.getId());
        // width, height and bitrate are converted from attribute strings, and bitrate keeps its
        // fraction, 500.5.
        assertEquals(640, mp4.getWidth());
        assertEquals(360, mp4.getHeight());
        assertEquals(500.5f, mp4.getBitrate(), 0f);
        assertTrue(mp4.isScalable());
        // The URL is trimmed of the newlines and indentation around it.
        assertEquals("http://h/v.mp4", mp4.getText());
        // A width that is no number is left unset; the rest of the file still binds.
        VASTMediaFiles.VASTMediaFile webm = linear.getMediaFiles().getMediaFiles().get(1);
        assertEquals(0, webm.getWidth());
        assertEquals("video/webm", webm.getType());
        assertEquals("http://h/v.webm", webm.getText());

        // Extension tracking uses VASTCustomTracking's own VASTTracking type, not the one under
        // TrackingEvents.
        VASTCustomTracking.VASTTracking skip = inLine.getExtensions().getExtensions().get(0)
                .getCustomTracking().getEvents().get(0);
        assertEquals("skip", inLine.getExtensions().getExtensions().get(0).getType());
        assertEquals("onSkip", skip.getEvent());
        assertEquals("http://h/skip", skip.getText());
    }
}
