/*
 * Every other call reads the consent data that initOTSDKData cached under "data", so before a
 * successful download status lookups give -1 and the preference centre does not open. Choices from
 * either dialog go through store, which writes the group's status and a consent date; once that
 * date exists the banner is no longer shown.
 */
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OneTrust headless SDK, which no Maven registry serves: only the members the app
 * calls. It downloads the consent data (banner texts and consent groups) from
 * https://{domainURL}/consent/{domainId}/{language}, shows a plain banner and preference centre
 * built from it, keeps each group's status in SharedPreferences "onetrust_consent" and, like the
 * real SDK, broadcasts every stored status with the group id as the action and the status in
 * the extra "OT_CONSENT_STATUS".
 */
public class OTPublishersHeadlessSDK {

    private final Context context;
    private final SharedPreferences preferences;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("onetrust_consent", Context.MODE_PRIVATE);
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /** Downloads on a worker thread and reports on the main thread. */
    public void initOTSDKData(String domainURL, String domainId, String languageCode, Object otSdkParams, OTCallback callback) {
        // The otSdkParams argument is ignored here, whereas the real SDK reads its options, such
        // as country and region codes, from it.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domainURL + "/consent/" + domainId + "/" + languageCode).openConnection();
                int code = connection.getResponseCode();
                if (code != 200) {
                    main.post(() -> callback.onFailure(new OTResponse(code, "Consent data download failed")));
                    return;
                }
                String data;
                try (InputStream in = connection.getInputStream()) {
                    data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                preferences.edit().putString("data", new JSONObject(data).toString()).apply();
                main.post(() -> callback.onSuccess(new OTResponse(200, "Consent data downloaded")));
            } catch (IOException | JSONException e) {
                main.post(() -> callback.onFailure(new OTResponse(0, String.valueOf(e.getMessage()))));
            }
        }).start();
    }

    public JSONObject getOTSDKData() {
        try {
            return new JSONObject(preferences.getString("data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** uiType 0 shows the banner, and only while no consent has been given; any other the preference centre. */
    public void setupUI(FragmentActivity activity, int uiType) {
        if (uiType != 0) {
            showPreferenceCenterUI(activity);
        } else if (!preferences.contains("consented_date")) {
            JSONObject data = getOTSDKData();
            for (OTEventListener listener : listeners) {
                listener.onShowBanner();
            }
            new AlertDialog.Builder(activity)
                    .setTitle(data.optString("bannerTitle"))
                    .setMessage(data.optString("bannerText"))
                    .setCancelable(false)
                    .setPositiveButton(data.optString("acceptAll"), (dialog, which) -> bannerChoice(true))
                    .setNegativeButton(data.optString("rejectAll"), (dialog, which) -> bannerChoice(false))
                    .show();
        }
    }

    public void showPreferenceCenterUI(FragmentActivity activity) {
        JSONArray groups = getOTSDKData().optJSONArray("groups");
        if (groups == null) {
            return;
        }
        String[] names = new String[groups.length()];
        boolean[] checked = new boolean[groups.length()];
        for (int i = 0; i < groups.length(); i++) {
            names[i] = groups.optJSONObject(i).optString("name");
            checked[i] = getConsentStatusForGroupId(groups.optJSONObject(i).optString("id")) == 1;
        }
        for (OTEventListener listener : listeners) {
            listener.onShowPreferenceCenter();
        }
        new AlertDialog.Builder(activity)
                .setTitle(getOTSDKData().optString("preferenceCenterTitle"))
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(getOTSDKData().optString("confirm"), (dialog, which) -> {
                    for (int i = 0; i < checked.length; i++) {
                        store(groups.optJSONObject(i), checked[i] ? 1 : 0);
                    }
                    for (OTEventListener listener : listeners) {
                        listener.onPreferenceCenterConfirmChoices();
                        listener.onHidePreferenceCenter();
                        listener.allSDKViewsDismissed("preferenceCenterConfirmChoices");
                    }
                })
                .show();
    }

    /** 1 consented, 0 not, -1 for a group the downloaded data has not. Before any choice, the group's default. */
    public int getConsentStatusForGroupId(String groupId) {
        JSONArray groups = getOTSDKData().optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group.optString("id").equals(groupId)) {
                return preferences.getInt(groupId, group.optInt("status"));
            }
        }
        return -1;
    }

    /** Script that hands the stored consent to a web page, as OTExternalConsent. */
    public String getOTConsentJSForWebView() {
        JSONArray groups = getOTSDKData().optJSONArray("groups");
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            String id = groups.optJSONObject(i).optString("id");
            statuses.append(i > 0 ? "," : "").append(id).append(':').append(getConsentStatusForGroupId(id));
        }
        return "window.OTExternalConsent={\"consentedDate\":\"" + preferences.getString("consented_date", "")
                + "\",\"groups\":\"" + statuses + "\"};";
    }

    private void bannerChoice(boolean acceptAll) {
        JSONArray groups = getOTSDKData().optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            // Groups that are always active stay consented when the rest is rejected.
            store(group, acceptAll || group.optBoolean("alwaysActive") ? 1 : 0);
        }
        for (OTEventListener listener : listeners) {
            if (acceptAll) {
                listener.onBannerClickedAcceptAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
            listener.onHideBanner();
            listener.allSDKViewsDismissed(acceptAll ? "bannerAllowAll" : "bannerRejectAll");
        }
    }

    private void store(JSONObject group, int status) {
        String id = group.optString("id");
        preferences.edit().putInt(id, status).putString("consented_date", new java.util.Date().toString()).apply();
        context.sendBroadcast(new Intent(id).putExtra("OT_CONSENT_STATUS", status));
    }
}
