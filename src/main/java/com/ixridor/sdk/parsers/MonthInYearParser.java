package com.ixridor.sdk.parsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for month in year recurrence element parsing.
 * It uses Singleton pattern to create instance in first parser call, and returns same instance for further calls.
 * To remove duplicates, month availability is saved to HashMap.
 */
public class MonthInYearParser extends AbstractDayParser {
	private static MonthInYearParser sInstance = null;
	
	private MonthInYearParser() {}
	
	@Override
	protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> items, int month) {
		// A repeated month is ignored before the range check, so duplicates collapse to one entry.
		if (!items.containsKey(month)) {
			// Only 1..12 are accepted, so zero and negatives throw and are skipped by the caller.
			if (month <= 12 && month >= 1) {
				items.put(month, String.valueOf(month));
			} else {
				throw new IllegalArgumentException("Month interval must be between [1..12]");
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
	public static MonthInYearParser getInstance() {
		if (sInstance == null) {
			sInstance = new MonthInYearParser();
		}
		return sInstance;
	}
}
