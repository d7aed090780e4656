package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id (Settings.Secure.ANDROID_ID) sent with ad requests.
 */
public class MraidDeviceIdProperty extends MraidBaseProperty {

    public static final String KEY = "device_id";
    private final String deviceId;

    private MraidDeviceIdProperty(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Reads the id; null when the device has none. Reads settings, so call it off the main thread.
     */
    public static MraidDeviceIdProperty createWithDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : new MraidDeviceIdProperty(id);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toGet() {
        return KEY + "=" + deviceId;
    }

    @Override
    public String toJson() {
        return "\"" + KEY + "\":\"" + deviceId + "\"";
    }
}
