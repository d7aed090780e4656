/*
 * Builds and starts a GET task whose response body is parsed as VAST XML into a VASTRoot, then
 * routes the outcome to the caller's success or error listener. The parser and both listeners are
 * attached before execute() is called, and the started task is returned to the caller.
 */
package com.ixridor.sdk.helpers;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class VastTaskHelper
{
	/**
	 * execute request and return VastTask reference
	 */
	public static RawNetworkTask loadVASTUsingUrl(String url, SuccessListener successListener, ErrorListener errorListener)
	{
		RawNetworkTask task = new RawNetworkTask(NetworkRequest.Method.GET, url);

		task.setParser(new NetworkResponseParser<RawResponse>()
		{
			@Override
			@SuppressWarnings("unchecked")
			public NetworkResponse parse(String content, Class<RawResponse> responseClass) throws IOException
			{
				XmlParser parser = new XmlParser(VASTRoot.class);
				try
				{
					// A null root and an XmlPullParserException both fall through to the SERVER
					// error with code -1, while an IOException from parsing propagates out of
					// parse.
					VASTRoot root = (VASTRoot) parser.parse(XmlParser.wrapStringAsInputStream(content));
					if (root != null)
					{
						return new NetworkResponse(root);
					}
				}
				catch (XmlPullParserException e)
				{
					Log.debugError("Error parsing debug content!");
				}

				// The error message embeds the full raw response content.
				return new NetworkResponse(new NetworkError(NetworkError.Type.SERVER, -1, "Failed to parse response (" + content + ")"));
			}
		});

		task.setSuccessListener(successListener);
		task.setErrorListener(errorListener);

		task.execute();

		// Returned after execute() so the caller keeps a reference to the started task.
		return task;
	}
}
