/*
 * Reads MRAID resize parameters, converts the close-position string to a ClosePositionRules value
 * and passes everything to the listener's onResize. A parameter failure becomes a RESIZE error
 * event carrying the exception message instead of a call to onResize, and with no listener nothing
 * is read.
 */
package com.ixridor.sdk.mraid.commands;

import android.text.TextUtils;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

public class MraidCommandResize extends MraidBaseCommand {
	public MraidCommandResize(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	/**
	 * Matches exact, case-sensitive MRAID close-position names. Null or empty input and any other
	 * string throw AdParameterException, so "Top-Left" or "top_left" is rejected.
	 */
	private ClosePositionRules getClosePosition(String closePositionStr) throws AdParameterException {
		if (TextUtils.isEmpty(closePositionStr)) {
			throw new AdParameterException("Close position empty");
		}
		else {
			if (closePositionStr.equals("top-left")) {
				return ClosePositionRules.TOP_LEFT;
			}
			else if (closePositionStr.equals("top-right")) {
				return ClosePositionRules.TOP_RIGHT;
			}
			else if (closePositionStr.equals("center")) {
				return ClosePositionRules.CENTER;
			}
			else if (closePositionStr.equals("bottom-left")) {
				return ClosePositionRules.BOTTOM_LEFT;
			}
			else if (closePositionStr.equals("bottom-right")) {
				return ClosePositionRules.BOTTOM_RIGHT;
			}
			else if (closePositionStr.equals("top-center")) {
				return ClosePositionRules.TOP_CENTER;
			}
			else if (closePositionStr.equals("bottom-center")) {
				return ClosePositionRules.BOTTOM_CENTER;
			}
			// Reached only when no name matched, and the message includes the offending string for
			// the error event.
			throw new AdParameterException("Invalid close position: " + closePositionStr);
		}
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		// Initial values only; onResize is called once all of them are read.
		int width = 0;
		int height = 0;
		int offsetX = 0;
		int offsetY = 0;
		ClosePositionRules closePosition = ClosePositionRules.TOP_RIGHT;
		boolean allowOffscreen = true;
		// Values are read in order and the first failure skips the rest: the ad gets an error
		// event and onResize is not called.
		try {
			width = getIntFromParamsForKey("width");
			height = getIntFromParamsForKey("height");
			offsetX = getIntFromParamsForKey("offsetX");
			offsetY = getIntFromParamsForKey("offsetY");
			// customClosePosition is required here: if it comes back null or empty the resize
			// aborts, even though closePosition starts as TOP_RIGHT.
			closePosition = getClosePosition(getStringFromParamsForKey("customClosePosition"));
			allowOffscreen = getBooleanFromParamsForKey("allowOffscreen");
		}
		catch (AdParameterException e) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE, e.getMessage());
			return;
		}
		// Reached only after all six values were read without an exception.
		webView.getMraidListener().onResize(width, height, offsetX, offsetY, closePosition, allowOffscreen);
	}
}
