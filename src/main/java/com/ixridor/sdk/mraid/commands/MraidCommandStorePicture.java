package com.ixridor.sdk.mraid.commands;

import android.os.Environment;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

/**
 * Handles a request to store a picture using the mraid storePicture method. Checks for need params before calling
 * the listener.
 */
public class MraidCommandStorePicture extends MraidBaseCommand {

	public static final String URI_KEY = "uri";

	public MraidCommandStorePicture(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable. Permissions are not checked here.
	 */
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	@Override
	public void execute() {
		// Return if there is no listener for this command.
		if (webView.getMraidListener() == null) {
			return;
		}

		// A missing key is reported before storage state. A key with a null or empty value gets
		// its own message further down.
		if (!params.containsKey(URI_KEY)) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.STORE_PICTURE, "Image store function requires image uri to work.");
			return;
		}

		if (!isExternalStorageWritable()) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.STORE_PICTURE, "Image store function requires external storage write permissions.");
			return;
		}

		String uri = params.get(URI_KEY);
		if (uri == null || uri.length() == 0) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.STORE_PICTURE, "Image store function requires a valid image uri.");
			return;
		}

		webView.getMraidListener().onMraidSavePicture(uri);
	}
}
