package com.ixridor.sdk.parsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for day recurrence element parsing.
 * It uses Singleton pattern to create instance in first parser call, and returns same instance for further calls.
 * To remove duplicates, day availability is saved to HashMap.
 */
public class DayInYearlyParser extends AbstractDayParser {
	private static DayInYearlyParser sInstance = null;
	
	private DayInYearlyParser() {}
	
	@Override
	protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> items, int day) {
		// A repeated value is ignored before the range check, so duplicates collapse to one entry.
		if (!items.containsKey(day)) {
			// parse only valid days.
			if (day <= 365 && day >= -364) {
				items.put(day, String.valueOf(day));
			} else {
				throw new IllegalArgumentException("Day interval must be between [-365..364]");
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
	public static DayInYearlyParser getInstance() {
		if (sInstance == null) {
			sInstance = new DayInYearlyParser();
		}
		return sInstance;
	}
}
