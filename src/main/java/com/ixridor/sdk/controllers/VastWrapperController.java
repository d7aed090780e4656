package com.ixridor.sdk.controllers;

import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTWrapper;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.tasks.RawNetworkTask;

import java.util.ArrayList;

/**
 * Follows a VAST wrapper to the ad it names, through further wrappers, and hands on that ad with
 * the wrappers' impressions, errors, tracking events and click trackings added to it.
 */
public class VastWrapperController {

    /**
     * Wrappers followed in one chain at most; VAST asks players to stop at a limit like this.
     */
    public static final int MAX_WRAPPERS = 5;

    public interface VastWrapperServiceListener {
        void onVastWrapperResponse(VASTRoot vast);

        void onVastWrapperError(NetworkError error);
    }

    private VastWrapperServiceListener listener;
    private final ArrayList<VASTWrapper> wrappers = new ArrayList<VASTWrapper>();
    private RawNetworkTask task;

    public void setListener(VastWrapperServiceListener listener) {
        this.listener = listener;
    }

    /**
     * True when the first ad of the document is a wrapper with an ad tag URI.
     */
    public boolean isVastWrapper(VASTRoot vast) {
        return getWrapper(vast) != null;
    }

    private static VASTWrapper getWrapper(VASTRoot vast) {
        if (vast == null || vast.getAds().isEmpty()) {
            return null;
        }
        VASTWrapper wrapper = vast.getAds().get(0).getWrapper();
        return wrapper == null || TextUtils.isEmpty(wrapper.getVastAdTagUri()) ? null : wrapper;
    }

    /**
     * Loads the document the wrapper names. isFirst starts a new chain; the chain's wrappers are
     * kept until its ad arrives.
     */
    public void loadWrapper(VASTRoot vast, boolean isFirst) {
        if (isFirst) {
            cancel();
        }
        VASTWrapper wrapper = getWrapper(vast);
        if (wrapper == null) {
            return;
        }
        wrappers.add(wrapper);
        if (wrappers.size() > MAX_WRAPPERS) {
            onError(new NetworkError(NetworkError.Type.SERVER, -1, "More than " + MAX_WRAPPERS + " VAST wrappers"));
            return;
        }
        task = VastTaskHelper.loadVASTUsingUrl(wrapper.getVastAdTagUri(), new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask request, NetworkResponse<VASTRoot> response) {
                task = null;
                VASTRoot next = response.getEntity();
                if (isVastWrapper(next)) {
                    loadWrapper(next, false);
                    return;
                }
                addWrapperTracking(next);
                wrappers.clear();
                if (listener != null) {
                    listener.onVastWrapperResponse(next);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetworkTask request, NetworkError error) {
                task = null;
                VastWrapperController.this.onError(error);
            }
        });
    }

    private void onError(NetworkError error) {
        cancel();
        if (listener != null) {
            listener.onVastWrapperError(error);
        }
    }

    /**
     * Adds the wrappers' tracking to every in-line ad of the answer, so it is fired with the ad.
     */
    void addWrapperTracking(VASTRoot vast) {
        for (int i = 0; i < vast.getAds().size(); i++) {
            VASTInLine inLine = vast.getAds().get(i).getInLine();
            if (inLine == null) {
                continue;
            }
            for (VASTWrapper wrapper : wrappers) {
                inLine.getImpression().addAll(wrapper.getImpression());
                inLine.getError().addAll(wrapper.getError());
                for (VASTLinear wrapperLinear : linears(wrapper.getCreatives())) {
                    for (VASTLinear linear : linears(inLine.getCreatives())) {
                        linear.getTrackingEvents().getEvents().addAll(wrapperLinear.getTrackingEvents().getEvents());
                        linear.getVideoClicks().getClickTracking().addAll(wrapperLinear.getVideoClicks().getClickTracking());
                    }
                }
            }
        }
    }

    static ArrayList<VASTLinear> linears(VASTCreatives creatives) {
        ArrayList<VASTLinear> result = new ArrayList<VASTLinear>();
        if (creatives != null) {
            for (VASTCreatives.VASTCreative creative : creatives.getCreatives()) {
                if (creative.getLinear() != null) {
                    result.add(creative.getLinear());
                }
            }
        }
        return result;
    }

    private void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        wrappers.clear();
    }

    /**
     * A pending load is dropped; the service asks for a new ad when it resumes.
     */
    public void onPauseService() {
        cancel();
    }

    public void onStopService() {
        cancel();
    }
}
