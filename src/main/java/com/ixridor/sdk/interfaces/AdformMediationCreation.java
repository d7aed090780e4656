package com.ixridor.sdk.interfaces;

/**
 * Creates and drives the ad object of a mediated network, named by its class.
 */
public interface AdformMediationCreation {
    /** The ad class; it needs a public constructor taking a Context. */
    Class getMediationClass();

    void prepareMediationId(Object mediatedObject, String mediationId);

    /** Wires the network's callbacks to the response. */
    void prepareMediationNetwork(Object mediatedObject, MediationResponse response);

    void load(Object mediatedObject);
}
