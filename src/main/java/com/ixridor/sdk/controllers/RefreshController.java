/*
 * Connects the loader base class to an AdRefreshService that is created the first time loading
 * starts. load waits for the device id unless it is already known, then onLoad starts the service.
 * The service's observer and video fallback callbacks go to whatever listener is current. Pause,
 * resume, freeze and stop do nothing before the service exists, and getStatus reports STOPPED
 * until then.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.services.AdRefreshService;

import java.util.Observable;
import java.util.Observer;

/**
 * Loads the contracts of a banner: once the device id is read it starts an AdRefreshService,
 * which polls on the served refresh interval, and hands each answer (a contract entity or a
 * NetworkError) to the listener.
 */
public class RefreshController extends AbsLoaderController {

    public interface Listener {
        void onUpdate(Observable observable, Object data);

        /** While debug content is shown the service is not resumed. */
        boolean isDebugContentShown();

        void onVideoFallback();
    }

    /**
     * Transient fields are left out when this object is serialized.
     */
    protected transient Context context;
    protected transient AdRefreshService service;
    protected transient Listener listener;

    public RefreshController(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private AdRefreshService getService() {
        // Built only once; the observer and the fallback callback read the listener field when
        // they are called, so a setListener made after creation still takes effect.
        if (service == null) {
            service = new AdRefreshService();
            service.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    if (listener != null) {
                        listener.onUpdate(observable, data);
                    }
                }
            });
            service.setVideoFallbackListener(new AdRefreshService.VideoFallbackListener() {
                @Override
                public void onVideoFallback() {
                    if (listener != null) {
                        listener.onVideoFallback();
                    }
                }
            });
        }
        // Set again on every call, not only on creation, so each start uses the current
        // paramListener and the one createContractParameterListener returns now.
        service.setParamListener(paramListener);
        service.setContractParameterListener(createContractParameterListener());
        return service;
    }

    /** Starts loading as soon as the device id is read. */
    @Override
    public void load() {
        // inLoad marks a load that is waiting for the device id, and onLoad clears it. If the id
        // is already known or flagged ready, the service starts at once; otherwise
        // reloadAdvertisingId is asked for it.
        inLoad = true;
        if (deviceId != null || isDeviceIdReady) {
            onLoad();
        } else {
            reloadAdvertisingId(context);
        }
    }

    @Override
    protected void onLoad() {
        inLoad = false;
        getService().startService();
    }

    @Override
    protected void onDebugLoad() {
    }

    public void pauseService() {
        if (service != null) {
            service.pauseService();
        }
    }

    public void resumeService() {
        // A null listener counts as no debug content, so the service resumes.
        if (service != null && (listener == null || !listener.isDebugContentShown())) {
            service.resumeService();
        }
    }

    public void freezeService() {
        if (service != null) {
            service.freezeService();
        }
    }

    public void stopService() {
        if (service != null) {
            service.stopService();
        }
    }

    public ObservableService.Status getStatus() {
        // A controller that has never started reports STOPPED without creating the service.
        return service == null ? ObservableService.Status.STOPPED : service.getStatus();
    }
}
