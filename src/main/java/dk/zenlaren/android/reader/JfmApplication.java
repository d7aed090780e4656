/*
 * Downloads per-title edition graphics and colour data and the list of titles that open zoomed,
 * and wires up ad and tracking services when the app starts. onCreate sets up the ad service and
 * trackers, starts the zoom-title download and then calls refreshEditionGraphics. That method
 * gathers titles from the kiosk navigation, at most once a day, and builds three download URLs for
 * each. On the first run the downloads go through fetchGraphic, whose tasks run one at a time on
 * the serial executor. On later runs they are queued as work for JfmGraphicsAndColorsService.
 * Downloaded images are written to Storage, and hex colour text is merged into hexColors and saved
 * to a private file.
 */
package dk.zenlaren.android.reader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.bluekai.sdk.BlueKai;
import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.builders.CustomParamBuilder;
import com.ixridor.sdk.utils.AdApplicationService;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.config.Navigation;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.StopRequestException;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.storage.Storage;

import dk.zenlaren.android.reader.statistics.JfmBlueKaiTracker;
import dk.zenlaren.android.reader.statistics.JfmTNSTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JfmApplication extends com.velrotor.reader.Application  implements AdApplicationService.ServiceListener {

    /**
     * Log tag shared by the outer class and both inner tasks.
     */
    private static final String TAG = JfmApplication.class.getSimpleName();



    /**
     * Created in onCreate, so getAdService returns null before that.
     */
    private AdApplicationService adService;

    /**
     * Replaced on every refresh that gets past the daily check; it holds each distinct
     * "customer/pressCode" title string once.
     */
    private ArrayList<String> uniqueTitles = new ArrayList<>();
    /**
     * Maps a customer prefix to its downloaded hex colour text; it grows across ContentTask
     * results and is written out whole each time.
     */
    private HashMap<String, String> hexColors = new HashMap<>();

    /**
     * Collects title strings from every kiosk item's regions and requests three resources per
     * title: category graphic, top graphic and hex colours. The stored timestamp decides both
     * whether to run and whether to fetch in-process or through the service.
     */
    private void refreshEditionGraphics() {
        long currentTimeMillis = System.currentTimeMillis();
        long millis = ReaderPreferenceUtilities.getLong("specific_editions_update");

        // Refresh at most once a day
        long diff = currentTimeMillis - millis;
        // toDays truncates, so 23 hours 59 minutes since the last update gives 0 and returns; a
        // full 24 hours gives 1 and continues.
        if(TimeUnit.MILLISECONDS.toDays(diff) < 1) {
            return;
        }

        final ArrayList<String> titles = new ArrayList();
        Navigation navigation = AppConfig.getInstance().getNavigation();
        for(JSONObject kiosk : navigation.getNavigationItems("kiosk")) {
            try {
                // A kiosk with a non-string id throws ClassCastException here, which the
                // JSONException handler does not catch.
                String kiosk_id = (String) kiosk.get("id");
                JSONObject edition = navigation.getItem(kiosk_id);
                JSONArray regions = edition.optJSONArray("regions");
                if (regions != null) {
                    for (int i=0; i<regions.length(); i++) {
                        JSONObject region = regions.optJSONObject(i);
                        if (region != null) {
                            for (String t : JSONHelper.toStringArray(region.optJSONArray("titles"))) {
                                titles.add(t);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A bad kiosk entry is logged and skipped, so the remaining kiosks are still
                // processed.
                Log.d(TAG, "JSONException: " + e);
            }
        }
        // The HashSet removes duplicate titles shared between regions or kiosks, and the order of
        // the resulting list is not defined.
        uniqueTitles = new ArrayList<>(new HashSet<>(titles));

        for(String t : uniqueTitles) {

            if (t != null && !t.equals("")) {
                // Titles are "customer/pressCode" and are split at the first slash; "abc/x1" gives
                // customer "abc" and press code "x1", and a title without a slash is skipped.
                int index = t.indexOf("/");
                if (index >= 0) {
                    final String customer = t.substring(0, index);
                    String titlePressCode = t.substring(index + 1);


                    final int scale_factor = 3;
                    // The int cast truncates the density and the result is capped at 3: 2.625
                    // gives 2, 4.0 gives 3, and 0.75 gives 0.
                    int density = (int)getResources().getDisplayMetrics().density;
                    int scale = density > scale_factor ? scale_factor : density;

                    String  KategoriGrafik_url,
                            KategoriGrafik_file_name,
                            KategoriGrafik_type,
                            TopGrafik_url,
                            TopGrafik_file_name,
                            TopGrafik_type,
                            hex_url,
                            hex_file_name,
                            hex_type;

                    KategoriGrafik_url = "https://app.publisher.example/external/getGraphics.ext.php?prefix="+customer+"&folder="+titlePressCode+"&sub=kategorigrafik&scale=" + scale;
                    // These file names follow the same type_customer_folder.png pattern that
                    // GraphicTask uses, so both fetch paths write the same names.
                    KategoriGrafik_file_name = "KategoriGrafik_" + customer + "_" + titlePressCode + ".png";
                    KategoriGrafik_type = "KategoriGrafik";

                    TopGrafik_url = "https://app.publisher.example/external/getGraphics.ext.php?prefix="+customer+"&folder="+titlePressCode+"&sub=topgrafik&scale=" + scale;
                    TopGrafik_file_name = "TopGrafik_" + customer + "_" + titlePressCode + ".png";
                    TopGrafik_type = "TopGrafik";

                    // The hex URL depends only on the customer, so titles that share a customer
                    // request the same colour data again.
                    hex_url = "https://app.publisher.example/external/getGraphics.ext.php?sub=hex&prefix="+customer;
                    hex_file_name = "Hex_" + customer + "_" + titlePressCode + ".png";
                    hex_type = "Hex";


                    // Fetch directly on the first run, otherwise hand the work to the service
                    if (millis == 0){
                        // fetchGraphic returns at once and runs the download on the serial
                        // executor, so the timestamp below is saved before any download finishes.
                        fetchGraphic(KategoriGrafik_url, KategoriGrafik_type, customer, titlePressCode);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", KategoriGrafik_url);
                        intent.putExtra("image_file_name", KategoriGrafik_file_name);
                        intent.putExtra("type", KategoriGrafik_type);
                        // Every request uses job id 1000, so all of them go to the same service
                        // job.
                        JobIntentService.enqueueWork(Application.getAppContext(), JfmGraphicsAndColorsService.class, 1000, intent);
                    }

                    if (millis == 0){
                        fetchGraphic(TopGrafik_url, TopGrafik_type, customer, titlePressCode);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", TopGrafik_url);
                        intent.putExtra("image_file_name", TopGrafik_file_name);
                        intent.putExtra("type", TopGrafik_type);
                        JobIntentService.enqueueWork(Application.getAppContext(), JfmGraphicsAndColorsService.class, 1000, intent);
                    }

                    if (millis == 0) {
                        fetchGraphic(hex_url, hex_type, customer, titlePressCode);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", hex_url);
                        intent.putExtra("image_file_name", hex_file_name);
                        // Only the hex request carries the customer, which keys the colour entry.
                        intent.putExtra("customer", customer);
                        intent.putExtra("type", hex_type);
                        JobIntentService.enqueueWork(Application.getAppContext(), JfmGraphicsAndColorsService.class, 1000, intent);
                    }
                }
            }
        }
        // Saved even when titles were skipped or downloads fail, so the next attempt waits another
        // day.
        ReaderPreferenceUtilities.putLong("specific_editions_update",currentTimeMillis);
    }


    /**
     * Fetches a text body in the background, then, on the main thread, stores hex colour data or
     * adds zoom-open titles, depending on type.
     */
    private class ContentTask extends AsyncTask<Void, Void, String> {
        private String url;
        private String type;
        private String customer;
        /**
         * Stays null unless the body was read, so every failure path below returns null.
         */
        private String result;


        public ContentTask(String url, String type, String customer) {
            this.url =url;
            this.type = type;
            this.customer = customer;
        }

        /**
         * Returns null when the text is not valid JSON (json stays null) or when parsing throws
         * NullPointerException.
         */
        private JSONObject parseJson(String jsonData) {
            JSONObject json = null;

            try {
                json = new JSONObject(jsonData);
            } catch (JSONException ignored) {
            } catch (NullPointerException e) {
                return null;
            }
            return json;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Locking on the class lets only one ContentTask download run at a time, even across
            // executors.
            synchronized (ContentTask.class) {

                if (!NetworksUtility.isConnected())
                    return null;

                L.debug(TAG, "Fetching content from url: " + this.url);

                final OkHttpClient client = OkHttpFactory.Companion.getClient();

                // The cache rules accept a cached response up to 10 minutes old, plus up to 10
                // minutes past expiry.
                final Request.Builder builder = new Request.Builder()
                        .cacheControl(new CacheControl.Builder()
                                .maxAge(10, TimeUnit.MINUTES)
                                .maxStale(10, TimeUnit.MINUTES)
                                .build())
                        .url(this.url);

                final Request request = builder.build();
                Response response = null;

                try {
                    response = client.newCall(request).execute();
                    // A non-2xx status becomes an IOException and is reported through the 495
                    // branch below.
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    result = readStream(response.body().byteStream());
                    return result;
                } catch (SocketTimeoutException | ConnectException e) {
                    L.error(TAG, e.getMessage(), e);
                } catch (FileNotFoundException e){
                    L.report(new StopRequestException(404, "Failed reading response: " + e, e));
                } catch (IOException e) {
                    L.report(new StopRequestException(495, "Failed reading response: " + e, e));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response on every path, including the early throw for a bad
                    // status.
                    Utils.closeQuietly(response);
                }
                return result;

            }
        }

        @Override
        protected void onPostExecute(String data) {
            // readStream ends every line with '\n', and these are removed so the colour value is
            // stored as a single line.
            if (type.equals("Hex") && data != null){
                hexColors.put(customer,data.replaceAll("\\n",""));
                try {
                    File file = new File(getDir("data", Context.MODE_PRIVATE), type + ".map");
                    // Rewrites the whole Hex.map file with the full map, so earlier customers are
                    // kept in it.
                    ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
                    output.writeObject(hexColors);
                    output.close();
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "FileNotFoundException: " + e);
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e);
                }
            }
            if (type.equals("ZoomOpenArticles")) {
                JSONObject zoomObject = parseJson(data);
                if (zoomObject != null) {
                    // Each key is a customer and its value an array whose first element is the
                    // press code; {"abc":["x1"]} adds "abc/x1", the same form as the kiosk titles.
                    Iterator it = zoomObject.keys();
                    while (it.hasNext()) {
                        String titleCustomer = (String) it.next();
                        try {
                            JSONArray jsonArray = (JSONArray) zoomObject.get(titleCustomer);
                            String pressCode = jsonArray.getString(0);
                            Application.zoomOpenTitles.add(titleCustomer+"/"+pressCode);
                        } catch (JSONException e) {
                            Log.d(TAG, "JSONException: " + e);
                        }
                    }
                }
            }
        }

        /**
         * Reads the body line by line as text, closes the stream on every path and returns null if
         * reading fails partway.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A body cut off while it is read is no result.
                return null;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

    }

    /**
     * Downloads one image and writes the response body to Storage as a PNG named after its type,
     * customer and folder.
     */
    private class GraphicTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private String type;
        private String customer;
        private String folder;

        public GraphicTask(String url, String type, String customer, String folder) {
            this.url =url;
            this.type = type;
            this.customer = customer;
            this.folder = folder;
        }



        @Override
        protected Void doInBackground(Void... params) {

            // Serialises image downloads across all GraphicTask instances, in the same way as
            // ContentTask.
            synchronized (GraphicTask.class) {

                if (!NetworksUtility.isConnected())
                    return null;

                L.debug(TAG, "Fetching graphic from url: " + this.url);

                final OkHttpClient client = OkHttpFactory.Companion.getClient();

                final Request.Builder builder = new Request.Builder()
                        .cacheControl(new CacheControl.Builder()
                                .maxAge(10, TimeUnit.MINUTES)
                                .maxStale(10, TimeUnit.MINUTES)
                                .build())
                        .url(this.url);

                final Request request = builder.build();
                Response response = null;

                try {
                    response = client.newCall(request).execute();
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    // For type "TopGrafik", customer "abc" and folder "x1" this gives
                    // "TopGrafik_abc_x1.png".
                    String filename = type + "_" + customer + "_" +folder + ".png";
                    InputStream inputStream = response.body().byteStream();
                    Storage.getInstance().writeStream(inputStream, filename);

                } catch (SocketTimeoutException | ConnectException e) {
                    L.error(TAG, e.getMessage(), e);
                } catch (FileNotFoundException e){
                    L.report(new StopRequestException(404, "Failed reading response: " + e, e));
                } catch (IOException e) {
                    L.report(new StopRequestException(495, "Failed reading response: " + e, e));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(response);
                }

            }
            return null;
        }
    }

    /**
     * Picks the task by type: "ZoomOpenArticles" and "Hex" produce text, the two graphic types
     * produce files, and any other type does nothing.
     */
    private void fetchGraphic(String url, String type, String customer, String folder) {

        if (type.equals("ZoomOpenArticles") || type.equals("Hex")){
            // The override only calls super, so results are handled as in ContentTask.
            new ContentTask(url, type, customer) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        if (type.equals("KategoriGrafik") || type.equals("TopGrafik")){
            new GraphicTask(url, type, customer, folder).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

    }






    /**
     * A device that is neither tablet nor TV counts as a phone, so TVs are reported as "tablet" in
     * onCreate.
     */
    public static boolean isPhone() {
        return !Application.getAppResources().getBoolean(R.bool.is_tablet) &&
                !Application.getAppResources().getBoolean(R.bool.is_tv);
    }

    @Override
    public AdApplicationService getAdService() {
        return adService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate so the base application is set up before the ad service is
        // created.
        adService = AdApplicationService.init();

        final String device;
         if (isPhone()) {
            device = "phone";
        } else {
            device = "tablet";
        }
        // Adform publisher id
        AdformSDK.setPublisherIdAndCustomData(0, CustomParamBuilder
                .startCreating()
                .addCustomParam("device_type", device)
                .buildParams());

        // Both trackers are registered with the shared TrackingUtilities before any download
        // starts.
        JfmBlueKaiTracker blueKaiTracker = JfmBlueKaiTracker.getInstance();
        blueKaiTracker.setBlueKai(BlueKai.getInstance(this));
        TrackingUtilities.getInstance().addTracker(blueKaiTracker);
        TrackingUtilities.getInstance().addTracker(JfmTNSTracker.getInstance());

        // Customer and folder are empty because the zoom result is keyed by the JSON itself.
        fetchGraphic("https://device.reader-service.example/custom/service/pinch_open_titles.php", "ZoomOpenArticles", "","");
        // Runs after the zoom request is queued; the daily check may return without any work.
        refreshEditionGraphics();

    }

}
