/*
 * Routes an MRAID open command's "url" parameter to the listener: tel: and sms: URLs go to
 * onMraidPhonelUrl, all others to onMraidOpen, and a null url fires an OPEN error event. Nothing
 * happens without a listener.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandOpen extends MraidBaseCommand {
	public MraidCommandOpen(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	/**
	 * The prefix match is case-sensitive, so "TEL:123" is treated as an ordinary URL.
	 */
	private boolean isPhoneUrl(String urlStr) {
		return urlStr.startsWith("tel:") || urlStr.startsWith("sms:");
	}

	@Override
	public void execute() {
		// Return if there is no listener for this command.
		if (webView.getMraidListener() == null) {
			return;
		}

		String urlStr = getStringFromParamsForKey("url");
		if (urlStr == null) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.OPEN, "Url can not be null.");
		}
		else if (!isPhoneUrl(urlStr)) {
			webView.getMraidListener().onMraidOpen(urlStr);
		}
		else {
			webView.getMraidListener().onMraidPhonelUrl(urlStr);
		}
	}
}
