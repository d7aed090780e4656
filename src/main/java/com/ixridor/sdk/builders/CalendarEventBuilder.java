/*
 * Collects calendar event values from a string map of JavaScript parameters and turns them into
 * extras for an Android calendar Intent. start() wraps the map, and the constructor fills
 * mCalJsPair, which renames each accepted JS key to its intent extra name. The add and validate
 * methods then read mJsParams, check or convert values, and write the results into
 * mCalendarParams. Dates are parsed against CALENDAR_FORMAT into epoch milliseconds, status and
 * transparency become CalendarContract constants, and addReccurence assembles an RRULE-style
 * string. buildIntent or buildParams reads the collected map, and because later puts overwrite
 * earlier ones under the same extra name, call order decides which value wins.
 */
package com.ixridor.sdk.builders;

import android.content.Intent;
import android.provider.CalendarContract;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.DayInMonthParser;
import com.ixridor.sdk.parsers.DayInWeekParser;
import com.ixridor.sdk.parsers.DayInYearlyParser;
import com.ixridor.sdk.parsers.MonthInYearParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Calendar builder utility for creation of out calendar parameters.
 */
public class CalendarEventBuilder {
    /**
     * Holds the same value "frequency" as JS_PARAM_FREQUENCY, so addParamIfNotNull("frequency")
     * and addReccurence both write the "rrule" extra, and whichever runs later wins.
     */
    private static final String JS_PARAM_RECURRENCE = "frequency";

    public static final String JS_PARAM_TRANSPARENCY = "transparency";
    public static final String JS_PARAM_STATUS = "status";
    public static final String JS_PARAM_SUMMARY = "summary";
    public static final String JS_PARAM_DAYS_IN_WEEK = "daysInWeek";
    public static final String JS_PARAM_DAYS_IN_MONTH = "daysInMonth";
    public static final String JS_PARAM_DAYS_IN_YEAR = "daysInYear";
    public static final String JS_PARAM_MONTHS_IN_YEAR = "monthsInYear";
    public static final String JS_PARAM_WEEKS_IN_MONTH = "weeksInMonth";
    public static final String JS_PARAM_DESCRIPTION = "description";
    public static final String JS_PARAM_LOCATION = "location";
    public static final String JS_PARAM_FREQUENCY = "frequency";
    public static final String JS_PARAM_INTERVAL = "interval";
    public static final String JS_PARAM_EXPIRES = "expires";
    public static final String JS_PARAM_END = "end";
    public static final String JS_PARAM_START = "start";

