package com.ixridor.sdk.mraid.commands;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixridor.sdk.builders.CalendarEventBuilder;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.utils.Utils;

import java.util.Map;

/**
 * Handles MRAID calendar event commands. When execute() is invoked it forwards an intent
 * to be fired off to listener. Responsible for consuming the parameters available for a calendar
 * event.
 */
public class MraidCommandCreateCalendar extends MraidBaseCommand {
	private static final int MAX_NUMBER_DAYS_IN_MONTH = 31;

	// special android intent content type for calendar events.
	private static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

	public MraidCommandCreateCalendar(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	/**
	 * Returns a calendar insert intent, or null after firing an MRAID error event on every failure
	 * path.
	 */
	private Intent createCalendarEventIntent(AdWebView webView, Map<String, String> params) {
		String errorMsg = MraidCommandBuilder.MraidJavascriptCommand.CALENDAR_EVENT + " is not supported on this device.";
		if (!isCalendarSupported(webView.getContext())) {
			errorMsg = errorMsg + "This action is supported only in Android ICS and above";
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.CALENDAR_EVENT, errorMsg);
			return null;
		}
		try {
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);

			// Start and description are checked before anything is added.
			CalendarEventBuilder builder = CalendarEventBuilder.start(params)
					.validateNotNull("start")
					.validateNotNull("description")
					.addParamIfNotNull("description")
					.addValidDate("start")
					.addValidDate("end")
					.addParamIfNotNull("location")
					.addParamIfNotNull("summary")
					.addValidTransparency("transparency")
					.addValidStatus("status")
					.addReccurence();
			calendarIntent = builder.buildIntent(calendarIntent);
			// make sure the calendar app is brought into a new task
			calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return calendarIntent;
		}
		catch (ActivityNotFoundException e) {
			errorMsg = errorMsg + "No calendar app found.";
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.CALENDAR_EVENT, errorMsg);
			return null;
		}
		catch (IllegalArgumentException e) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.CALENDAR_EVENT, e.getMessage());
			return null;
		}
		catch (Exception e) {
			errorMsg = errorMsg + "This action is supported only in Android ICS and above";
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.CALENDAR_EVENT, errorMsg);
			return null;
		}
	}

	/**
	 * Calendar event is supported if the creation intent can be fired off and the API level is above 14.
	 */
	public static boolean isCalendarSupported(Context context) {
		// SDK_INT > 14 means API 15 or higher, and the insert intent must also resolve on this
		// device.
		Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && Utils.isIntentAvailable(context, calendarIntent);
	}

	@Override
	public void execute() {
		// Return if there is no listener for this command.
		if (webView.getMraidListener() == null) {
			return;
		}
		// The listener receives null whenever the intent could not be built, so it must accept
		// null.
		webView.getMraidListener().onMraidCalendarEvent(createCalendarEventIntent(webView, params));
	}
}
