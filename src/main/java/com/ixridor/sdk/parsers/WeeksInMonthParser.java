package com.ixridor.sdk.parsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for week in month recurrence element parsing.
 * It uses Singleton pattern to create instance in first parser call, and returns same instance for further calls.
 * To remove duplicates, week availability is saved to HashMap.
 */
public class WeeksInMonthParser extends AbstractDayParser {
	private static WeeksInMonthParser sInstance = null;
	
	private WeeksInMonthParser() {}
	
	@Override
	protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> items, int week) {
		// A repeated value is ignored before the range check, so duplicates collapse to one entry.
		if (!items.containsKey(week)) {
			// parse only valid week numbers.
			if (week <= 4 && week >= -3) {
				items.put(week, String.valueOf(week));
			} else {
				throw new IllegalArgumentException("Day interval must be between [-3..4]");
			}
		}
		return items;
	}
	
	@Override
	public String parseAndPrint(String day) {
		ArrayList<String> items = daysInElement(day);
		return printDayRule(items);
	}
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static WeeksInMonthParser getInstance() {
		if (sInstance == null) {
			sInstance = new WeeksInMonthParser();
		}
		return sInstance;
	}
}