    /**
     * Collected intent extras keyed by extra name; the add methods put only String, Integer or
     * Long values here, which buildIntent relies on when choosing a putExtra overload.
     */
    private HashMap<String, Object> mCalendarParams;
    /**
     * The caller's map, kept by reference; every add and validate method reads it and none writes
     * to it.
     */
    private Map<String, String> mJsParams;
    /**
     * parseDate tries these in order and keeps the first pattern that parses without an exception,
     * so the minute-precision XXX pattern is attempted before the ones with seconds or ZZZ
     * offsets.
     */
    private static final String[] CALENDAR_FORMAT = new String[]{
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ"};

    /**
     * Type of reccurence
     */
    public enum ReccurenceFrequency {
        /**
         * Each constant carries the lowercase word that the JS "frequency" value must equal;
         * UNDEFINED is parseType's fallback and makes addReccurence add no rule.
         */
        UNDEFINED(""), DAILY("daily"), WEEKLY("weekly"), MONTHLY("monthly"), YEARLY("yearly");
        private String value;

        ReccurenceFrequency(String value) {
            this.value = value;
        }

        /**
         * Type parser from string
         * @param type Frequency String
         * @return Reccurrence Frequency
         */
        public static ReccurenceFrequency parseType(String type){
            // The comparison is case-sensitive, so "Weekly" falls through to UNDEFINED; type must
            // not be null, since equals is called on it.
            if(type.equals(DAILY.getValue()))
                return DAILY;
            else if(type.equals(WEEKLY.getValue()))
                return WEEKLY;
            else if(type.equals(MONTHLY.getValue()))
                return MONTHLY;
            else if(type.equals(YEARLY.getValue()))
                return YEARLY;
            else
                return UNDEFINED;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Mapping for calJs pair for simpler function call. signifies calendar params for calendar intents
     */
    private HashMap<String, String> mCalJsPair = new HashMap<String, String>();

    /**
     * Begins new extraParams building.
     *
     * @param jsParams Javascript parameters
     * @return Created builder.
     */
    public static CalendarEventBuilder start(Map<String, String> jsParams) {
        // The constructor throws IllegalArgumentException when jsParams is null, so no builder
        // exists without a map.
        return new CalendarEventBuilder(jsParams);
    }

    private CalendarEventBuilder(Map<String, String> jsParams) {
        if (jsParams == null) {
            throw new IllegalArgumentException("Javascript parameters cannot be null.");
        }
        mJsParams = jsParams;
        // mCalJsPair below is the whitelist for addParamIfNotNull, validateNotNull and the status
        // and transparency checks, with only its eight keys accepted; "description" is sent as the
        // "title" extra, while "summary" is sent as "description".
        mCalendarParams = new HashMap<String, Object>();

        // Make pairs between javascript parameters and calendar intent event parameters
        mCalJsPair.put(JS_PARAM_DESCRIPTION, "title");
        mCalJsPair.put(JS_PARAM_START, "beginTime");
        mCalJsPair.put(JS_PARAM_END, "endTime");
        mCalJsPair.put(JS_PARAM_LOCATION, "eventLocation");
        mCalJsPair.put(JS_PARAM_SUMMARY, "description");
        mCalJsPair.put(JS_PARAM_TRANSPARENCY, "availability");
        mCalJsPair.put(JS_PARAM_STATUS, "eventStatus");
        // "frequency" maps to "rrule", the extra that addReccurence fills with the rule string it
        // builds.
        mCalJsPair.put(JS_PARAM_RECURRENCE, "rrule");
    }

    /**
     * Checks all default formats to try and parse a date.
     * @param dateToParse Date to parse
     * @return Parsed date or null if no format was successful.
     */
    private Date parseDate(String dateToParse) {
        // Stays null when every pattern throws, and that includes a null input, because the catch
        // takes any Exception.
        Date resultDate = null;
        for (String calendardateformat : CALENDAR_FORMAT) {
            try {
                // Each attempt creates a new formatter with the default locale;
                // SimpleDateFormat.parse reads from the start of the string and may stop before
                // the end, so text trailing a matching prefix does not make a pattern fail.
                SimpleDateFormat sf = new SimpleDateFormat(calendardateformat, Locale.getDefault());
                resultDate = sf.parse(dateToParse);
                // Stops at the first success so later patterns never replace the result.
                break;
            } catch (Exception e) {
                //continue to another iteration
            }
        }
        return resultDate;
    }

    /**
     * Iterates all possible calendar patterns and returns them.
     * @return String with all possible patterns.
     */
    private String printPatterns() {
        // For the four patterns this gives all four joined by three commas and closed by one
        // period; it is used only in IllegalArgumentException messages.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < CALENDAR_FORMAT.length; i++) {
            sb.append(CALENDAR_FORMAT[i]);
            if (i < CALENDAR_FORMAT.length - 1) {
                sb.append(",");
            }
        }
        sb.append(".");
        return sb.toString();
    }

    /**
     * Adds a parameter together with checks
     *
     * @param calJsParamKey Key of the javascript parameter provided by calendar event object
     * @return CalendarEventBuilder this
     */
    public CalendarEventBuilder addParamIfNotNull(String calJsParamKey) {
        // Unknown keys throw instead of being ignored; any of the eight mapped keys passes,
        // including "start", "end", "status" and "transparency", and its value is stored as the
        // raw string.
        if (!mCalJsPair.containsKey(calJsParamKey)) {
            throw new IllegalArgumentException("No such calendar event: "
                    + calJsParamKey);
        }

        // Absent, null and empty values add nothing and leave any earlier value under that extra
        // name in place; for example, "location" set to "Room 1" stores eventLocation = "Room 1".
        if (mJsParams.containsKey(calJsParamKey)
                && mJsParams.get(calJsParamKey) != null
                && mJsParams.get(calJsParamKey).length() > 0) {
            mCalendarParams.put(mCalJsPair.get(calJsParamKey), mJsParams.get(calJsParamKey));
        }
        return this;
    }

    /**
     * Add reccurence with parameters set.
     * @return CalendarEventBuilder
     */
    public CalendarEventBuilder addReccurence(){
        // Runs only when "frequency" is present; otherwise the map is left unchanged.
        if (mJsParams.containsKey(JS_PARAM_RECURRENCE)) {

            // An unrecognised frequency returns early without storing a rule, so any earlier
            // "rrule" value stays.
            ReccurenceFrequency freq = ReccurenceFrequency.parseType(mJsParams.get(JS_PARAM_RECURRENCE));
            if(freq == ReccurenceFrequency.UNDEFINED)
                return this;

            // Each part is appended as NAME=value plus ';', so the stored rule ends with a
            // semicolon; "monthly" with interval "3" and no other keys gives
            // "FREQ=MONTHLY;INTERVAL=3;". The string is stored under "rrule" even if only FREQ was
            // added.
            StringBuilder sb = new StringBuilder();
            // add type
            sb.append("FREQ=" + freq.getValue().toUpperCase(Locale.US)+";");

            // Take interval
            if (mJsParams.containsKey(JS_PARAM_INTERVAL)) {
                // -1 means no usable interval: a non-numeric value leaves -1, and a parsed zero or
                // negative value is rejected by the throw below; both cases are logged and
                // INTERVAL is left out, and the rest of the rule is still built.
                int interval = -1;
                try {
                    interval = Integer.parseInt(mJsParams.get(JS_PARAM_INTERVAL));
                    if(interval <= 0)
                        throw new NumberFormatException("Interval number cannot be lower than 1");
                } catch (NumberFormatException e) {
                    Log.d("Error parsing interval for reccurence setting. " + e.getMessage());
                }

                if(interval > 0){
                    sb.append("INTERVAL="+ interval +";");
                }

            }

            // Take day in week or month
            try {

                //daysInWeek
                if(freq == ReccurenceFrequency.WEEKLY && mJsParams.containsKey(JS_PARAM_DAYS_IN_WEEK)){
                    // BY parts depend on the frequency: WEEKLY reads daysInWeek, MONTHLY reads
                    // daysInMonth and weeksInMonth, and YEARLY reads daysInYear and monthsInYear;
                    // keys that belong to another frequency are ignored, and DAILY adds none.
                    sb.append("BYDAY="+ DayInWeekParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_WEEK)) +";");
                }
                // daysinMonth and weeksinMonth
                else if(freq == ReccurenceFrequency.MONTHLY) {
                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_MONTH)) {
                        sb.append("BYMONTHDAY=" + DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_MONTH)) + ";");
                    }
                    if(mJsParams.containsKey(JS_PARAM_WEEKS_IN_MONTH)){
                        Log.d("weeksInMonth is supported by providing it from year start to end.");
                        sb.append("BYWEEKNO=" + DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_WEEKS_IN_MONTH)) + ";");
                    }
                } else if(freq == ReccurenceFrequency.YEARLY) {
                    //daysInYear and monthsInYear
                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_YEAR)) {
                        sb.append("BYYEARDAY=" + DayInYearlyParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_YEAR)) + ";");
                    }
                    if(mJsParams.containsKey(JS_PARAM_MONTHS_IN_YEAR)){
                        sb.append("BYMONTH=" + MonthInYearParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_MONTHS_IN_YEAR)) + ";");
                    }
                }



            } catch(IllegalArgumentException e){
                // An IllegalArgumentException from any parser skips the rest of the BY parts in
                // this block; parts already appended stay, because each append runs only after its
                // parser returns.
                Log.d("Ignoring additional parameter adding. " + e.getMessage());
            }

            // UNTIL date
            if(mJsParams.containsKey(JS_PARAM_EXPIRES) && mJsParams.get(JS_PARAM_EXPIRES) != null
                    && mJsParams.get(JS_PARAM_EXPIRES).length() > 0){
                // Only a non-empty expires value is tried; one that matches no pattern is logged
                // and UNTIL is left out, while the rest of the rule is still stored.
                try {
                    Date expireDate = parseDate(mJsParams.get(JS_PARAM_EXPIRES));
                    if (expireDate == null) {
                        throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
                    }
                    // Written in the default time zone as local time, with no offset and no "Z"
                    // suffix, and with ASCII digits whatever the default locale.
                    String until = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(expireDate);
                    sb.append("UNTIL="+until+";");
                } catch (IllegalArgumentException e) {
                    Log.d("Ignoring expire parameter. " + e.getMessage());
                }
            }



            // Adding reccurence
            mCalendarParams.put(mCalJsPair.get(JS_PARAM_RECURRENCE), sb.toString());
        }
        return this;
    }

    /**
     * Assigns date parameter if not null
     *
     * @param calJsDateParamKey Key of the javascript parameter provided by calendar event object
     * @return CalendarEventBuilder this
     */
    public CalendarEventBuilder addValidDate(final String calJsDateParamKey) {
        // Only "start" and "end" are accepted, and because equals is called on the key, the key
        // must not be null.
        if(true == (!calJsDateParamKey.equals(JS_PARAM_START)
                && !calJsDateParamKey.equals(JS_PARAM_END)))
            throw new IllegalArgumentException("Method addValidDate can only be used with 'start','end' key'. '"+calJsDateParamKey+"' was used.");

        // Missing, null or empty values are skipped, but a non-empty value that matches no pattern
        // throws here, whereas addReccurence only logs a bad expires value.
        if (mJsParams.containsKey(calJsDateParamKey)
                && mJsParams.get(calJsDateParamKey) != null
                && mJsParams.get(calJsDateParamKey).length() > 0) {

            Date paramDate = parseDate(mJsParams.get(calJsDateParamKey));
            if (paramDate == null) {
                throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
            }
            // Stored as epoch milliseconds, a Long, under "beginTime" or "endTime"; buildIntent
            // puts it as a long extra.
            mCalendarParams.put(mCalJsPair.get(calJsDateParamKey), paramDate.getTime());
        }
        return this;
    }

    /**
     * Adds js param status validation
     *
     * @param calJsStatusParamKey Parameter status for javascript
     */
    public CalendarEventBuilder addValidStatus(final String calJsStatusParamKey) {
        // The argument must be exactly "status"; it names which JS value to read, not the status
        // itself.
        if(!calJsStatusParamKey.equals(JS_PARAM_STATUS))
            throw new IllegalArgumentException("Method addValidStatus() can only be used with 'status' key. '"+calJsStatusParamKey+"' was used.");

        if (!mCalJsPair.containsKey(calJsStatusParamKey)) {
            throw new IllegalArgumentException("No such calendar event: "
                    + calJsStatusParamKey);
        }
        // Matching lowercases with the default locale, and an empty value is not filtered out but
        // simply matches nothing; tentative, confirmed and cancelled store int
        // CalendarContract.Events constants, which buildIntent sends as int extras, and any other
        // word leaves eventStatus as it was.
        if (mJsParams.containsKey(calJsStatusParamKey) && mJsParams.get(calJsStatusParamKey) != null) {

            // Valid status has to be one of
            if (mJsParams.get(calJsStatusParamKey).toLowerCase().equals("pending")) {
                mCalendarParams.put("eventStatus", "selfAttendeeStatus");
            } else if (mJsParams.get(calJsStatusParamKey).toLowerCase().equals("tentative")) {
                mCalendarParams.put("eventStatus", CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(calJsStatusParamKey).toLowerCase().equals("confirmed")) {
                mCalendarParams.put("eventStatus", CalendarContract.Events.STATUS_CONFIRMED);
            } else if (mJsParams.get(calJsStatusParamKey).toLowerCase().equals("cancelled")) {
                mCalendarParams.put("eventStatus", CalendarContract.Events.STATUS_CANCELED);
            }
        }

        return this;
    }

    /**
     * Add valid transparency parameter
     *
     * @param calJsTransparencyParamKey Parameter transparency for javascript
     */
    public CalendarEventBuilder addValidTransparency(final String calJsTransparencyParamKey) {
        // As with status, the argument must be exactly "transparency".
        if(!calJsTransparencyParamKey.equals(JS_PARAM_TRANSPARENCY))
            throw new IllegalArgumentException("Method addValidTransparency() can only be used with 'transparency' key. " +
                    " '"+calJsTransparencyParamKey+"' was used.");

        if (!mCalJsPair.containsKey(calJsTransparencyParamKey)) {
            throw new IllegalArgumentException("No such calendar event: "
                    + calJsTransparencyParamKey);
        }

        // Set calendar acc to javascript parameter
        if (mJsParams.containsKey(calJsTransparencyParamKey)
                && mJsParams.get(calJsTransparencyParamKey) != null) {

            // Case is ignored: "transparent" maps to AVAILABILITY_FREE and "opaque" to
            // AVAILABILITY_BUSY, both int constants, and any other value leaves "availability"
            // unchanged.
            if (mJsParams.get(calJsTransparencyParamKey).toLowerCase().equals("transparent")) {
                mCalendarParams.put("availability", CalendarContract.Events.AVAILABILITY_FREE);
            } else if (mJsParams.get(calJsTransparencyParamKey).toLowerCase().equals("opaque")) {
                mCalendarParams.put("availability", CalendarContract.Events.AVAILABILITY_BUSY);
            }
        }

        return this;
    }

    /**
     * Validate if param exists.
     * @param calJsNotNullParamKey Key of the parameter which cannot be null
     * @return CalendarEventBuilder
     */
    public CalendarEventBuilder validateNotNull(final String calJsNotNullParamKey) {
        // Unknown keys are rejected first, so a mistyped key is reported as an unknown event, not
        // as a missing parameter.
        if (!mCalJsPair.containsKey(calJsNotNullParamKey)) {
            throw new IllegalArgumentException("No such calendar event: "
                    + calJsNotNullParamKey);
        }

        // This checks presence only, so a key mapped to null or to an empty string passes.
        if (!mJsParams.containsKey(calJsNotNullParamKey)) {
            throw new IllegalArgumentException("Parameter '" + calJsNotNullParamKey + "' is mandatory to be provided!");
        }
        return this;
    }

    /**
     * Builds Calendar intent out of the provided set of params
     */
    public Intent buildIntent(Intent intent) {
        // Copies each collected extra onto the caller's intent and picks the putExtra overload by
        // runtime type; the add methods store only Long, Integer or String, so the String cast
        // covers every remaining value.
        Iterator<String> keys = mCalendarParams.keySet().iterator();
        while (keys.hasNext()) {
            String currentKey = keys.next();
            Object currentValue = mCalendarParams.get(currentKey);
            if (currentValue instanceof Long) {
                intent.putExtra(currentKey, ((Long) currentValue).longValue());
            } else if (currentValue instanceof Integer) {
                intent.putExtra(currentKey, ((Integer) currentValue).intValue());
            } else {
                intent.putExtra(currentKey, (String) currentValue);
            }
        }

        // Returns the same intent it was given, now carrying the extras.
        return intent;
    }

    /**
     * Returns the live map rather than a copy, so later add calls still change what the caller
     * holds.
     */
    public HashMap<String, Object> buildParams() {
        return mCalendarParams;
    }

    @Override
    public String toString() {
        return "CalendarEventBuilder{" +
                "mCalendarParams=" + mCalendarParams +
                ", mJsParams=" + mJsParams +
                ", mCalJsPair=" + mCalJsPair +
                '}';
    }
}
