package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' result status (Play Services is served by no registry here), for
 * the Tag Manager stand-in: whether a request succeeded.
 */
public class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
