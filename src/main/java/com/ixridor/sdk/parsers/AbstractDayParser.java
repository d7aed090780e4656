/*
 * Turns a comma-separated list of integers into a comma-joined string of distinct entries.
 * daysInElement parses each token and lets the subclass's evaluateElement add it to a map keyed by
 * its value, then printDayRule joins the map's values.
 */
package com.ixridor.sdk.parsers;

import com.ixridor.sdk.network.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractDayParser {

	protected abstract HashMap<Integer, String> evaluateElement(HashMap<Integer, String> items, int value);
	
	public abstract String parseAndPrint(String day);
	
	protected String printDayRule(ArrayList<String> items) {
		if (items.size() == 0) {
			throw new IllegalArgumentException("No reccurence days were provided.");
		}
		
		StringBuilder builder = new StringBuilder();
		for (String item: items) {
			builder.append(item + ",");
		}
		if (builder.length() > 1) {
			builder = builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}
	
	protected ArrayList<String> daysInElement(String day) {
		HashMap<Integer, String> items = new HashMap<>();
		String[] days = day.split(",");
		
		for (int i = 0; i < days.length; i++) {
			try {
				items = evaluateElement(items, Integer.parseInt(days[i].trim()));
			} catch (IllegalArgumentException e) {
				// Bad numbers and values that evaluateElement rejects are only logged and skipped.
				Log.d("Error parsing. " + e.getMessage());
			}
		}
		
		return new ArrayList<String>(items.values());
	}
}
