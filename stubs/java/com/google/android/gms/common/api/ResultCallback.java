package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' result callback (Play Services is served by no registry here), for
 * the Tag Manager stand-in.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
