package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * An entity a contract request can answer with: an ad serving entity or a VAST document.
 */
public interface ContractEntity extends Serializable {
}
