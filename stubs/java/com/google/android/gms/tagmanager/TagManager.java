package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Tag Manager (Tag Manager is served by no registry here). There is no
 * network: a container is loaded from the app's default container resource (JSON), and the load
 * succeeds when that resource is the container asked for.
 */
public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLoggingEnabled;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLoggingEnabled = enabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        boolean loaded;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            JSONObject container = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            loaded = containerId.equals(container.optString("containerId"));
        } catch (IOException | JSONException e) {
            loaded = false;
        }
        return new PendingResult<>(new ContainerHolder(new Container(), new Status(loaded)));
    }
}
