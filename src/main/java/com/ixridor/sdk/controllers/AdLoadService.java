/*
 * Runs the AdRefreshService request once and hands the outcome to a listener. An observer
 * registered at construction turns a ContractEntity into onLoadSuccess and a NetworkError into
 * onLoadFail with the error's message. load stops and then starts the service, and the overridden
 * scheduleNextGetInfo stops it at the point where a next poll would be set up.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.services.AdRefreshService;

import java.util.Observable;
import java.util.Observer;

/**
 * Loads one contract, without polling: the first answer or error ends the service.
 */
public class AdLoadService extends AdRefreshService {

    public interface Listener {
        void onLoadSuccess(ContractEntity contract);

        void onLoadFail(String reason);
    }

    private transient Listener listener;

    public AdLoadService() {
        addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Results that arrive with no listener are dropped; data of any other type is
                // ignored too.
                if (listener == null) {
                    return;
                }
                if (data instanceof ContractEntity) {
                    listener.onLoadSuccess((ContractEntity) data);
                } else if (data instanceof NetworkError) {
                    listener.onLoadFail(((NetworkError) data).getMessage());
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        // Stop, then start, so each load call begins from a stopped service.
        stopService();
        startService();
    }

    /** One request only: instead of the next poll the service stops. */
    @Override
    protected void scheduleNextGetInfo() {
        stopService();
    }
}
