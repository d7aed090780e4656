package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play Services' pending result (Play Services is served by no registry here), for
 * the Tag Manager stand-in: the result is already there and is handed to the callback on the main
 * thread, within the wait given.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback, long time, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
