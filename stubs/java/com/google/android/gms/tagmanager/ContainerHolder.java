package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Tag Manager's container holder (Tag Manager is served by no registry here): a loaded
 * container and the status of its load.
 */
public class ContainerHolder {

    private final Container container;
    private final Status status;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }
}
