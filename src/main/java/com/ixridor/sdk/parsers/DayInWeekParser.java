package com.ixridor.sdk.parsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for recurrence day parsing.
 * It uses Singleton pattern to create instance in first parser call, and returns same instance for further calls.
 * To remove duplicates, day availability is saved to HashMap.
 */
public class DayInWeekParser extends AbstractDayParser {
	private static DayInWeekParser sInstance = null;
	
	private DayInWeekParser() {}
	
	@Override
	protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> items, int day) {
		// Out-of-range numbers throw from weekDayToString, and the caller skips them.
		if (!items.containsKey(day)) {
			// days start with SUNDAY as 0
			if (day == 7) {
				items.put(0, weekDayToString(0));
			} else {
				items.put(day, weekDayToString(day));
			}
		}
		return items;
	}
	
	/**
	 * Maps 0..6 to two-letter codes starting with SU for 0. Any other value throws
	 * IllegalArgumentException.
	 */
	private static String weekDayToString(int day) {
		String weekDay = "";
	    switch (day) {
		    case 0:  weekDay = "SU";
		             break;
		    case 1:  weekDay = "MO";
		             break;
		    case 2:  weekDay = "TU";
		             break;
		    case 3:  weekDay = "WE";
		             break;
		    case 4:  weekDay = "TH";
		             break;
		    case 5:  weekDay = "FR";
		             break;
		    case 6:  weekDay = "SA";
		             break;
		    default: throw new IllegalArgumentException("No such day '" + day + "' in week. ");
	    }
	    return weekDay;
	}
	
	@Override
	public String parseAndPrint(String day) {
		ArrayList<String> items = daysInElement(day);
		return printDayRule(items);
	}
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static DayInWeekParser getInstance() {
		if (sInstance == null) {
			sInstance = new DayInWeekParser();
		}
		return sInstance;
	}
}
