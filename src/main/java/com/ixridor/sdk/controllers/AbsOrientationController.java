package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Tracks the screen orientation of its listener's context and tells when it changed.
 */
public abstract class AbsOrientationController implements Serializable {

    public interface Listener {
        Context getContext();

        Dimen getScreenSize();

        void onOrientationChange();
    }

    protected transient Listener listener;
    protected AdformEnum.OrientationType lastOrientation = AdformEnum.OrientationType.NONE;

    /** Orientation now, from the listener's context; NONE without one. */
    protected AdformEnum.OrientationType getCurrentOrientation() {
        if (listener == null || listener.getContext() == null) {
            return AdformEnum.OrientationType.NONE;
        }
        return listener.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? AdformEnum.OrientationType.LANDSCAPE : AdformEnum.OrientationType.PORTRAIT;
    }

    /** True when the context's orientation differs from the last one recorded. */
    protected boolean isOrientationChanging(Context context) {
        return context != null && getCurrentOrientation() != lastOrientation;
    }

    public AdformEnum.OrientationType getLastOrientation() {
        return lastOrientation;
    }
}
