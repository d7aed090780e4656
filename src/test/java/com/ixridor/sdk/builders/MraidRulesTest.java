/*
 * Checks layout and calendar rules with fixed inputs. It covers expand placement on a 1080x1920
 * screen from ExpandCalculator, resize rectangles and close-control shifts from ResizeUtils, and
 * recurrence and time parameters that CalendarEventBuilder derives from an event map. Each check
 * builds its input, runs the builder or utility and compares exact numbers or strings, so any
 * change to a rule shows up as a changed value.
 */
package com.ixridor.sdk.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.ResizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MraidRulesTest {

    /**
     * Builds an expand on a fixed 1080x1920 screen with a 60 px status bar. The three calculate
     * steps run in this order, and build returns the bundle holding their outputs.
     */
    private static Bundle expand(int width, int height) throws Exception {
        return ExpandCalculator.start().addDimen(ExpandCalculator.INPUT_SCREEN_SIZE, new Dimen(1080, 1920))
                .addDimen(ExpandCalculator.INPUT_RESIZE_DIMEN, new Dimen(width, height))
                .addDimen(ExpandCalculator.INPUT_STATUS_BAR_HEIGHT, new Dimen(0, 60))
                .calculateAndAddSize().calculateAndAddCurrentPos().calculateStatusBarVisibility().build();
    }

    @Test
    public void expandIsCentredAndClampedToTheScreen() throws Exception {
        Bundle small = expand(600, 400);
        assertEquals("600x400", small.getSerializable(ExpandCalculator.OUTPUT_EXPANDED_SIZE).toString());
        Point position = (Point) small.getSerializable(ExpandCalculator.OUTPUT_CUR_POS);
        // The expand is centred: x is (1080 - 600) / 2 = 240 and y is (1920 - 400) / 2 = 760.
        assertEquals(240, position.x);
        assertEquals(760, position.y);

        // A width of -1 and a height of 5000 both come out as the full screen, and the status bar
        // is then reported hidden.
        Bundle full = expand(-1, 5000);
        assertEquals("1080x1920", full.getSerializable(ExpandCalculator.OUTPUT_EXPANDED_SIZE).toString());
        assertFalse(full.getBoolean(ExpandCalculator.OUTPUT_STATUS_BAR_VISIBILITY));
    }

    @Test
    public void resizeRectanglesStayOnScreenUnlessAllowed() {
        Rect screen = new Rect(0, 0, 1080, 1920);
        Rect banner = new Rect(100, 1800, 900, 1900);
        ResizeProperties kept = new ResizeProperties(600, 500, 0, 0, ClosePositionRules.TOP_RIGHT, false);
        // With no offset the rect starts at the banner's top-left (100, 1800) and spans 600x500,
        // so it would end at 2300. Offscreen is not allowed, so it moves up by 380 to end at the
        // screen bottom of 1920.
        assertEquals(new Rect(100, 1420, 700, 1920), ResizeUtils.calculateResizeRect(kept, screen, banner, false));
        ResizeProperties free = new ResizeProperties(600, 500, -200, 0, ClosePositionRules.TOP_RIGHT, true);
        // With allowOffscreen true, the -200 x offset gives a left edge of 100 - 200 = -100. The
        // rect keeps its 2300 bottom, outside the screen.
        assertEquals(new Rect(-100, 1800, 500, 2300), ResizeUtils.calculateResizeRect(free, screen, banner, false));
        // The close control hangs 50 px over the left edge: the whole ad moves right by 50.
        assertEquals(new Rect(-50, 1800, 550, 2300),
                ResizeUtils.moveResizeRectByClosePosition(new Rect(-100, 1800, 500, 2300), new Rect(-50, 1800, 0, 1850), screen));
        // A resize in a web view without an MRAID listener is dropped, like the other commands.
        AdWebView webView = new AdWebView(RuntimeEnvironment.getApplication(), new JsLoadBridge(null, null));
        // Nothing is asserted here; the test passes as long as building and executing the command
        // throw nothing.
        MraidCommandBuilder.build("resize?width=300&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=true", webView)
                .execute();
    }

    @Test
    public void calendarRulesFollowTheFrequency() {
        HashMap<String, String> event = new HashMap<>();
        event.put("description", "Market");
        event.put("start", "2026-01-05T09:30:00+0000");
        event.put("frequency", "monthly");
        // The resulting rule keeps days 1 and 15 and leaves out 60.
        event.put("daysInMonth", "1, 15, 60");
        // An expiry that does not parse leaves UNTIL out of the rule rather than failing the
        // build.
        event.put("expires", "bad date");
        event.put("status", "Confirmed");
        HashMap<String, Object> params = CalendarEventBuilder.start(event).addReccurence().addValidDate("start")
                .addValidStatus("status").buildParams();
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1,15;", params.get("rrule"));
        // The start string, with its +0000 offset, becomes epoch milliseconds in beginTime.
        assertEquals(1767605400000L, params.get("beginTime"));
        assertEquals(1, params.get("eventStatus"));

        event.put("frequency", "yearly");
        // Month 0 is left out, so only BYMONTH=12 remains.
        event.put("monthsInYear", "12,0");
        // A parseable expiry, here in the Z zone, is written as UNTIL in compact date-T-time form.
        event.put("expires", "2027-01-01T00:00Z");
        assertEquals("FREQ=YEARLY;BYMONTH=12;UNTIL=20270101T000000;",
                CalendarEventBuilder.start(event).addReccurence().buildParams().get("rrule"));
        // The rule keeps ASCII digits where the default locale writes others.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("FREQ=YEARLY;BYMONTH=12;UNTIL=20270101T000000;",
                    CalendarEventBuilder.start(event).addReccurence().buildParams().get("rrule"));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails,
            // which keeps later tests unaffected.
            Locale.setDefault(locale);
        }
        // With a bad date, addReccurence only drops UNTIL, but addValidDate throws
        // IllegalArgumentException. fail runs only if it does not throw.
        try {
            event.put("end", "tomorrow");
            CalendarEventBuilder.start(event).addValidDate("end");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
