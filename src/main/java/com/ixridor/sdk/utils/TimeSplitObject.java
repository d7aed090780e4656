package com.ixridor.sdk.utils;

/**
 * Splits a VAST time value "HH:MM:SS" or "HH:MM:SS.mmm" into its parts. Any other text, null
 * included, counts as zero.
 */
public class TimeSplitObject {
    private long hours;
    private long minutes;
    private long seconds;
    private long millis;

    public TimeSplitObject(String time) {
        if (time == null || !time.trim().matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d{1,3})?")) {
            return;
        }
        String[] parts = time.trim().split("[:.]");
        hours = Long.parseLong(parts[0]);
        minutes = Long.parseLong(parts[1]);
        seconds = Long.parseLong(parts[2]);
        if (parts.length > 3) {
            // ".5" is half a second, so the fraction is padded to three digits.
            millis = Long.parseLong((parts[3] + "00").substring(0, 3));
        }
    }

    public long calcMillis() {
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }
}
