/*
 * Wraps an ExpandProperties object and renders its width and height in dp plus the useCustomClose
 * flag as MRAID expandProperties text. The text is either a query-style string or a JSON fragment
 * keyed "expandProperties", and isModal is always written as true.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

public class MraidExpandProperty extends MraidBaseProperty{
	private final ExpandProperties mExpandProperties;

	/**
	 * Private; instances come only from createWithExpandProperties.
	 */
	private MraidExpandProperty(ExpandProperties properties) {
		mExpandProperties = properties;
	}

	public static MraidExpandProperty createWithExpandProperties(ExpandProperties expandProperties) {
		return new MraidExpandProperty(expandProperties);
	}

	@Override
	public String toGet()
	{
		return String.format(
                "\"width\"=%s&\"height\"=%s&\"useCustomClose\"=%s&\"isModal\"=true",

				mExpandProperties.getWidthDp(),
				mExpandProperties.getHeightDp(),
				mExpandProperties.useCustomClose()
		);
	}

	@Override
	public String toJson()
	{
		// The output is key-prefixed but not wrapped in braces, e.g.
		// expandProperties:{"width":320,"height":480,"useCustomClose":false,"isModal":true}. It is
		// a member fragment to place inside an enclosing object.
		return String.format(
                "%s:{\"width\":%s,\"height\":%s,\"useCustomClose\":%s,\"isModal\":true}",
                getKey(),
                mExpandProperties.getWidthDp(),
                mExpandProperties.getHeightDp(),
                mExpandProperties.useCustomClose()
		);
	}

	@Override
	public String getKey()
	{
		return "expandProperties";
	}
}
