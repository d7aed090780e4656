/*
 * Reports whether the device supports one MRAID feature. Each static factory probes one capability
 * through intents, storage state, permissions or API level, and stores the feature type with a
 * boolean. toGet, toJson and getKey all render the type through printType, producing text such as
 * "tel=true" or "sms:false".
 */
package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public class MraidSupportsProperty extends MraidBaseProperty implements Serializable
{
	public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

	/**
	 * The integer values 0 to 5 follow declaration order and are returned by getValue, and
	 * printType maps each type to its MRAID feature name.
	 */
	public enum Type
	{
		TEL(0), SMS(1), STORE_PICTURE(2), CALENDAR(3), VIDEO(4), VIEWABLE_PERCENTAGE(5);

		private int value;

		Type(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public static String printType(Type type)
		{
			switch (type)
			{
				case TEL:
					return "tel";
				case SMS:
					return "sms";
				case STORE_PICTURE:
					return "storePicture";
				case CALENDAR:
					return "calendar";
				case VIDEO:
					return "inlineVideo";
				case VIEWABLE_PERCENTAGE:
					return "viewablePercentage";
				default:
					// Not reached for the six declared constants; a null type throws
					// NullPointerException at the switch.
					return null;
			}
		}
	}

	private final Type mType;
	private final boolean mValue;

	private MraidSupportsProperty(Type type, boolean value)
	{
		mType = type;
		mValue = value;
	}

	public static MraidSupportsProperty createWithTelephoneAvailability(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"));
		return new MraidSupportsProperty(Type.TEL, Utils.isIntentAvailable(context, intent));
	}

	public static MraidSupportsProperty createWithSmsAvailability(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:"));
		return new MraidSupportsProperty(Type.SMS, Utils.isIntentAvailable(context, intent));
	}

	public static MraidSupportsProperty createWithExternalStorageAvailability(Context context)
	{
		// Both conditions must hold: storage reports MEDIA_MOUNTED and WRITE_EXTERNAL_STORAGE is
		// granted to the caller or this app. Read-only mounted storage reports
		// MEDIA_MOUNTED_READ_ONLY and so gives false.
		boolean isAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);

		return new MraidSupportsProperty(Type.STORE_PICTURE, isAvailable);
	}

	public static MraidSupportsProperty createWithCalendarAvailability(Context context)
	{
		return new MraidSupportsProperty(Type.CALENDAR, Utils.isCalendarSupported(context));
	}

	public static MraidSupportsProperty createWithVideoAvailability(Context context)
	{
		// Strictly greater than ICE_CREAM_SANDWICH (API 14), so API 14 reports false and API 15
		// reports true.
		boolean isAvailable = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return new MraidSupportsProperty(Type.VIDEO, isAvailable);
	}

	public static MraidSupportsProperty createWithViewablePercentageAvailability(Context context)
	{
		// Reported as true regardless of device state.
		return new MraidSupportsProperty(Type.VIEWABLE_PERCENTAGE, true);
	}

	@Override
	public String toGet()
	{
		// Example: a TEL property with a true value renders as "tel=true".
		return String.format("%s=%s", Type.printType(mType), mValue);
	}

	@Override
	public String getKey()
	{
		return Type.printType(mType);
	}

	@Override
	public String toJson()
	{
		// Same pair as toGet joined by a colon, e.g. "calendar:false", and the key is not quoted.
		return String.format("%s:%s", Type.printType(mType), mValue);
	}


}
