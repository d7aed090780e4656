/*
 * Sends the library's network tasks to the server that AdServerRule provides and checks both
 * sides. It checks the JSON the contract request carried, the entity or error each task returns,
 * impression counts, a downloaded picture and the device id property. run wires both listeners of
 * a task to one shared slot, executes the task and waits until something lands there, so the slot
 * must be empty before each run.
 */
package com.ixridor.sdk.network;

import static com.ixridor.sdk.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.ixridor.sdk.AdServerRule;
import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapKeyValuesProperty;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.tasks.PictureNetworkTask;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;

import org.apache.commons.collections.map.MultiValueMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestTest {

    /**
     * Supplies the server, its url helper and the await that run uses.
     */
    @Rule
    public AdServerRule ads = new AdServerRule();
    /**
     * Folder for the picture download, removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the NetworkResponse or NetworkError, whichever listener fires; run waits for it to
     * become non-null.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * The JSON body is set before execute. Success and error both end the wait, so callers check
     * the type of result afterwards.
     */
    private <T extends NetworkTask<?>> T run(T task, String json) throws InterruptedException {
        task.setSuccessListener((t, response) -> result.set(response));
        task.setErrorListener((t, error) -> result.set(error));
        task.setJsonEntity(json);
        task.execute();
        await(() -> result.get() != null);
        return task;
    }

    @Test
    public void requestCarriesAllParametersAndComesBackAsAdServingEntity() throws Exception {
        HashMap<String, String> appData = new HashMap<>();
        appData.put("device_type", "phone");
        // The publisher id and app-wide custom data are set statically and come back in the
        // request as publisher_id and custom_params.
        AdformSDK.setPublisherIdAndCustomData(42, appData);
        // The flag is static, so the test sets it itself instead of depending on what earlier code
        // left.
        NetworkSettings.isCustomDataSent = false;
        // The two values under one key are sent as two keyvalues entries.
        MultiValueMap keyValues = MultiValueMap.decorate(new HashMap());
        keyValues.put("section", "sport");
        keyValues.put("section", "local");
        HashMap<String, String> placementData = new HashMap<>();
        placementData.put("page", "front");

        RequestPropertyBuilder2 properties = RequestPropertyBuilder2.init()
                .addMasterTag(7, 0, false)
                .addSizes(AdformEnum.PlacementType.INLINE, new AdSize(320, 50), new AdSize[]{new AdSize(300, 250)}, false)
                .addCustomParamsAndPublisherId()
                .addProperty(MraidKeywordsProperty.createWithKeywords(new ArrayList<>(Arrays.asList("news", "bad,word"))))
                .addProperty(MraidMultiMapKeyValuesProperty.createWithKeyValues(keyValues))
                .addCustomData(placementData);
        // addCustomData registered the placement data, which is sent as custom_data.
        assertTrue(properties.hasCustomData());
        run(new ContractNetworkTask(null), properties.build());

        JsonObject sent = ads.server.getContractRequests().get(0);
        assertEquals(42, sent.get("publisher_id").getAsInt());
        assertEquals("phone", sent.getAsJsonObject("custom_params").get("device_type").getAsString());
        assertEquals("front", sent.getAsJsonObject("custom_data").get("page").getAsString());
        assertEquals("[\"320x50\",\"300x250\"]", sent.get("creative_dimensions").toString());
        assertEquals("[\"news\"]", sent.get("keywords").toString());
        assertEquals(2, sent.getAsJsonArray("keyvalues").size());

        AdServingEntity entity = (AdServingEntity) ((NetworkResponse<?>) result.get()).getEntity();
        // The returned entity reflects the server's answer for tag 7 at 320x50 with keyword news,
        // including its impression URL and a refresh interval of 30.
        assertTrue(AdServingEntity.getSource(entity).contains("Ad 7 320x50 news"));
        assertEquals(ads.url("/impression?master_tag_id=7"), AdServingEntity.getImpressionUrl(entity));
        assertEquals(30, entity.getAdEntity().getRefreshInterval());
        assertEquals(320, entity.getAdEntity().getBannerSizeEntity().getWidth());
    }

    @Test
    public void errorStatusComesBackAsNetworkError() throws Exception {
        // The server answers 400 to this body, and the task reports a SERVER error carrying that
        // status.
        run(new ContractNetworkTask(null), "{keywords:[]}");
        NetworkError error = (NetworkError) result.get();
        assertEquals(400, error.getStatusCode());
        assertEquals(NetworkError.Type.SERVER, error.getType());

        // Nothing is expected to listen on port 1, so the connection fails and the error type is
        // NETWORK rather than SERVER.
        NetworkSettings.setAdxDomain("127.0.0.1:1");
        // Cleared so that await waits for the new task's outcome instead of returning at once.
        result.set(null);
        run(new ContractNetworkTask(null), "{}");
        assertEquals(NetworkError.Type.NETWORK, ((NetworkError) result.get()).getType());
    }

    @Test
    public void impressionGoesOutThroughRawNetworkTask() throws Exception {
        // A raw GET with no body; the server then counts one impression for tag 5.
        run(new RawNetworkTask(NetworkRequest.Method.GET, ads.url("/impression?master_tag_id=5")), null);
        assertTrue(result.get() instanceof NetworkResponse);
        assertEquals(1, ads.server.getImpressionCount(5));
    }

    @Test
    public void pictureIsStoredUnderItsName() throws Exception {
        // The file is saved in the temporary folder under the URL's last segment, logo.png.
        run(new PictureNetworkTask(NetworkRequest.Method.GET, ads.url("/picture/logo.png"), folder.getRoot().getPath()), null);
        PicEntity picture = ((NetworkResponse<PicEntity>) result.get()).getEntity();
        byte[] png = Files.readAllBytes(new File(folder.getRoot(), "logo.png").toPath());
        assertEquals(new File(folder.getRoot(), "logo.png").getAbsolutePath(), picture.getPath());
        // Bytes 1 to 3 of a PNG file spell PNG, so this checks that the saved bytes are the
        // picture.
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void advertisingIdTaskReadsTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // The task reads ANDROID_ID and passes an MraidDeviceIdProperty to the listener, which
        // stores it in result.
        new AdvertisingIdTask(app, result::set).execute();
        await(() -> result.get() != null);
        assertEquals("\"device_id\":\"dev-1\"", ((MraidDeviceIdProperty) result.get()).toJson());

        // With no ANDROID_ID, no property is created at all.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertNull(MraidDeviceIdProperty.createWithDeviceId(app));
    }
}
