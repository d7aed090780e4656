/*
 * Answers null to retainInnerView and getInnerContainer and ignores setInnerContainer, so callers
 * never get a container back from it.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Retains nothing: for ad views that lists recreate themselves.
 */
public class EmptyRetainController extends RetainController {

    @Override
    public BaseInnerContainer retainInnerView(Context context) {
        return null;
    }

    @Override
    public BaseInnerContainer getInnerContainer() {
        return null;
    }

    @Override
    public void setInnerContainer(BaseInnerContainer innerContainer) {
    }
}
