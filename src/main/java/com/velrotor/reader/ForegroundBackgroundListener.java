package com.velrotor.reader;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.utilities.AbstractTracker;

/**
 * Observes the process's lifecycle: the app coming to the foreground is reported as a start by the
 * user, going to the background as a stop.
 */
public class ForegroundBackgroundListener implements DefaultLifecycleObserver {

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        TrackingUtilities.getInstance().applicationStarted(false, AbstractTracker.StartingMethods.User, false);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        TrackingUtilities.getInstance().applicationStopped();
    }
}
