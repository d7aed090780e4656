/*
 * Checks the two request-property builders against exact output strings, and checks the SDK's
 * static publisher and custom-data state. The first test covers the JSON and GET forms, the size
 * rules per placement and the rejection of bad master tags. The second sets the publisher id and
 * custom data through AdformSDK and watches them go out until NetworkSettings.isCustomDataSent is
 * set, which is why it clears that shared flag first.
 */
package com.ixridor.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum.PlacementType;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {

    @Test
    public void propertiesAreWrittenAsJsonMembersOrUrlPairs() throws Exception {
        // The empty value and the zero price add no member, and only the nonzero price becomes
        // dynamic_price.
        assertEquals("{a:\"b\",\"n\":5,\"dynamic_price\":2.0}", RequestPropertyBuilder2.init()
                .addProperty("a", "b").addProperty("n", 5, true).addProperty("empty", "").addPrice(0).addPrice(2).build());
        // The GET type writes the same properties as a query string that starts with a question
        // mark.
        assertEquals("?a=b&n=5", RequestPropertyBuilder2.init(RequestPropertyBuilder2.Type.GET)
                .addProperty("a", "b").addProperty("n", 5).build());
        // An interstitial placement is sent as 1x1 whatever size is passed, here 320x50, and the
        // master tag comes out as 9.
        assertEquals("{\"master_tag_id\":9,\"creative_dimensions\":[\"1x1\"]}", RequestPropertyBuilder2.init()
                .addMasterTag(0, 9, true).addSizes(PlacementType.INTERSTITIAL, new AdSize(320, 50), null, false).build());
        // An inline SmartAdSize writes no creative_dimensions, even when extra sizes are given.
        assertEquals("{}", RequestPropertyBuilder2.init()
                .addSizes(PlacementType.INLINE, new SmartAdSize(), new AdSize[]{new AdSize(1, 2)}, false).build());
        assertEquals("{\"master_tag_id\":3,\"creative_dimensions\":[\"320x50\"]}", RequestPropertyBuilder.startJsonBuilder()
                .addMasterTag(3).addSize(PlacementType.INLINE, new AdSize(320, 50)).build());
        // The newer builder rejects a negative master tag with an unchecked exception, and the
        // older one rejects a zero tag with AdParameterException.
        try {
            RequestPropertyBuilder2.init().addMasterTag(-1, 0, false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            RequestPropertyBuilder.startJsonBuilder().addMasterTag(0);
            fail();
        } catch (AdParameterException expected) {
        }
    }

    @Test
    public void customDataGoesOutWithThePublisherIdUntilMarkedSent() {
        // A publisher id of -1 keeps both publisher_id and custom_params out of the body.
        AdformSDK.setPublisherIdAndCustomData(-1, new HashMap<>(Collections.singletonMap("device_type", "tablet")));
        // isCustomDataSent is static, so it is cleared here so that state left by another test
        // cannot hide the custom data.
        NetworkSettings.isCustomDataSent = false;
        assertEquals("{}", RequestPropertyBuilder2.init().addCustomParamsAndPublisherId().build());

        AdformSDK.setPublisherIdAndCustomData(5, new HashMap<>(Collections.singletonMap("device_type", "tablet")));
        RequestPropertyBuilder2 first = RequestPropertyBuilder2.init().addCustomParamsAndPublisherId();
        assertTrue(first.hasCustomData());
        assertEquals("{\"publisher_id\":5,\"custom_params\":{\"device_type\":\"tablet\"}}", first.build());

        // Once the data is marked sent, later builders drop custom_params but still send
        // publisher_id 5.
        AdformSDK.setCustomDataAsSent();
        RequestPropertyBuilder2 next = RequestPropertyBuilder2.init().addCustomParamsAndPublisherId();
        assertFalse(next.hasCustomData());
        assertEquals("{\"publisher_id\":5}", next.build());
    }
}
