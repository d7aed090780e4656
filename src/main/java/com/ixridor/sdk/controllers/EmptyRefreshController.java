package com.ixridor.sdk.controllers;

import android.content.Context;

/**
 * Loads and refreshes nothing: for ad views that load through their own loader.
 */
public class EmptyRefreshController extends RefreshController {

    public EmptyRefreshController(Context context) {
        super(context);
    }

    @Override
    public void load() {
    }

    @Override
    public void pauseService() {
    }

    @Override
    public void resumeService() {
    }

    @Override
    public void freezeService() {
    }

    @Override
    public void stopService() {
    }
}
