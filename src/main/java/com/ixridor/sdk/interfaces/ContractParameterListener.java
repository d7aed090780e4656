/*
 * Supplies two RequestPropertyBuilder2 instances, one for URL properties and one for request
 * properties.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;

public interface ContractParameterListener
{
	RequestPropertyBuilder2 getUrlProperties();

	RequestPropertyBuilder2 getRequestProperties();
}
